/*
 * Shows the animated load screen for a level. onCreate passes the intent's level_id to
 * RenderThreadLoadScreen through the surface view. onStart takes a SoundEffects reference and
 * binds MusicService when setting 5 is on, and onStop undoes both. Back is ignored, so the
 * hand-off to the level cannot be cut short.
 */
package com.evnetix.lhstacks.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.evnetix.lhstacks.R;
import com.evnetix.lhstacks.engine.Persistence;
import com.evnetix.lhstacks.engine.music.MusicService;
import com.evnetix.lhstacks.engine.music.MusicServiceConnection;
import com.evnetix.lhstacks.engine.music.SoundEffects;
import com.google.analytics.tracking.android.EasyTracker;

public class ActivityLoadScreen extends Activity {
	private SurfaceViewLoadScreen surfaceView = null;
	private boolean musicBound = false;
	private MusicServiceConnection musicConnection = new MusicServiceConnection();
	
	void bindMusicService() {
		Intent intent = new Intent(this, MusicService.class);
		// BIND_AUTO_CREATE creates MusicService if it is not running; musicBound lets
		// unbindMusicService skip the unbind when nothing was bound.
		bindService(intent, musicConnection, Context.BIND_AUTO_CREATE);
		
		musicBound = true;
	}
	

	void unbindMusicService() {
		if(musicBound) {
			unbindService(musicConnection);
			musicBound = false;
		}
	}
	
	
	/**
	 * Left empty so Back does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loadscreen);
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        surfaceView = (SurfaceViewLoadScreen)findViewById(R.id.view_loadscreen);
        // The intent must carry extras holding an Integer level_id, which the render thread casts
        // back from Object.
        surfaceView.setRenderThreadClass(RenderThreadLoadScreen.class, getIntent().getExtras().get("level_id"));
    }
    
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	surfaceView.deinitRenderThread();
    	surfaceView = null;
    }
    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result = true;
    	
    	// Until the surface's render thread is initialised every key press is consumed, since
    	// result stays true.
    	if(surfaceView.isInitialised()) {
    		// Check if the user has pressed the 'back' button
	    	// Intercept the actual 'back' key for API lvl < 5
	    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    	    onBackPressed();
	    	} else {
	    		result = super.onKeyDown(keyCode, event);
	    	}
    	}
    	
    	return result;
    }
    
    
    public void onRestart() {
		super.onRestart();
    }
    
    
    public void onStart() {
    	super.onStart();
    	
    	// Setting 5: music enabled
    	if(Persistence.getBoolean(5))
    		bindMusicService();
    	
    	// acquire counts this activity as a SoundEffects user and creates the sound pool on first
    	// use; sounds play only while that count is above zero.
    	SoundEffects.acquire();
    	EasyTracker.getInstance(this).activityStart(this);
    }
    
    
    public void onStop() {
    	super.onStop();
    	
    	SoundEffects.release();
    	
    	if(Persistence.getBoolean(5))
    		unbindMusicService();
    	
    	EasyTracker.getInstance(this).activityStop(this);
    }
}

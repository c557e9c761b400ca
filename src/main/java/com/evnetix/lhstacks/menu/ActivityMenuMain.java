/*
 * Sizes the game area to the display and drives menu music. onStart fills the shared ScreenMetrics
 * and Settings.scaleFactor, takes a SoundEffects reference and binds MusicService, then two
 * seconds later runs MainMenuMusicChecker to start or switch to the world track. startMusicDelayed
 * and releaseMusic rebind and restart music or unbind it on request. onStop releases sound effects
 * and unbinds only when setting 5 is on.
 */
package com.evnetix.lhstacks.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.evnetix.lhstacks.R;
import com.evnetix.lhstacks.engine.Paints;
import com.evnetix.lhstacks.engine.Persistence;
import com.evnetix.lhstacks.engine.ScreenMetrics;
import com.evnetix.lhstacks.engine.Settings;
import com.evnetix.lhstacks.engine.music.MusicService;
import com.evnetix.lhstacks.engine.music.MusicServiceConnection;
import com.evnetix.lhstacks.engine.music.SoundEffects;
import com.google.analytics.tracking.android.EasyTracker;

public class ActivityMenuMain extends Activity {
    private SurfaceViewMainMenu surfaceView = null;
    private boolean musicBound = false;
    MusicServiceConnection musicConnection = new MusicServiceConnection();
    
    
    void bindMusicService() {
        Intent intent = new Intent(this, MusicService.class);
        // Stores bindService's result, so a bind the system refused is never unbound later.
        musicBound = bindService(intent, musicConnection, Context.BIND_AUTO_CREATE);
    }

    
    void unbindMusicService() {
        if(musicBound) {
            unbindService(musicConnection);
            musicBound = false;
        }
    }
	
    
    /**
     * Unbinds/releases music service
     */
    public void releaseMusic() {
    	unbindMusicService();
    }
    
    
    /**
     * Binds the music service and starts playing music after a delay
     */
    public void startMusicDelayed() {
    	bindMusicService();
    	// After 1.8 seconds MainMenuMusicStarter calls start on the service if the connection has
    	// arrived by then; otherwise nothing plays.
    	surfaceView.postDelayed(new MainMenuMusicStarter(this), 1800);
    }
	
    
    @Override
    public void onBackPressed() {
    	// Back is ignored until the render thread is initialised; after that it first closes the
    	// about screen, then cancels loading, and only then leaves the activity.
    	if(surfaceView.isInitialised()) {
	    	if(((RenderThreadMainMenu)surfaceView.getRenderThread()).isAboutOpen())
	    		((RenderThreadMainMenu)surfaceView.getRenderThread()).closeAbout();
	    	else {
	    		if(((RenderThreadMainMenu)surfaceView.getRenderThread()).isLoading())
	    			((RenderThreadMainMenu)surfaceView.getRenderThread()).stopLoading();
	    		else
	    			super.onBackPressed();
	    	}
    	}
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        surfaceView = (SurfaceViewMainMenu)findViewById(R.id.view_mainmenu);
        
        // Bitmap filtering on the shared paint smooths scaled bitmaps for anything later drawn
        // with primaryPaint.
        Paints.primaryPaint.setFilterBitmap(true);
    }
    
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	surfaceView.deinitRenderThread();
    	surfaceView = null;
    }

    
    public void onRestart() {
		super.onRestart();
    }

    
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    
    public void onStart() {
    	super.onStart();
    	
    	// Calculate and store some useful metrics
    	DisplayMetrics metrics = new DisplayMetrics();
    	this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	
    	// A display relatively wider than aspectRatio is fitted by height, so the game area is
    	// exactly screen-tall and 10 units wide. Otherwise it is fitted by width. For example, if
    	// aspectRatio were 1.5 on a 480x800 screen, 800/480 is not below 1.5, so unitSize is 48,
    	// rowCount 15, gameHeight 720 and marginY 80.
    	if((float)metrics.heightPixels / (float)metrics.widthPixels < ScreenMetrics.aspectRatio) {
    		ScreenMetrics.rowCount = ScreenMetrics.aspectRatio * 10f;
    		
    		// Calc all relevant metrics
    		ScreenMetrics.unitSize = (float)metrics.heightPixels / ScreenMetrics.rowCount;
    		ScreenMetrics.gameWidth = ScreenMetrics.unitSize * 10f;
    		ScreenMetrics.gameHeight = ScreenMetrics.unitSize * ScreenMetrics.rowCount;
    	}
    	else {
    		// Calc some incomplete metrics so we can figure out what we really need
    		ScreenMetrics.unitSize = (float)metrics.widthPixels / 10f;
    		ScreenMetrics.gameWidth = ScreenMetrics.unitSize * 10f;
    		ScreenMetrics.rowCount = ScreenMetrics.aspectRatio * 10f;
    		ScreenMetrics.gameHeight = ScreenMetrics.unitSize * ScreenMetrics.rowCount;
    	}
    	
    	// Margins hold the whole leftover space on each axis, not half of it.
    	ScreenMetrics.marginX = ((float)metrics.widthPixels - ScreenMetrics.gameWidth);
    	ScreenMetrics.marginY = ((float)metrics.heightPixels - ScreenMetrics.gameHeight);
    	ScreenMetrics.screenWidth = (float)metrics.widthPixels;
    	ScreenMetrics.screenHeight = (float)metrics.heightPixels;
    	
    	// With unitSize 48 this gives 1 / 3.36, about 0.3.
    	Settings.scaleFactor = 1f / (0.07f * ScreenMetrics.unitSize);
    	
    	SoundEffects.acquire();
    	bindMusicService();
    	
		// After two seconds MainMenuMusicChecker plays the world track, or switches to it if
		// another is playing, provided setting 5 is on and the service has connected.
		surfaceView.postDelayed(new MainMenuMusicChecker(this), 2000);
    	
    	EasyTracker.getInstance(this).activityStart(this);
    }
    
    
    public void onStop() {
    	super.onStop();
    	
    	SoundEffects.release();
    	
    	// Setting 5: music enabled
    	if(Persistence.getBoolean(5))
			unbindMusicService();
    	
    	EasyTracker.getInstance(this).activityStop(this);
    }
}

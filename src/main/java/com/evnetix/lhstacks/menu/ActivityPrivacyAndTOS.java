/*
 * Shows either the privacy policy or the terms of service as full-screen text, chosen by the
 * intent extra ptos_display_scheme. Like the other menu screens, it binds MusicService while
 * setting 5 is on and holds a SoundEffects reference between onStart and onStop. Back simply
 * finishes it.
 */
package com.evnetix.lhstacks.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.evnetix.lhstacks.R;
import com.evnetix.lhstacks.engine.Persistence;
import com.evnetix.lhstacks.engine.music.MusicService;
import com.evnetix.lhstacks.engine.music.MusicServiceConnection;
import com.evnetix.lhstacks.engine.music.SoundEffects;
import com.google.analytics.tracking.android.EasyTracker;

public class ActivityPrivacyAndTOS extends Activity {
	// UI items
	TextView textView = null;
	
	int displayScheme = 0;
	
	private boolean musicBound = false;
	private MusicServiceConnection musicConnection = new MusicServiceConnection();
	
	void bindMusicService() {
		Intent intent = new Intent(this, MusicService.class);
		// BIND_AUTO_CREATE creates the service if needed; musicBound guards the later unbind.
		bindService(intent, musicConnection, Context.BIND_AUTO_CREATE);
		
		musicBound = true;
	}
	

	void unbindMusicService() {
		if(musicBound) {
			unbindService(musicConnection);
			musicBound = false;
		}
	}
	
	
	@Override
	public void onBackPressed() {
		finish();
	}
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_and_tos);
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // A missing extra defaults to 0, the privacy policy; any other value shows the terms of
        // service.
        displayScheme = getIntent().getIntExtra("ptos_display_scheme", 0);
        
        // Store UI item(s)
        textView = (TextView)findViewById(R.id.ptos_textview);
        
        // Handle display scheme
        if(displayScheme == 0) {
        	// Show privacy policy
        	textView.setText(R.string.privacy_policy);
        	setTitle("Privacy Policy");
        }
        // Display Terms of Service
        else {
        	textView.setText(R.string.terms_of_service);
        	setTitle("Terms of Service");
        }
        
        // Set no dim
        WindowManager.LayoutParams lp = getWindow().getAttributes();
		// A dim amount of 0 leaves whatever is behind this window undimmed.
		lp.dimAmount=0.0f;
		getWindow().setAttributes(lp);
    }
    
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result = true;
    	
    	// Check if the user has pressed the 'back' button
    	// Intercept the actual 'back' key for API lvl < 5
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    		onBackPressed();
    	} else {
    		result = super.onKeyDown(keyCode, event);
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
    	
    	SoundEffects.acquire();
    	EasyTracker.getInstance(this).activityStart(this);
    }
    
    
    public void onStop() {
    	super.onStop();
    	
    	// Unbinds before releasing sound effects; unbindMusicService does nothing if no bind was
    	// made.
    	if(Persistence.getBoolean(5))
    		unbindMusicService();
    	
    	SoundEffects.release();
    	EasyTracker.getInstance(this).activityStop(this);
    }
}

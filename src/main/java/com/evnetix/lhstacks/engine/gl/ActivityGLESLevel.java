package com.evnetix.lhstacks.engine.gl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.evnetix.lhstacks.R;
import com.evnetix.lhstacks.engine.Persistence;
import com.evnetix.lhstacks.engine.music.MusicService;
import com.evnetix.lhstacks.engine.music.MusicServiceConnection;
import com.evnetix.lhstacks.engine.music.SoundEffects;
import com.google.analytics.tracking.android.EasyTracker;

public class ActivityGLESLevel extends Activity {

	private SimpleGLView glView = null;

	private boolean musicBound = false;

	MusicServiceConnection musicConnection = new MusicServiceConnection();

	void bindMusic() {
		// bind to music service
		bindService(new Intent(this, MusicService.class), musicConnection,
				Context.BIND_AUTO_CREATE);
		// The flag is set as soon as the bind is requested, before the connection reports in, so
		// getService() can still be null at this point.
		musicBound = true;
	}

	void unbindMusic() {
		// unbind the music service
		if (musicBound) {
			unbindService(musicConnection);
			musicBound = false;
		}
	}

	public void pauseMusic() {
		// Music calls only happen when persisted flag 5 is set, matching the check in onStart that
		// decides whether the service is bound, and once the service has connected.
		if (Persistence.getBoolean(5) && musicConnection.getService() != null) {
			musicConnection.getService().pause();
		}
	}

	public void resumeMusic() {
		if (Persistence.getBoolean(5) && musicConnection.getService() != null) {
			musicConnection.getService().resume();
		}
	}

	public SimpleGLView getGlView() {
		return glView;
	}

	@Override
	public void onBackPressed() {
		// Back does not finish the activity; it calls pauseGame, which only acts while the game
		// is in state 1.
		glView.pauseGame();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gllevel);
		// full screen
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
		);
		glView = (SimpleGLView) findViewById(R.id.glview);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);		
	}

	@Override
	public void onPause() {
		super.onPause();

		glView.getGameMachine().hideBanner();
		// Pausing always hides the banner; unless the state is 3, the current state is also
		// remembered as the state to resume.
		if (glView.getGameMachine().getGameState() != 3) {
			glView.getGameMachine().setResumeState(glView.getGameMachine().getGameState());
		}

		// This null check comes after glView was already dereferenced above, so it cannot stop a
		// null view from failing here.
		if (glView != null) {
			glView.onPause();
		}
		// Textures are dropped on pause, so the renderer has to reload them once it resumes.
		TexturePool.clear();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		glView.getGameMachine().resetTimers();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if (glView != null) {
			glView.onResume();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (Persistence.getBoolean(5)) {
			bindMusic();
		}
		SoundEffects.acquire();

		if (Persistence.getBoolean(5)) {
			// Start the music:
			glView.postDelayed(new MusicStartTask(this), 3500L);
		}

		// Google analytics
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		
		TexturePool.clear();
		// Persisted data is saved with argument 16 on stop, using the view's context.
		Persistence.saveData(glView.getContext(), 16);
		
		SoundEffects.release();
		if (Persistence.getBoolean(5)) {
			unbindMusic();
		}

		// When the activity stops, any state except 2, 4 or 5 is moved to 3.
		if(glView.getGameMachine().getGameState() != 2 &&
				glView.getGameMachine().getGameState() != 4 &&
				glView.getGameMachine().getGameState() != 5) {
			glView.getGameMachine().changeState(3);
		}

		// Google analytics
		EasyTracker.getInstance(this).activityStop(this);
	}
}

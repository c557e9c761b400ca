package com.evnetix.lhstacks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.evnetix.lhstacks.engine.GameView;
import com.evnetix.lhstacks.engine.RenderThread;
import com.evnetix.lhstacks.engine.music.MusicService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

// The app's start in its host, Robolectric, run by the README's start command only (the menu's tests
// use its host part): the launcher activity, with what the device does (music binding, the menu's
// surface, main thread, clock); the menu's frames on a first and a second start go to
// target/menu-start1.png and -start2.png; destroying the menu stops its thread.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
	// The device's part in binding the music service and playing its tracks.
	public static MusicService bindMusic() {
		Application app = RuntimeEnvironment.getApplication();
		// Every media source reports 60 s long and no preparation delay, so MediaPlayer.create
		// works for any track.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		MusicService music = Robolectric.buildService(MusicService.class).create().get();
		// bindService from the app then receives this instance's binder, as it would on a device.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), music.onBind(null));
		return music;
	}

	// Starts the activity the launcher starts, up to visible.
	public static ActivityController launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the launcher intent, so the run follows whatever the manifest marks
		// as launcher.
		return Robolectric.buildActivity((Class<Activity>)Class.forName(intent.getComponent().getClassName()), intent).setup();
	}

	// Creates the view's surface, which starts its render thread; returns once its onStart has run
	// (it handles touches only after that).
	public static RenderThread createSurface(GameView view) throws Exception {
		view.surfaceCreated(view.getHolder());
		// A cancel touch is queued to the render thread, which handles touches only after onStart,
		// so settle waits for both.
		touch(view, MotionEvent.ACTION_CANCEL, 0, 0);
		settle(view.getRenderThread());
		return view.getRenderThread();
	}

	public static void touch(GameView view, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	// Waits until the render thread has handled every queued touch, then runs the main thread.
	public static void settle(RenderThread thread) throws Exception {
		// Gives up after about 10 s, 5000 waits of 2 ms, instead of hanging.
		for (int i = 0; thread.hasPendingTouches() && i < 5000; i++)
			Thread.sleep(2);
		// idle(0) runs what the main looper already has due, without moving the clock.
		idle(0);
	}

	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void start() throws Exception {
		bindMusic();
		new File("target").mkdirs();
		for (int start = 1; start <= 2; start++) {
			ActivityController menu = launch();
			GameView view = (GameView)((Activity)menu.get()).findViewById(R.id.view_mainmenu);
			RenderThread thread = createSurface(view);
			Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			// 80 frames 100 ms apart: eight seconds of main looper time, the last frame drawn is
			// the one saved.
			for (int i = 0; i < 80; i++) {
				idle(100);
				thread.drawFrame(new Canvas(frame));
			}
			try (FileOutputStream out = new FileOutputStream("target/menu-start" + start + ".png")) {
				frame.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			// Destroying the menu stops its render thread before the second start builds a new
			// one.
			menu.pause().stop().destroy();
		}
	}
}

package com.evnetix.lhstacks.engine.gl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.evnetix.lhstacks.engine.EncryptedStorage;
import com.evnetix.lhstacks.engine.Persistence;
import com.evnetix.lhstacks.engine.ScreenMetrics;
import com.evnetix.lhstacks.engine.gl.layer.GroupLayer;
import com.evnetix.lhstacks.engine.gl.layer.Layer;
import com.evnetix.lhstacks.engine.music.MusicService;
import com.evnetix.lhstacks.engine.music.SoundEffects;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.jbox2d.dynamics.Body;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

// Starts the level as the load screen starts it (level_id -101, after the main menu's start has
// made the storage key and loaded the settings) and does the host's part: the music service's
// binding, the renderer's surface and frames, the main thread and the clock. The game loop runs
// on the test thread, one pass a frame, instead of the thread SimpleGLView starts.
@RunWith(RobolectricTestRunner.class)
public abstract class LevelHarness {
	Application app = RuntimeEnvironment.getApplication();
	ActivityController controller;
	ActivityGLESLevel activity;
	SimpleGLView view;
	LevelRenderer renderer;
	GameLoopThread loop;
	GameScene game;
	MusicService music;
	private int passes;

	@Before
	public void startLevel() throws Exception {
		// The storage key is made before loadData reads the stored settings.
		EncryptedStorage.createKeyIfMissing(app);
		Persistence.loadData(app, 20);
		// Switches 4 and 5 are set after the load.
		Persistence.setBoolean(4, true);
		Persistence.setBoolean(5, true);
		// Without a media info the shadow player rejects every data source: each track is 60000 ms
		// long and prepares with no delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		music = (MusicService) Robolectric.buildService(MusicService.class).create().get();
		// The activity's bindService then connects to this instance, so the test can ask it
		// whether music plays.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), music.onBind(null));
		controller = Robolectric.buildActivity(ActivityGLESLevel.class, new Intent(app, ActivityGLESLevel.class).putExtra("level_id", -101)).setup();
		activity = (ActivityGLESLevel) controller.get();
		view = activity.getGlView();
		renderer = ReflectionHelpers.getField(view, "renderer");
		// No GL thread calls these here; they are called by hand with the screen's size before any
		// frame is drawn.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, (int) ScreenMetrics.screenWidth, (int) ScreenMetrics.screenHeight);
		// Sounds of the level's start are cleared, so each test sees only its own.
		shadowOf(pool()).clearPlayed();
		takeOver();
	}

	@After
	public void stopLevel() throws Exception {
		// Destroying the activity detaches the view, which ends its GL thread.
		controller.pause().stop().destroy();
		// The view may hold a loop started later, on a resume; it is stopped and waited for too.
		view.getGameMachine().setRunning(false);
		view.getGameMachine().join();
	}

	// Stops the loop thread the view runs now; the test runs the loop itself.
	void takeOver() throws InterruptedException {
		loop = view.getGameMachine();
		loop.setRunning(false);
		// join returns once the thread's run has returned, so from here only the test thread runs
		// the loop.
		loop.join();
		game = loop.game;
		// The loop writes every effect layer once a pass, in every state: this one ends the pass.
		game.effectLayers.add(new GroupLayer() {
			public void writeState(Parcel parcel) {
				// passes is set to 1 before each run, so the first pass stops the loop and run
				// returns after it.
				if (--passes <= 0) {
					loop.setRunning(false);
				}
			}
		});
	}

	// Frames 33 ms apart: the main thread's due work, a pass of the loop, and, when draw is set,
	// the renderer's frame.
	void frames(int count, boolean draw) {
		for (int i = 0; i < count; i++) {
			// Runs the main thread's work due within 33 ms and moves the clock on by as much.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
			passes = 1;
			loop.setRunning(true);
			// run is called directly on the test thread; it returns when the effect layer clears
			// running.
			loop.run();
			if (draw) {
				renderer.onDrawFrame(null);
			}
		}
	}

	void frames(int count) {
		frames(count, true);
	}

	void playUntil(int stage) {
		// At most 400 frames, about 13 s of game time, then the state must match.
		for (int i = 0; i < 400 && game.stage != stage; i++) {
			frames(1);
		}
		assertEquals(stage, game.stage);
	}

	// A finger put down and lifted at a screen point, in pixels; then what the loop posted runs,
	// and the loop of a reloaded level is taken over.
	void tap(float x, float y) throws InterruptedException {
		long now = SystemClock.uptimeMillis();
		// Both events share one down time; the up is 50 ms later, with a pass between so the loop
		// sees the down first.
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		frames(1);
		view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		frames(1);
		// A reload posted by the loop replaces the view's loop, which then has to be taken over.
		shadowOf(Looper.getMainLooper()).idle();
		if (view.getGameMachine() != loop) {
			takeOver();
		}
	}

	// A tap at fractions of the screen's width and height.
	void tapScreen(float x, float y) throws InterruptedException {
		tap(x * ScreenMetrics.screenWidth, y * ScreenMetrics.screenHeight);
	}

	// A tap at a point of the world, in metres, where the climbed distance shows it.
	void tapWorld(float x, float y) throws InterruptedException {
		// Metres to pixels, scaled from the unit size to the screen; y is shifted by the score, so
		// the same world point lies lower on the screen as the climb goes on.
		tap(x * ScreenMetrics.pixelsPerMeter * ScreenMetrics.screenWidth / ScreenMetrics.unitWidth,
			(float) (y + game.score) * ScreenMetrics.pixelsPerMeter * ScreenMetrics.screenHeight / ScreenMetrics.unitHeight);
	}

	List bodies(Class type) {
		List found = new ArrayList();
		for (Body body = game.timeline.getWorld().getBodyList(); body != null; body = body.getNext()) {
			if (type.isInstance(body.getUserData())) {
				found.add(body.getUserData());
			}
		}
		return found;
	}

	static int named(List items, String simpleName) {
		int n = 0;
		for (int i = 0; i < items.size(); i++) {
			n += items.get(i).getClass().getSimpleName().equals(simpleName) ? 1 : 0;
		}
		return n;
	}

	static int count(List items, Class type) {
		int n = 0;
		for (int i = 0; i < items.size(); i++) {
			n += type.isInstance(items.get(i)) ? 1 : 0;
		}
		return n;
	}

	// The drawable ids of the renderer's last frame, in draw order.
	int[] drawnIds() {
		List frame = ReflectionHelpers.getField(renderer, "frame");
		int[] ids = new int[frame.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ReflectionHelpers.<Integer>getField(frame.get(i), "drawableId");
		}
		return ids;
	}

	// How often the renderer's last frame drew the drawable.
	int drawn(int drawableId) {
		int n = 0;
		for (int id : drawnIds()) {
			n += id == drawableId ? 1 : 0;
		}
		return n;
	}

	static int drawableOf(Layer layer) {
		// The first int a layer writes is read as its drawable id; the parcel is rewound before
		// the read.
		Parcel parcel = Parcel.obtain();
		layer.writeState(parcel);
		parcel.setDataPosition(0);
		int id = parcel.readInt();
		parcel.recycle();
		return id;
	}

	static SoundPool pool() {
		return ReflectionHelpers.getStaticField(SoundEffects.class, "soundPool");
	}
}

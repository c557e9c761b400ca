/*
 * Tests the main menu activity under Robolectric, driving it the way a device would. Each test
 * calls start(), which launches the menu, creates its GameView surface and keeps the render thread
 * and view size that every tap helper needs. Taps send a down and an up touch, then let the thread
 * settle. Results are read from the thread's fields by reflection, the analytics tracker's hit
 * list, the sound pool shadow and the intents the shadow application saw started. Persistence's
 * static data is replaced before and after each test, so anything that must survive has to be
 * saved and reloaded.
 */
package com.evnetix.lhstacks.menu;

import static com.evnetix.lhstacks.AppStart.createSurface;
import static com.evnetix.lhstacks.AppStart.idle;
import static com.evnetix.lhstacks.AppStart.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.SoundPool;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.evnetix.lhstacks.AppStart;
import com.evnetix.lhstacks.R;
import com.evnetix.lhstacks.engine.EncryptedStorage;
import com.evnetix.lhstacks.engine.GameData;
import com.evnetix.lhstacks.engine.GameView;
import com.evnetix.lhstacks.engine.Persistence;
import com.evnetix.lhstacks.engine.ProgressData;
import com.evnetix.lhstacks.engine.RenderThread;
import com.evnetix.lhstacks.engine.ResourceLoader;
import com.evnetix.lhstacks.engine.music.MusicService;
import com.evnetix.lhstacks.engine.music.SoundEffects;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

// M1 to M7: the menu launched from the launcher, its surface created as the device creates it,
// taps dispatched to its view and handled by its render thread.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
	/**
	 * Package of the full game; the store links and the launcher component in the adventure test
	 * are built from it.
	 */
	private static final String FULL_GAME = "com.evnetix.littlehappy";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The tracker singleton's own list, which tests share; lastHit and size comparisons read only
	 * what a test just added.
	 */
	private final List hits = EasyTracker.getInstance(app).hits;
	private ActivityController menu;
	private ActivityMenuMain activity;
	private GameView view;
	private RenderThreadMainMenu thread;
	private MusicService music;
	/**
	 * View size in pixels, read once the surface exists; tap positions are fractions of it.
	 */
	private float w, h;

	@Before
	public void install() {
		newProcess();
		music = AppStart.bindMusic();
	}

	@After
	public void stop() {
		// Tears down in lifecycle order; nulling menu afterwards makes a second call skip this.
		if (menu != null)
			menu.pause().stop().destroy();
		menu = null;
		newProcess();
		// The opt-out sits on a process-wide singleton, so one test's analytics switch would
		// otherwise silence hits in later tests.
		GoogleAnalytics.getInstance(app).setAppOptOut(false);
	}

	// What memory holds is lost, as when the process ends.
	private void newProcess() {
		ReflectionHelpers.setStaticField(Persistence.class, "gameData", new GameData());
		ReflectionHelpers.setStaticField(Persistence.class, "progress", new ProgressData());
	}

	private void start() throws Exception {
		menu = AppStart.launch();
		activity = (ActivityMenuMain)menu.get();
		view = (GameView)activity.findViewById(R.id.view_mainmenu);
		// createSurface returns the thread that renders this view; the cast holds for the main
		// menu's view.
		thread = (RenderThreadMainMenu)createSurface(view);
		w = view.getWidth();
		h = view.getHeight();
	}

	private void tap(float x, float y) throws Exception {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
		// Lets the render thread handle the queued touches before the test checks their effect.
		AppStart.settle(thread);
	}

	private void tap(String rect) throws Exception {
		// The rect is the thread's own field, read by name, so the tap lands at its centre
		// whatever the layout.
		RectF r = (RectF)field(rect);
		tap(r.centerX(), r.centerY());
	}

	private void tapOptions() throws Exception {
		tap(0.9f * w, 0.94f * h);
	}

	private void tapPlay() throws Exception {
		// Play is measured up from the bottom by width: on a 480 by 800 view it is at (163, 656).
		tap(0.34f * w, h - 0.3f * w);
	}

	private void tapAdventure() throws Exception {
		tap(0.55f * w, h - 0.12f * w);
	}

	private Bitmap frame(RenderThread renderThread) {
		// Drawn off screen at view size; native graphics mode makes the pixels real, so they can
		// be read back.
		Bitmap frame = Bitmap.createBitmap((int)w, (int)h, Bitmap.Config.ARGB_8888);
		renderThread.drawFrame(new Canvas(frame));
		return frame;
	}

	private void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private String lastHit(String field) {
		// The list is raw, so each hit is cast to a Map; an empty list throws here.
		return (String)((Map)hits.get(hits.size() - 1)).get(field);
	}

	private Intent started() {
		// Consumes the intent, so each call returns the next one, or null when none was started.
		return shadowOf(app).getNextStartedActivity();
	}

	private ShadowSoundPool pool() {
		return shadowOf((SoundPool)ReflectionHelpers.getStaticField(SoundEffects.class, "soundPool"));
	}

	private Object field(String name) {
		return ReflectionHelpers.getField(thread, name);
	}

	@Test
	public void firstStartShowsTheHintCountsItselfAndPlaysTheWorldTrack() throws Exception {
		// The level's track was the last one played (its pause menu paused it).
		ResourceLoader.backgroundResId = R.raw.w5bg;
		start();
		assertTrue((Boolean)field("showFingerHint"));
		idle(2000);
		assertTrue(music.isPlaying());
		assertEquals(R.raw.w1bg, ResourceLoader.backgroundResId);

		// stop() clears memory, so the saved values must be loaded back from storage before they
		// are checked.
		stop();
		Persistence.loadData(app, 20);
		assertEquals(2, Persistence.getInt(81));
		assertFalse(Persistence.getBoolean(30));
	}

	@Test
	public void musicSwitchedOnAsItsServiceGoesLeavesTheMenuRunning() throws Exception {
		Persistence.setBoolean(5, false);
		start();
		idle(3000);
		tapOptions();
		tap("musicRect");
		// The service drops right after music is switched on; the menu must keep running and stay
		// silent.
		activity.musicConnection.onServiceDisconnected(null);
		idle(1800);
		assertFalse(music.isPlaying());
		assertTrue(thread.isAboutOpen());
	}

	@Test
	public void optionsSwitchesAreSavedReportedAndTakeEffect() throws Exception {
		Persistence.setBoolean(5, false);
		start();
		idle(3000);
		assertFalse(music.isPlaying());
		// With music off at start, the menu's connection to the service is unbound.
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(activity.musicConnection));
		pool().clearPlayed();
		tapOptions();
		assertTrue(thread.isAboutOpen());
		assertTrue(pool().wasResourcePlayed(R.raw.unpausegame));
		tap("musicRect");
		idle(1800);
		assertTrue(music.isPlaying());
		assertEquals("music", lastHit("label"));
		tap("sfxRect");
		tap("vibrateRect");
		assertEquals("vibration", lastHit("label"));
		tap("analyticsRect");

		RectF text = (RectF)field("textArea");
		// A 60 px upward drag inside the text area scrolls it; a tap near the top then closes the
		// options.
		touch(view, MotionEvent.ACTION_DOWN, text.centerX(), text.centerY());
		touch(view, MotionEvent.ACTION_MOVE, text.centerX(), text.centerY() - 60);
		touch(view, MotionEvent.ACTION_UP, text.centerX(), text.centerY() - 60);
		tap(0.5f * w, 0.05f * h);
		assertTrue(((Scroller)field("scroller")).getFinalY() > 0);
		assertFalse(thread.isAboutOpen());

		// With sound and analytics off, the options button is silent and its event is not tracked.
		pool().clearPlayed();
		// Hits counted first, so the check shows that the tap adds none.
		int sent = hits.size();
		tapOptions();
		assertFalse(pool().wasResourcePlayed(R.raw.unpausegame));
		assertEquals(sent, hits.size());

		// Memory cleared so the switches are checked as stored, not as held.
		newProcess();
		Persistence.loadData(app, 20);
		assertTrue(Persistence.getBoolean(5));
		assertFalse(Persistence.getBoolean(4) || Persistence.getBoolean(6) || Persistence.getBoolean(1));
	}

	@Test
	public void privacyAndTermsOpenTheirText() throws Exception {
		start();
		tapOptions();
		// A frame is drawn before the button rects are read by name.
		frame(thread);
		for (int scheme = 0; scheme < 2; scheme++) {
			tap(scheme == 0 ? "privacyButton" : "termsButton");
			Intent intent = started();
			assertEquals(ActivityPrivacyAndTOS.class.getName(), intent.getComponent().getClassName());
			// The privacy screen is built from the very intent the menu started.
			ActivityController controller = Robolectric.buildActivity(ActivityPrivacyAndTOS.class, intent).setup();
			ActivityPrivacyAndTOS screen = (ActivityPrivacyAndTOS)controller.get();
			assertEquals(app.getString(scheme == 0 ? R.string.privacy_policy : R.string.terms_of_service), screen.textView.getText().toString());
			assertEquals(scheme == 0 ? "Privacy Policy" : "Terms of Service", screen.getTitle());
			back(screen);
			assertTrue(screen.isFinishing());
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void storyCoinSharesItsPngAndSlidesAway() throws Exception {
		// A key is created before saving, and memory is cleared after, so the menu reads the saved
		// value from storage.
		EncryptedStorage.createKeyIfMissing(app);
		Persistence.setDouble(8, 123.4);
		Persistence.saveData(app, 14);
		newProcess();
		start();
		// The coin button sits at the left of the row that Play uses.
		tap(0.08f * w, h - 0.3f * w);
		assertTrue((Boolean)field("shareOpen"));
		frame(thread);

		tap(0.9f * w, h - 0.3f * w);
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = (Intent)chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		File png = new File(((Uri)share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals("Pictures", png.getParentFile().getName());
		// Bytes 1 to 3 of a PNG file spell "PNG" after its first signature byte.
		assertEquals("PNG", new String(Files.readAllBytes(png.toPath()), 1, 3));

		// A tap on the coin plays a sound and keeps the panel; a tap above it slides it away.
		tap(0.5f * w, 0.5f * h);
		assertTrue(pool().wasResourcePlayed(R.raw.coincollect));
		assertTrue((Boolean)field("shareOpen"));
		tap(0.5f * w, 0.1f * h);
		// The slide is given time and a frame is drawn, so the panel's state moves on.
		idle(1100);
		frame(thread);
		assertFalse((Boolean)field("shareOpen"));
	}

	@Test
	public void adventureAfterTheHintOpensTheGameElseStoreLinksElseAToast() throws Exception {
		start();
		// On the first start, while the hint shows, the adventure tap starts nothing.
		tapAdventure();
		assertNull(started());

		stop();
		start();
		// Unresolvable intents now fail, so with no store the menu shows a toast instead.
		shadowOf(app).checkActivities(true);
		tapAdventure();
		assertNull(started());
		assertEquals("Sorry - couldn't open the Google Play app.", ShadowToast.getTextOfLatestToast());
		String[] links = { "https://play.google.com/store/apps/details?id=", "market://details?id=" };
		for (int i = 0; i < 2; i++) {
			// At i = 0 only the web link resolves and is used; at i = 1 both resolve and the
			// market link wins.
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(links[i] + FULL_GAME)), ShadowResolveInfo.newResolveInfo("store", "store", "store.Main"));
			tapAdventure();
			assertEquals(links[i] + FULL_GAME, started().getDataString());
		}

		ComponentName game = new ComponentName(FULL_GAME, FULL_GAME + ".Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Once the game has a launcher activity, the tap opens it before any store link.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
		tapAdventure();
		assertEquals(game, started().getComponent());
	}

	@Test
	public void playLoadsTheLevelThroughTheLoadScreen() throws Exception {
		start();
		tapPlay();
		assertTrue(thread.isLoading());
		Intent load = started();
		assertEquals(ActivityLoadScreen.class.getName(), load.getComponent().getClassName());
		// The level id is passed unchanged from the menu to the load screen, and from there to the
		// level.
		assertEquals(-101, load.getIntExtra("level_id", 0));

		ActivityController screen = Robolectric.buildActivity(ActivityLoadScreen.class, load).setup();
		// Creating the load screen's surface starts the level and finishes the screen.
		RenderThread loadThread = createSurface((GameView)((Activity)screen.get()).findViewById(R.id.view_loadscreen));
		Intent level = started();
		assertEquals("com.evnetix.lhstacks.engine.gl.ActivityGLESLevel", level.getComponent().getClassName());
		assertEquals(-101, level.getIntExtra("level_id", 0));
		assertTrue(((Activity)screen.get()).isFinishing());
		// A centre pixel that is not black shows the load screen drew something.
		assertTrue(frame(loadThread).getPixel((int)w / 2, (int)h / 2) != Color.BLACK);
		screen.pause().stop().destroy();
	}

	@Test
	public void backClosesOptionsThenCancelsLoadingThenLeaves() throws Exception {
		start();
		tapOptions();
		// Back first closes the options, then cancels loading without leaving, and only then
		// finishes the activity.
		back(activity);
		assertFalse(thread.isAboutOpen());
		tapPlay();
		back(activity);
		assertFalse(thread.isLoading() || activity.isFinishing());
		back(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bannerFromTheFourthStartHidesWhenNoAdLoads() throws Exception {
		// Each pass is a fresh start; since stop() clears memory, the start count must come from
		// storage.
		for (int count = 1; count <= 4; count++) {
			start();
			// The banner stays gone for the first three starts; on the fourth it is set invisible,
			// as the stubbed ad fails to load.
			assertEquals(count < 4 ? View.GONE : View.INVISIBLE, activity.findViewById(R.id.ad).getVisibility());
			stop();
		}
		assertEquals("load_fail", lastHit("action"));
		assertEquals("main_menu_ad", lastHit("label"));
	}
}

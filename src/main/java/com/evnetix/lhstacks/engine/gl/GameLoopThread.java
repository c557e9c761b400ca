/*
 * Runs the game simulation on its own thread. Each pass of run steps the JBox2D world in fixed
 * time slices, calls the handler for the current game.stage, feeds at most one queued touch to a
 * gesture detector, and writes the state of every visible layer into a new Parcel for the
 * LevelRenderer. The object is also the world's contact listener, so collision callbacks arrive
 * during world steps and queue work (game.blocksToRemove, game.pendingUpdates) that stepPhysics
 * finishes afterwards. Every stage change goes through changeState, which runs the side effects
 * for the new stage and then stores it under stateLock. World access is guarded by SyncLock.lock,
 * and the score, which rises over time in updateGame, drives spawning, the world bounds and the
 * vertical offset of drawn layers.
 */
package com.evnetix.lhstacks.engine.gl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.evnetix.lhstacks.R;
import com.evnetix.lhstacks.objects.stack.PlainBlock2;
import com.evnetix.lhstacks.objects.stack.SuperBlock;
import com.evnetix.lhstacks.blocks.BasicSprite;
import com.evnetix.lhstacks.blocks.BodyFactory;
import com.evnetix.lhstacks.blocks.FanPlatform;
import com.evnetix.lhstacks.blocks.FlameSprite;
import com.evnetix.lhstacks.blocks.FlippableActor;
import com.evnetix.lhstacks.blocks.NumberBorder;
import com.evnetix.lhstacks.blocks.PlainBody;
import com.evnetix.lhstacks.blocks.RotatingSprite;
import com.evnetix.lhstacks.blocks.SegmentedPlatform;
import com.evnetix.lhstacks.blocks.StaticBlock;
import com.evnetix.lhstacks.blocks.StoneColumn;
import com.evnetix.lhstacks.engine.AnalyticsEvents;
import com.evnetix.lhstacks.engine.Dimensions;
import com.evnetix.lhstacks.engine.EngineUtils;
import com.evnetix.lhstacks.engine.FixtureKind;
import com.evnetix.lhstacks.engine.Paints;
import com.evnetix.lhstacks.engine.Persistence;
import com.evnetix.lhstacks.engine.PhysicsBody;
import com.evnetix.lhstacks.engine.PhysicsManager;
import com.evnetix.lhstacks.engine.ResourcePool;
import com.evnetix.lhstacks.engine.ScreenMetrics;
import com.evnetix.lhstacks.engine.Settings;
import com.evnetix.lhstacks.engine.Stackable;
import com.evnetix.lhstacks.engine.StateListener;
import com.evnetix.lhstacks.engine.SyncLock;
import com.evnetix.lhstacks.engine.gl.layer.DefaultGroupLayer;
import com.evnetix.lhstacks.engine.gl.layer.FadeLayer;
import com.evnetix.lhstacks.engine.gl.layer.GlowLayer;
import com.evnetix.lhstacks.engine.gl.layer.GroupLayer;
import com.evnetix.lhstacks.engine.gl.layer.Layer;
import com.evnetix.lhstacks.engine.gl.layer.LayerHolder;
import com.evnetix.lhstacks.engine.gl.layer.SimpleLayer;
import com.evnetix.lhstacks.engine.music.SoundEffects;
import com.evnetix.lhstacks.graphics.FireLineEmitter;
import com.evnetix.lhstacks.graphics.characters.LittleHappySequences;
import com.evnetix.lhstacks.stage.StageEvent;
import com.evnetix.lhstacks.behavior.BehaviorFactory;
import com.evnetix.lhstacks.behavior.BouncingObjectSpawner;
import com.evnetix.lhstacks.behavior.FallingObjectSpawner;
import com.evnetix.lhstacks.behavior.MarkerBar;
import com.evnetix.lhstacks.behavior.PeriodicSpinBehavior;
import com.evnetix.lhstacks.behavior.StageTrigger;
import com.evnetix.lhstacks.tools.ToolStandardBrick;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.AABB;
import org.jbox2d.collision.Manifold;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.collision.shapes.ShapeType;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.Filter;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.contacts.Contact;
import org.jbox2d.dynamics.contacts.ContactEdge;

/**
 * The constructor registers this object as the listener of game.timeline and as the contact
 * listener of its world. Because of that, onStateChanged, beginContact, preSolve and postSolve
 * call back into this object while the timeline is being stepped or notified.
 */
public class GameLoopThread extends Thread implements GestureDetector.OnGestureListener, StateListener, ContactListener {
	/** The lock object to use while changing the game state or stopping the game loop. */
	private Object stateLock = new Object();
	private Object pauseLock = new Object();
	/** The gesture detector for receiving callbacks from swipes or taps on the screen. */
	private GestureDetector gestureDetector = null;
	private ArrayList pending = null;

	Object lock = new Object();
	/**
	 * saveScreenshot spins until this is non-null after asking the renderer for a capture. It is
	 * volatile so that a write from another thread is visible to that spin. saveScreenshot sets it
	 * back to null after use, so the next capture waits for a new image.
	 */
	volatile Bitmap snapshot = null;

	/**
	 * Set by a tap in the lower band of the pause menu. While it is true, the result panel is left
	 * out of the parcel. 400 ms after pressTime, run() clears it and calls saveScreenshot.
	 */
	boolean pressed = false;
	long pressTime = 0;

	GameScene game = null;
	Context context = null;

	private LevelRenderer renderer = null;

	/**
	 * The obstacle behaviours picked for the current obstacle tier. When the tier changes, both
	 * are marked done before new ones are chosen.
	 */
	StageTrigger leadObstacle = null, followObstacle = null;

	/**
	 * HUD strip at the top left, shifted left by half of ScreenMetrics.paddingX; its height is
	 * 12.5% of the screen (a 2.5% margin plus 10%). rightHud and centerHud are sized from it in
	 * their initializers, so it must stay declared before them or they would read a null field.
	 */
	private RectF leftHud = new RectF(-0.5f * ScreenMetrics.paddingX, 0,
		-0.5f * ScreenMetrics.paddingX + 0.015f * ScreenMetrics.screenWidth +
		(0.27f * ScreenMetrics.screenWidth),
		0.025f * ScreenMetrics.screenHeight + 0.10f * ScreenMetrics.screenHeight);
	/**
	 * Besides being the rect of rightSprite, its right edge, at screenWidth minus 0.6 of leftHud's
	 * width, becomes the left edge of toolSlot in the constructor.
	 */
	private RectF rightHud = new RectF(ScreenMetrics.screenWidth + 0.4f *
		leftHud.width(), 0,
		ScreenMetrics.screenWidth - 0.6f * leftHud.width(),
		0.025f * ScreenMetrics.screenHeight + 0.10f * ScreenMetrics.screenHeight);
	/**
	 * Square whose side is 0.47 of leftHud's width, placed 60% of leftHud's height down. It is the
	 * pause button's rect and the base of touchArea.
	 */
	private RectF centerHud = new RectF(leftHud.left, 0.60f * leftHud.height(),
		leftHud.left + 0.47f * leftHud.width(),
		0.60f * leftHud.height() + 0.47f * leftHud.width());
	/**
	 * centerHud grown by 35% of its size on each side, so a 100 px square becomes 170 px and taps
	 * near the pause button still count. onSingleTapUp tests it in stages 0, 1 and 6.
	 */
	private RectF touchArea = null;
	RectF toolSlot = null;
	/**
	 * Digits drawn in the last pass. No digit equals -1, so this starting value forces run() to
	 * build all four digit layers on its first pass before it writes them.
	 */
	private int lastThousands = -1;
	private int lastHundreds = -1;
	private int lastTens = -1;
	private int lastOnes = -1;
	private GlowLayer thousandsDigit = null;
	private GlowLayer hundredsDigit = null;
	private GlowLayer tensDigit = null;
	private GlowLayer onesDigit = null;
	private GlowLayer meterLabel = null;
	private RectF scoreRect = null;
	/**
	 * One quarter of scoreRect's width. Four digit columns fill the rect, and the meter label is
	 * placed past them at 4.2 widths.
	 */
	float digitWidth = 0;
	private Placeholder spareTool = null;
	private boolean placed = false;
	private GroupLayer menuPanel = null;
	private GlowLayer panelBackground = null;
	private RectF panelRect = null;
	/**
	 * Stage to return to when the pause menu closes. changeState(3) fills it only when coming from
	 * another stage, so a second pause keeps the stage from before the first one.
	 */
	private int resumeState = 0;
	private GroupLayer resultPanel = null;
	RectF resultRect = null;
	private RectF replayRect = null;
	private RectF closeRect = null;
	private RectF shareRect = null;
	private RectF spareRect = null;
	AdView adView = null;
	AdRequest adRequest = null;
	/**
	 * Read and written under stateLock through isRunning and setRunning; run() leaves its loop
	 * once this is false.
	 */
	private boolean running = true;
	/**
	 * Bodies whose first fixture leaves this box are removed in stepPhysics. updateGame rebuilds
	 * the box on each score tick, moving it to lower y as the score rises.
	 */
	private AABB outerBounds = null;
	/**
	 * The playing area, 0 to 10 wide, from y = -score up to worldHeight + 1.05 - score. In
	 * updateGame, a pinned, untriggered SuperBlock found outside it becomes game.primaryInput.
	 */
	private AABB innerBounds = null;
	/**
	 * Character position taken on entering stage 4. dragBackward and dragForward place the
	 * character relative to it, scaling by pixelsPerUnit.
	 */
	Vec2 touchOrigin = null;
	/**
	 * When true, body colours mark the held block and the chain target, and run() adds an outline
	 * of every polygon fixture to the parcel.
	 */
	boolean debugDraw = false;
	/**
	 * Counts updateGame calls between chain recalculations, which run once it passes 300. Starting
	 * at 51 brings the first recalculation after about 250 calls instead of 300.
	 */
	int updateTicks = 51;
	/**
	 * Both are stamped by changeState. The drag handlers measure how long the stage has lasted
	 * from actionStart and space their 50 ms moves with lastMoveTime.
	 */
	private long actionStart = 0;
	private long lastMoveTime = 0;
	/**
	 * Milliseconds of wall time not yet simulated, and the clock reading the bank was last
	 * advanced from. changeState zeroes the bank. resetTimers also restarts the clock, so time
	 * spent in the pause menu is not replayed as catch-up steps.
	 */
	private long accumulatedTime = 0;
	private long lastStepTime = SystemClock.elapsedRealtime();
	/**
	 * Loop passes since the last cleanup; after 10000 passes run() drops finished entries from
	 * four of the game lists.
	 */
	private long loopCount = 0;
	/**
	 * Start of the current ten-second frame-count window, or -1 when a new window should start on
	 * the next pass.
	 */
	private long fpsWindowStart = -1;
	private int frameCount = 0;
	private long startTime = SystemClock.elapsedRealtime();
	/**
	 * Each drag move places the character dragStep × 0.5% of the screen height away from
	 * touchOrigin, so the distance grows by a fixed amount per move. dragBackward resets the
	 * counter to 1 when it hands over to stage 5.
	 */
	private int dragStep = 1;
	/**
	 * Rates used once the score passes 1700. The index is Math.round(Math.random()) × 9, and that
	 * rounding yields 0 or 1, so only the first entry (0.01) and the last (0.09) are ever picked.
	 */
	private float[] speedSteps = new float[] { 0.01f, 0.02f, 0.035f, 0.04f, 0.05f, 0.055f, 0.06f, 0.07f, 0.08f, 0.09f };
	/**
	 * Score modulo 100 at the last re-roll above 1700; any change in it triggers a new roll.
	 */
	private float lastSpeedLevel = 0;
	/**
	 * Each tier field holds floor(score / step) for its spawner, so the spawner fires once each
	 * time the score crosses into a new step. A start of -1 lets tier 0 fire as well.
	 */
	private double lastSpawnTier = -1;
	private double lastCloudTier = 0;
	private double lastObstacleTier = -1;
	private double lastBombSpawnerTier = -1;
	boolean paused = false;
	private GlowLayer hudSprite;
	private GlowLayer rightSprite;
	private GlowLayer pauseButton;
	private GlowLayer toolSprite;

	/**
	 * Builds all HUD geometry from ScreenMetrics, so the metrics must be set before construction.
	 * game.timeline and its world must also exist, since both get this object as a listener.
	 */
	public GameLoopThread(Context context, GameScene game, final LevelRenderer renderer) {
		SoundEffects.stopAllSounds();
		this.game = game;
		this.context = context;
		this.renderer = renderer;
		this.game.timeline.setListener(this);

		this.game.timeline.getWorld().setContactListener(this);
		// The detector's delayed internal messages run on the view's handler, while run() feeds it
		// events from this thread.
		gestureDetector = new GestureDetector(context, this, game.view.getHandler());
		// The removal box reaches 4.5 units past each side of the 0–10 playing width and above the
		// inner top, and 10.5 units below y = 0. updateGame widens it to 6 units per side on its
		// first score tick.
		float outerTop = ScreenMetrics.worldHeight + 4.5f;
		outerBounds = new AABB(new Vec2(14.5f, outerTop), new Vec2(-4.5f, -10.5f));
		float innerTop = ScreenMetrics.worldHeight + 1.05f;
		innerBounds = new AABB(new Vec2(10.0f, innerTop), new Vec2(0, 0));

		// A first parcel holding the texture sprites gives the renderer something to draw before
		// the loop writes its own frames. Rewinding to position 0 lets the reader start at the
		// first layer written.
		Parcel parcel = Parcel.obtain();
		for (int i = 0; i < this.game.textureSprites.size(); i++) {
			((Layer)this.game.textureSprites.get(i)).writeState(parcel);
		}
		parcel.setDataPosition(0);
		this.renderer.setPendingParcel(parcel);

		touchArea = new RectF(centerHud);
		touchArea.inset(-0.35f * centerHud.width(), -0.35f * centerHud.height());

		// These three HUD layers are built once and written into every frame by run().
		hudSprite = new GlowLayer(leftHud, Dimensions.maxWidth,
			context.getResources(), R.drawable.numbers_in_progress_xml, 25,
			1, -10000f, 10000f, 1f);
		rightSprite = new GlowLayer(rightHud, Dimensions.maxWidth,
			context.getResources(), R.drawable.numbers_in_progress_xml, 25,
			1, -10000f, 10000f, 1f);
		pauseButton = new GlowLayer(centerHud, Dimensions.maxWidth,
			context.getResources(), R.drawable.numbers_in_progress_xml, 31,
			1, -10000f, 10000f, 1f);

		// The brick preview slot runs from rightHud's right edge to the screen edge. It is shrunk
		// by 25% of its width and 30% of its height on each side, then moved so its right edge
		// sits 0.12 of its own width in from the screen's right side.
		toolSlot = new RectF(rightHud);
		toolSlot.right = ScreenMetrics.screenWidth;
		toolSlot.left = rightHud.right;
		toolSlot.inset(0.25f * toolSlot.width(), 0.3f * toolSlot.height());
		toolSlot.offsetTo(ScreenMetrics.screenWidth -
			1.12f * toolSlot.width(), 0.022499999f * ScreenMetrics.screenHeight + 0.05f * toolSlot.height());
		// A throwaway instance of the current brick class supplies only the atlas resource and
		// index for the preview. onSingleTapUp rebuilds toolSprite the same way after each placed
		// brick.
		StageEvent tool;
		try {
			tool = (StageEvent) this.game.brickClass.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
			tool = null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			tool = null;
		}
		toolSprite = new GlowLayer(toolSlot, Dimensions.maxWidth,
			context.getResources(), tool.getAtlasResource(), tool.getAtlasIndex(), 0,
			-10000f, 10000f, 1f);

		// The score box is leftHud shrunk by 20% of its width and 34% of its height on each side,
		// then moved near the top-left corner.
		scoreRect = new RectF(leftHud);
		scoreRect.inset(0.2f * leftHud.width(), 0.34f * leftHud.height());
		scoreRect.offsetTo(leftHud.left + 0.006f * ScreenMetrics.screenWidth,
			0.020f * ScreenMetrics.screenHeight);
		digitWidth = scoreRect.width() / 4.0f;

		// The pause menu panel is 75% of the screen wide and starts 12.5% in and 20% down. Its
		// height is then set to 1.128 × its width, so 360 px wide gives about 406 px tall.
		// onSingleTapUp splits it into bands at 30% and 66% of that height.
		panelRect = new RectF(0, 0, 0.75f * ScreenMetrics.screenWidth,
			0.8f * ScreenMetrics.screenHeight);
		panelRect.offsetTo(0.125f * ScreenMetrics.screenWidth,
			0.2f * ScreenMetrics.screenHeight);
		panelRect.bottom = panelRect.top + 1.128f * panelRect.width();

		// A dark grey layer at 60% opacity, reaching 20% past each screen edge. run() writes it
		// before the pause menu and before the result panel, so the game behind either one is
		// dimmed.
		panelBackground = new GlowLayer(new RectF(
			-0.2f * ScreenMetrics.screenWidth, -0.2f * ScreenMetrics.screenHeight,
			1.2f * ScreenMetrics.screenWidth, 1.2f * ScreenMetrics.screenHeight),
			Dimensions.maxWidth, context.getResources(), -1, 0,
			-10000f, 10000f, 1f);
		panelBackground.setColor(0.1f, 0.1f, 0.1f);
		panelBackground.setAlpha(0.6f);

		// The result panel area, 60% × 40% of the screen, starting 20% in and 25% down;
		// buildResultScreen lays out every result element from it.
		resultRect = new RectF(0, 0, 0.6f * ScreenMetrics.screenWidth,
			0.4f * ScreenMetrics.screenHeight);
		resultRect.offsetTo(0.2f * ScreenMetrics.screenWidth,
			0.25f * ScreenMetrics.screenHeight);
	}

	/**
	 * Advances the simulation by whole 33.3 ms slices of elapsed time. It then lets overlays and
	 * pending triggers act, removes bodies that have left outerBounds, and destroys the blocks
	 * queued by beginContact. run() calls it on every pass except in stage 3.
	 */
	private void stepPhysics() {
		accumulatedTime += SystemClock.elapsedRealtime() - lastStepTime;
		// Capping the bank at 2 s limits catch-up after a stall to about 59 steps.
		if (accumulatedTime > 2000) accumulatedTime = 2000;

		// Fixed physics steps of roughly 33 ms.
		synchronized (SyncLock.lock) {
			// A step runs only while two slices are banked, and each step spends one, so one slice
			// always stays unspent. For example, 100 ms runs two steps and keeps 33.3 ms, while 60
			// ms runs none.
			while (accumulatedTime - 33.333332f >= 33.333332f) {
				// The held block is stopped before every step, so the velocity it gained in the
				// previous step does not move it further.
				if (game.primaryInput != null) {
					game.primaryInput.getBody().setLinearVelocity(new Vec2(0f, 0f));
					game.primaryInput.getBody().setAngularVelocity(0f);
				}
				game.timeline.step(game);
				accumulatedTime -= 33.333332f;
			}
		}
		lastStepTime = SystemClock.elapsedRealtime();
		// Each item is locked on its own, so another thread can take SyncLock.lock between items.
		// Finished items stay in the lists until run()'s periodic cleanup.
		for (int i = 0; i < game.overlays.size(); i++) {
			synchronized (SyncLock.lock) {
				if (!((StageEvent) game.overlays.get(i)).isDone())
					((StageEvent) game.overlays.get(i)).step(context, game);
			}
		}
		for (int i = 0; i < game.pendingUpdates.size(); i++) {
			synchronized (SyncLock.lock) {
				if (!((StageTrigger) game.pendingUpdates.get(i)).isDone()) {
					((StageTrigger) game.pendingUpdates.get(i)).onUpdate(context, game);
				}
			}
		}
		// Only the first fixture's box is tested, so a body counts as gone once that fixture has
		// left outerBounds. Dynamic and kinematic bodies are destroyed; static ones only when they
		// are a SegmentedPlatform or a NumberBorder.
		synchronized (SyncLock.lock) {
			Body body = game.timeline.getWorld().getBodyList();

			while (body != null) {
				if (body.getFixtureList() == null) {
					body = body.getNext();
					continue;
				}
				if (body.getFixtureList().getAABB() == null) {
					body = body.getNext();
					continue;
				}
				if (!outerBounds.contains(body.getFixtureList().getAABB())) {
					if (body.m_type != BodyType.STATIC) {
						// A SuperBlock falling out of the world raises game.blocksLost by one.
						if (body.getUserData() instanceof SuperBlock)
							game.blocksLost++;

						((PhysicsBody)body.getUserData()).release();
						game.timeline.getWorld().destroyBody(body);
					}
					else
					if (body.getUserData() instanceof SegmentedPlatform || body.getUserData() instanceof NumberBorder) {
						((PhysicsBody)body.getUserData()).release();
						game.timeline.getWorld().destroyBody(body);
					}
				}
				body = body.getNext();
			}
		}
		// Blocks queued in game.blocksToRemove by beginContact are destroyed here, outside the
		// world step, because JBox2D does not allow bodies to be destroyed while it is reporting
		// contacts.
		synchronized (SyncLock.lock) {
			for (int i = 0; i < game.blocksToRemove.size(); i++) {
				((SuperBlock) game.blocksToRemove.get(i)).release();
				game.timeline.getWorld().destroyBody(((SuperBlock) game.blocksToRemove.get(i)).getBody());
			}
			// Clearing the queue keeps a block from being destroyed a second time on the next
			// pass.
			game.blocksToRemove.clear();
		}
	}

	/**
	 * Asks the renderer for a full-screen capture and waits up to 4 s on this thread for snapshot
	 * to be filled. On success, the image is scaled to fit 480 px wide and 800 px tall, stamped
	 * with a watermark, saved in the public Pictures folder and returned as a File. On timeout, it
	 * plays a sound, posts PictureFailedToast and returns null.
	 */
	public File saveScreenshot() {
		boolean snapped = true;
		renderer.requestCapture(new BitmapCaptureListener(this), (int)ScreenMetrics.screenWidth, (int)ScreenMetrics.screenHeight);
		long startTime = SystemClock.elapsedRealtime();
		File out = null;
		// The wait polls snapshot continuously without sleeping, holding this thread until the
		// capture arrives or 4 s pass.
		while (snapshot == null) {
			if (SystemClock.elapsedRealtime() - startTime > 4000) {
				SoundEffects.playSoundAtFullVolume(context, 4);
				game.view.post(new PictureFailedToast(this));
				snapped = false;
				break;
			}
		}
		if (snapped) {
			SoundEffects.playSoundVolume(context, 31, 0.4f);

			// Width is capped at 480 first and height at 800 second, both keeping the aspect
			// ratio. For example, a 1080 × 1920 capture becomes 480 × 853 and then 450 × 800.
			float ratio = (float) snapshot.getHeight() / snapshot.getWidth();
			float w = snapshot.getWidth(), h = snapshot.getHeight();
			if (snapshot.getWidth() > 480) {
				w = 480f;
				h = ratio * 480f;
			}
			if (h > 800f) {
				w = 800f / ratio;
				h = 800f;
			}

			// The scaled copy goes into a new ARGB_8888 bitmap, so the watermark is painted over
			// the copy and snapshot itself is left untouched.
			Bitmap scaled = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888);
			Canvas temp = new Canvas(scaled);
			temp.drawBitmap(snapshot, new Rect(0, 0, snapshot.getWidth(), snapshot.getHeight()), new Rect(0, 0, (int) w, (int) h), Paints.primaryPaint);
			// The watermark is loaded into a box one third of the output width on each side and
			// drawn at the top-left corner.
			Bitmap mark = ResourcePool.loadScaledBitmap(
				context.getResources(), R.drawable.watermark, (int)(0.33f * w), (int)(w * 0.33f), 3);
			temp.drawBitmap(mark, 0f, 0f, Paints.primaryPaint);
			File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			// The name is built from the current time to the second, so captures taken in
			// different seconds get different files; the pattern separates time fields with dots
			// rather than colons.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
			Date date = new Date();
			String name = format.format(date) + " LittleHappy.png";
			Uri saved = EngineUtils.saveBitmap(scaled, path, name);
			// Both bitmaps are recycled and snapshot is cleared, so the next call waits for a new
			// capture instead of reusing this one.
			snapshot.recycle();
			snapshot = null;
			scaled.recycle();
			System.gc();

			// A picture that could not be written is told as a failure.
			game.view.post(saved != null ? new PictureSavedToast(this) : new PictureFailedToast(this));
			// Once the capture arrived, the File is built from the folder and name whatever
			// saveBitmap returned.
			out = new File(path.getAbsolutePath(), name);
		}
		return out;
	}

	/**
	 * Adds a pair of spawned platforms, one at x -0.1 and one at x 0.6, 0.2 apart in y. A 49.5%
	 * roll gives the left one the -0.2 position; otherwise the right one gets it. Every y is
	 * shifted by score / worldHeight and by offset, so the pair appears relative to the current
	 * score; updateGame passes 0 or 0.5 as offset.
	 */
	public void spawnPlatforms(float offset) {
		if (Math.random() < 0.495f) {
			BehaviorFactory.createSpawnedPlatform(game.view.getContext(), game, -0.1f, -0.2f - offset - (float) (game.score / ScreenMetrics.worldHeight), 0.5f);
			BehaviorFactory.createSpawnedPlatform(game.view.getContext(), game, 0.6f, -0.4f - offset - (float) (game.score / ScreenMetrics.worldHeight), 0.5f);
		}
		else {
			BehaviorFactory.createSpawnedPlatform(game.view.getContext(), game, 0.6f, -0.2f - offset - (float) (game.score / ScreenMetrics.worldHeight), 0.5f);
			BehaviorFactory.createSpawnedPlatform(game.view.getContext(), game, -0.1f, -0.4f - offset - (float) (game.score / ScreenMetrics.worldHeight), 0.5f);
		}
	}

	/**
	 * Builds two ledge groups, one around x -0.25 and one around x 0.66 to 0.69. Each group is a
	 * segmented platform, a platform laid over it and a small 0.07-wide platform, with an optional
	 * hazard below. offset moves every x, and the score shifts every y as in spawnPlatforms.
	 */
	public void spawnLedges(float offset, boolean left, boolean right) {
		BodyFactory.createSegmentedPlatform(game.view.getContext(), game, -0.25f - offset, -0.12f - (float) (game.score / ScreenMetrics.worldHeight), 0.57f, 0.0625f * 1.5f, 0f, game.level);
		BodyFactory.createPlatform(game.view.getContext(), game, -0.25f - offset, -0.06f - (float) (game.score / ScreenMetrics.worldHeight), 0.53f, 0.06f, 0, game.level);
		BodyFactory.createPlatform(game.view.getContext(), game, 0.27f - offset, -0.105f - (float) (game.score / ScreenMetrics.worldHeight), 0.07f, 0.055f, 3, game.level);

		// Hazards go into game.pendingUpdates, so they get onStart from onStateChanged and
		// onUpdate on every stepPhysics pass until they are done.
		if (left)
			game.pendingUpdates.add(BehaviorFactory.createHazard(game.view.getContext(), game, new Vec2(-0.1f - offset, -0.12f - (float) (game.score / ScreenMetrics.worldHeight) - 0.12f),
				0.45f, -0.1f, 0.17f - offset));
		BodyFactory.createSegmentedPlatform(game.view.getContext(), game, 0.69f - offset, -0.12f - (float) (game.score / ScreenMetrics.worldHeight), 0.75f, 0.0625f * 1.5f, 0f, game.level);
		BodyFactory.createPlatform(game.view.getContext(), game, 0.69f - offset, -0.06f - (float) (game.score / ScreenMetrics.worldHeight), 0.75f, 0.06f, 0, game.level);
		BodyFactory.createPlatform(game.view.getContext(), game, 0.66f - offset, -0.105f - (float) (game.score / ScreenMetrics.worldHeight), 0.07f, 0.055f, 2, game.level);
		if (right)
			game.pendingUpdates.add(BehaviorFactory.createHazard(game.view.getContext(), game, new Vec2(0.70f - offset, -0.12f - (float) (game.score / ScreenMetrics.worldHeight) - 0.12f),
				0.45f, 0.71f - offset, 0.9f));
	}

	/**
	 * Runs the side effects of entering the given stage, then stores the stage and restamps the
	 * timers under stateLock. In run(), stage 0 searches for a block to grab and stage 1 plays.
	 * Stage 2 shows the results, stage 3 the pause menu, stages 4 and 5 move the character from
	 * touchOrigin one way and then the other, and stage 6 walks the grab path.
	 */
	public void changeState(int state) {
		switch (state) {
			case 1:
				// Dropping the path stops updateGame's pointer walk until a new chain target
				// builds another one.
				if (game.pointer != null)
					game.pointer.points = null;
				game.character.getRotatedSprite().setSequence(LittleHappySequences.climbSequence, -1035);
				break;
			case 2:
				AnalyticsEvents.sendEvent(game.view.getContext(), 18, "", (int)game.score);
				AnalyticsEvents.sendEvent(game.view.getContext(), 19, "", game.blocksPlaced);
				break;
			case 3:
				// Remembers the stage being paused unless the game is already in stage 3, so a
				// repeated pause does not make the menu resume into itself.
				if (getGameState() != 3)
					setResumeState(getGameState());
				if (Persistence.getBoolean(4))
					SoundEffects.playSoundAtFullVolume(context, 2);
				((ActivityGLESLevel) context).pauseMusic();
				break;
			case 4:
				// With a zero mask, the character's first fixture collides with nothing, and a
				// kinematic body is not moved by gravity, so the drag handlers alone set its
				// position.
				Filter zeroFilter = new Filter();
				zeroFilter.maskBits = 0;
				game.character.getBody().getFixtureList().setFilterData(zeroFilter);
				game.character.getBody().setType(BodyType.KINEMATIC);
				touchOrigin = game.character.getBody().getTransform().position;
				break;
			case 5:
				if (Persistence.getBoolean(4))
					SoundEffects.playSoundVolume(game.view.getContext(), 32, 0.5f);
				game.character.getRotatedSprite().requestState(10);
				break;
			case 6:
				game.character.getBody().setType(BodyType.KINEMATIC);
				break;
			default:
				break;
		}
		// The timers are reset along with the stage, so each handler measures time from its own
		// start. Zeroing accumulatedTime also drops any slices banked before the change.
		synchronized(stateLock) {
			game.stage = state;
			actionStart = SystemClock.elapsedRealtime();
			lastMoveTime = SystemClock.elapsedRealtime();
			accumulatedTime = 0;
		}
	}

	/**
	 * Called by game.timeline, which has this object as its listener. Pending triggers that are
	 * not done get onStart, then overlays that are not done get react, each under SyncLock.lock.
	 */
	@Override
	public void onStateChanged(PhysicsManager source) {
		for (int i = 0; i < game.pendingUpdates.size(); i++) {
			synchronized (SyncLock.lock) {
				if (!((StageTrigger) game.pendingUpdates.get(i)).isDone())
					((StageTrigger) game.pendingUpdates.get(i)).onStart(context, game);
			}
		}

		for (int i = 0; i < game.overlays.size(); i++) {
			synchronized (SyncLock.lock) {
				if (!((StageEvent) game.overlays.get(i)).isDone())
					((StageEvent) game.overlays.get(i)).react(context, game);
			}
		}
	}

	/** Sets whether the game loop keeps running.
	 *
	 * @param running <code>false</code> to stop the loop.
	 */
	public void setRunning(boolean running) {
		synchronized(stateLock) {
			this.running = running;
		}
	}

	/**
	 * Stage 1 handler. It raises the score on a timer and moves the world bounds with it, promotes
	 * a block that left the playing area to held block, and spawns obstacles, ledges, clouds and
	 * bombs by score tier. It also retargets the block chain from time to time, walks the
	 * character along its path, and ends the run into stage 4 when the chain target becomes active
	 * or moves fast.
	 */
	public void updateGame() {
		// Once game.frameMs has passed since the last tick, the score grows by frameScale, and the
		// rate is picked from the new score: at 50 the step becomes 0.020, at 200 it becomes
		// 0.045. At 10 or below, and between 1000 and 1100 where no range matches, the previous
		// rate is kept.
		if (SystemClock.elapsedRealtime() - game.startTime > game.frameMs) {
			game.score += game.frameScale;
			if (game.score > 10 && game.score <= 30) {
				game.frameScale = 0.010f;
			}
			else
			if (game.score > 30 && game.score <= 100) {
				game.frameScale = 0.020f;
			}
			else
			if (game.score > 100 && game.score <= 150) {
				game.frameScale = 0.035f;
			}
			else
			if (game.score > 150 && game.score <= 300) {
				game.frameScale = 0.045f;
			}
			else
			if (game.score > 300 && game.score <= 400) {
				game.frameScale = 0.020f;
			}
			else
			if (game.score > 400 && game.score <= 700) {
				game.frameScale = 0.035f;
			}
			else
			if (game.score > 700 && game.score <= 1000) {
				game.frameScale = 0.055f;
			}
			else
			if (game.score > 1100 && game.score <= 1180) {
				game.frameScale = 0.020f;
			}
			else
			if (game.score > 1180 && game.score <= 1300) {
				game.frameScale = 0.035f;
			}
			else
			if (game.score > 1300 && game.score <= 1450) {
				game.frameScale = 0.050f;
			}
			else
			if (game.score > 1450 && game.score <= 1700) {
				game.frameScale = 0.060f;
			}
			else
			if (game.score > 1700) {
				// Above 1700 the score changes every tick, so its remainder by 100 differs from
				// the stored one and the rate is re-rolled on nearly every tick.
				if (lastSpeedLevel != game.score % 100.0) {
					lastSpeedLevel = (float) (game.score % 100.0);

					game.frameScale = speedSteps[(int) (Math.round(Math.random()) * (speedSteps.length - 1))];
				}
			}
			// Restarting the tick timer here keeps score ticks more than frameMs apart, however
			// often the loop runs.
			game.startTime = SystemClock.elapsedRealtime();
			// Both boxes move to lower y by the score: at score 20, the playing area runs from y =
			// -20 to worldHeight - 18.95.
			float outerBottom = (float) (-10.5 - game.score);
			float outerTop = (float) (ScreenMetrics.worldHeight + 4.5f - game.score);
			outerBounds = new AABB(new Vec2(16.0f, outerTop), new Vec2(-6.0f, outerBottom));
			float innerBottom = (float) -game.score;
			float innerTop = (float) (ScreenMetrics.worldHeight + 1.05f - game.score);
			innerBounds = new AABB(new Vec2(10.0f, innerTop), new Vec2(0, innerBottom));

			// Between scores 15 and 610, the renderer's vertical offset grows by 0.08 per score
			// tick; outside that range it stays where it is.
			if (game.score > 15 && game.score < 610) {
				game.verticalOffset += 0.08f;
				renderer.setVerticalOffset(game.verticalOffset);
			}
		}
		// Finds the first body, skipping RotatingSprites, whose first fixture has left innerBounds
		// and which is an untriggered SuperBlock that PhysicsManager reports pinned. That block
		// becomes game.primaryInput: the previous one has its colour reset, and the new one is
		// stopped, made kinematic and triggered, so the same block is not promoted twice. The
		// break allows one promotion per call.
		synchronized (SyncLock.lock) {
			Body body = game.timeline.getWorld().getBodyList();
			while (body != null) {
				if (body.getFixtureList() == null) {
					body = body.getNext();
					continue;
				}
				if (body.getFixtureList().getAABB() == null) {
					body = body.getNext();
					continue;
				}
				if (body.getUserData() != null) {
					if (body.getUserData() instanceof RotatingSprite) {
						body = body.getNext();
						continue;
					}
				}
				if (!innerBounds.contains(body.getFixtureList().getAABB())) {
					if (body.getUserData() instanceof SuperBlock) {
						SuperBlock tool =(SuperBlock) body.getUserData();
						if (!tool.isTriggered() && PhysicsManager.isPinned((PhysicsBody) body.getUserData())) {
							if (game.primaryInput != null) {
								game.primaryInput.getRenderer().setColor(1f, 1f, 1f);
							}
							game.primaryInput = (PhysicsBody) body.getUserData();
							game.primaryInput.getBody().setLinearVelocity(new Vec2(0f, 0f));
							game.primaryInput.getBody().setAngularVelocity(0f);
							game.primaryInput.getBody().setType(BodyType.KINEMATIC);
							if (debugDraw) {
								game.primaryInput.getRenderer().setColor(2f, 2f, 2f);
							}
							tool.trigger();
							break;
						}
					}
				}
				body = body.getNext();
			}
		}
		// A new obstacle tier starts every scaleDelta(15000) points once the score passes 7, and
		// the old lead and follow obstacles are marked done first. A roll in quarters picks the
		// lead: a bat spawner, a random spawn, a bone bat spawner or a periodic spin. Bat delays
		// fall between 1 and 3 s, and random spawn delays between 0.9 and 1.7 s.
		if (game.score > 7 && lastObstacleTier != Math.floor(game.score / game.scaleDelta(15000f))) {
			lastObstacleTier = Math.floor(game.score / game.scaleDelta(15000f));
			if (leadObstacle != null)
				leadObstacle.markDone();
			leadObstacle = null;
			if (followObstacle != null)
				followObstacle.markDone();
			followObstacle = null;

			if (game.score < 120) {
				double roll = Math.random();
				if (roll < 0.25) {
					leadObstacle = BehaviorFactory.createBatSpawner((long)((Math.random() * 2000.0) + 1000.0));
					game.pendingUpdates.add(leadObstacle);
				}
				else
				if (roll > 0.25 && roll < 0.5) {
					leadObstacle = BehaviorFactory.createRandomSpawn((long)((Math.random() * 800.0) + 900.0));
					game.pendingUpdates.add(leadObstacle);
				}
				else
				if (roll > 0.5 && roll < 0.75) {
					leadObstacle = BehaviorFactory.createBoneBatSpawner((long) ((Math.random() * 2000.0) + 1000.0));
					game.pendingUpdates.add(leadObstacle);
				}
				else {
					leadObstacle = BehaviorFactory.createPeriodicSpin(4000L, 1600L, 100L, 5);
					game.pendingUpdates.add(leadObstacle);
				}
			}
			else {
				double roll = Math.random();
				if (roll < 0.25) {
					leadObstacle = BehaviorFactory.createBatSpawner((long)((Math.random() * 2000.0) + 1000.0));
					game.pendingUpdates.add(leadObstacle);
				}
				else
				if (roll > 0.25 && roll < 0.5) {
					leadObstacle = BehaviorFactory.createRandomSpawn((long)((Math.random() * 800.0) + 900.0));
					game.pendingUpdates.add(leadObstacle);
				}
				else
				if (roll > 0.5 && roll < 0.75) {
					leadObstacle = BehaviorFactory.createBoneBatSpawner((long) ((Math.random() * 2000.0) + 1000.0));
					game.pendingUpdates.add(leadObstacle);
				}
				else {
					leadObstacle = BehaviorFactory.createPeriodicSpin(4000L, 1600L, 100L, 5);
					game.pendingUpdates.add(leadObstacle);
				}
				// From score 120, a second roll in fifths may add a follow obstacle. Bats are
				// added unless the lead is a BouncingObjectSpawner, and a random spawn only with a
				// bouncing, falling or spinning lead. Bone bats are added unless the lead is a
				// FallingObjectSpawner, a spin unless it is a PeriodicSpinBehavior, and in the top
				// fifth a bomb dropper with no condition.
				roll = Math.random();
				if (roll < 0.20) {
					if (!(leadObstacle instanceof BouncingObjectSpawner)) {
						followObstacle = BehaviorFactory.createBatSpawner((long) ((Math.random() * 2000.0) + 1000.0));
						game.pendingUpdates.add(followObstacle);
					}
				}
				else
				if (roll > 0.20 && roll < 0.40) {
					if (leadObstacle instanceof BouncingObjectSpawner || leadObstacle instanceof FallingObjectSpawner || leadObstacle instanceof PeriodicSpinBehavior) {
						followObstacle = BehaviorFactory.createRandomSpawn((long) ((Math.random() * 800.0) + 900.0));
						game.pendingUpdates.add(followObstacle);
					}
				}
				else
				if (roll > 0.40 && roll < 0.60) {
					if (!(leadObstacle instanceof FallingObjectSpawner)) {
						followObstacle = BehaviorFactory.createBoneBatSpawner((long) ((Math.random() * 2000.0) + 1000.0));
						game.pendingUpdates.add(followObstacle);
					}
				}
				else
				if (roll > 0.60 && roll < 0.80) {
					if (!(leadObstacle instanceof PeriodicSpinBehavior)) {
						followObstacle = BehaviorFactory.createPeriodicSpin(4000L, 1600L, 100L, 5);
						game.pendingUpdates.add(followObstacle);
					}
				}
				else
				if (roll > 0.80 && roll < 1.01) {
					followObstacle = BehaviorFactory.createBombDropper((long) ((Math.random() * 2000.0) + 1000.0));
					game.pendingUpdates.add(followObstacle);
				}
			}

		}

		// Every 15 points past 15, a new piece of level is spawned. Below 50 it is a ledge pair
		// without hazards or a platform pair, at even odds. From 50 to 120 it is a platform pair
		// at 25% odds, or else ledges. From 120 on it is always ledges with independent hazards,
		// plus at 25% odds a platform pair shifted by 0.5; ledge offsets are random within ±0.05.
		if (game.score > 15 && lastSpawnTier != Math.floor(game.score / 15.0)) {
			lastSpawnTier = Math.floor(game.score / 15.0);
			if (game.score < 50) {
				if (Math.random() < 0.5f){
					spawnLedges((float)((Math.random() - 0.5) * 0.1),
						false, false);
				}
				else {
					spawnPlatforms(0f);
				}
			}
			else if (game.score >= 50 && game.score < 120) {
				if (Math.random() < 0.25f)
					spawnPlatforms(0f);
				else {
					// When both rolls come up true, one is cleared at random, so at most one
					// hazard is added in this score range.
					boolean left = Math.random() > 0.5f;
					boolean right = Math.random() > 0.5f;
					if (right && left) {
						if (Math.random() > 0.5f)
							right = false;
						else
							left = false;
					}
					spawnLedges((float)((Math.random() - 0.5) * 0.1),
						right, left);
				}
			}
			else {
				if (Math.random() > 0.75f) {
					spawnPlatforms(0.5f);
				}

				spawnLedges((float)((Math.random() - 0.5) * 0.1),
					Math.random() > 0.5f,
					Math.random() > 0.5f);
			}
		}

		// A cloud effect is added once per 45 points after 80. lastCloudTier starts at 0, but the
		// score guard keeps the first tier from being skipped.
		if (game.score > 80 && lastCloudTier != Math.floor(game.score / 45.0)) {
			lastCloudTier = Math.floor(game.score / 45.0);
			spawnCloud();
		}
		// After 150, each 40-point tier has a 20% chance to add two bomb spawners, each dropping
		// about once a second ±0.2 s, at x 1.5 and 8.5.
		if (game.score > 150 && lastBombSpawnerTier != Math.floor(game.score / 40.0)) {
			lastBombSpawnerTier = Math.floor(game.score / 40.0);
			if (Math.random() > 0.8f){
				game.pendingUpdates.add(BehaviorFactory.createBombSpawner((long)(1000.0 + ((Math.random() - 0.5) * 400.0)), 1.5f));
				game.pendingUpdates.add(BehaviorFactory.createBombSpawner((long)(1000.0 + ((Math.random() - 0.5) * 400.0)), 8.5f));
			}
		}
		// About every 300 calls, the block chain is re-evaluated from secondaryInput while it is
		// not yet active, and from primaryInput otherwise. If arrangeChain returns a different
		// block, a new path is built from the source to it, or to its parent when that parent is
		// not the source. The block then becomes secondaryInput, and the walk restarts at the
		// path's first point.
		if (updateTicks > 300) {
			updateTicks = 0;
			PhysicsBody source = null;
			if (game.secondaryInput != null && !game.secondaryInput.isActive())
				source = game.secondaryInput;
			else
				source = game.primaryInput;
			Stackable next = PhysicsManager.arrangeChain(game, source, debugDraw);
			if (debugDraw) {
				source.getRenderer().setColor((float)Math.random(), (float)Math.random(), (float)Math.random());
			}
			if (game.secondaryInput != null) {
				if (debugDraw) {
					game.secondaryInput.getRenderer().setColor(1.1f, 0.3f, 0.3f);
				}
			}
			if (next != source) {
				int progress = 0;
				if (game.pointer != null && game.pointer.points != null) {
					if (!game.pointer.points.isEmpty())
						progress = game.pointer.points.indexOf(game.pointer.position);
				}
				if (next.getParent() != null && next.getParent() != source) {
					game.pointer.points = game.timeline.buildPath(source, next.getParent());
				}
				else {
					game.pointer.points = game.timeline.buildPath(source, next);
				}
				game.secondaryInput = (PhysicsBody) next;
				if (debugDraw) {
					game.secondaryInput.getRenderer().setColor(1.1f, 0.3f, 0.3f);
				}
				if (progress >= game.pointer.points.size())
					progress = game.pointer.points.size() - 1;
				if (progress < 0)
					progress = 0;
				if (game.pointer.points != null && !game.pointer.points.isEmpty()) {
					game.pointer.position = (Vec2) game.pointer.points.get(0);
				}
				placed = false;
			}
		}
		else {
			updateTicks++;
		}
		// The pointer walk moves one point per pass once more than 5 ms have passed. The slope
		// toward the point five ahead, or toward the last point, picks the animation: within ±0.1
		// the character jumps, otherwise it climbs. The sequence is reset only when that mode
		// flips, and the tiny term in the denominator keeps a vertical step from dividing by zero.
		if (game.pointer != null && game.pointer.points != null &&
				SystemClock.elapsedRealtime() - game.pointer.timestamp > 5) {
			int size = game.pointer.points.size();
			int at = game.pointer.points.indexOf(game.pointer.position);
			if (at < size - 1) {
				game.pointer.position = (Vec2) game.pointer.points.get(at + 1);
				Vec2 next = null;

				if (at + 5 >= size)
					next = (Vec2) game.pointer.points.get(size - 1);
				else
					next = (Vec2) game.pointer.points.get(at + 5);

				float slope = (game.pointer.position.y - next.y) / ((game.pointer.position.x - next.x) + 0.0000000001f);

				if (Math.abs(slope) <= 0.1f) {
					if (game.pointer.dragging)
						game.character.getRotatedSprite().setSequence(LittleHappySequences.jumpSequence, -1035);
					game.pointer.dragging = false;
					// Both branches centre the character on the path point by subtracting half of
					// its scaled width and height.
					game.character.setPosition(game.pointer.position.x - (game.character.getScaledBounds(ScreenMetrics.pixelsPerUnit).width() *
						0.5f), game.pointer.position.y - (game.character.getScaledBounds(ScreenMetrics.pixelsPerUnit).height() * 0.5f));
				}
				else {
					if (!game.pointer.dragging)
						game.character.getRotatedSprite().setSequence(LittleHappySequences.climbSequence, -1035);
					game.pointer.dragging = true;
					game.character.setPosition(game.pointer.position.x - (game.character.getScaledBounds(ScreenMetrics.pixelsPerUnit).width() *
						0.5f), game.pointer.position.y - (game.character.getScaledBounds(ScreenMetrics.pixelsPerUnit).height() * 0.5f));
				}
				game.pointer.timestamp = SystemClock.elapsedRealtime();
			}
		}
		// The run ends by going to stage 4 when the chain target is active, or when, as a
		// SuperBlock older than 800 ms, it moves faster than 2.3. The score is first rounded to
		// one decimal, so 123.46 becomes 123.5.
		if (game.secondaryInput != null && game.secondaryInput.isActive()) {
			game.score = Math.round(10.0 * game.score) / 10.0;
			changeState(4);
		}
		else
		if (game.secondaryInput != null && ((SuperBlock)game.secondaryInput).isAgedPast(800L)
				&& game.secondaryInput.getBody().getLinearVelocity().length() > 2.3f) {
			game.score = Math.round(10.0 * game.score) / 10.0;
			changeState(4);
		}
	}

	public void setResumeState(int resumeState) {
		this.resumeState = resumeState;
	}

	/**
	 * Called during the world step for each newly touching pair. Fixtures tagged NO_COLLIDE or
	 * INERT have the contact disabled; INERT also skips all game logic, while NO_COLLIDE still
	 * falls through to it. The game logic covers impact sounds for blocks, pieces meeting a
	 * NumberBorder, and pieces meeting a BasicSprite bumper.
	 */
	@Override
	public void beginContact(Contact contact) {
		synchronized (SyncLock.lock) {
			// Every body's user data must be a PhysicsBody and every fixture's user data a
			// non-null Integer, or these casts and comparisons fail.
			PhysicsBody blockA = ((PhysicsBody)contact.getFixtureA().getBody().getUserData()), blockB = ((PhysicsBody)contact.getFixtureB().getBody().getUserData());

			if ((Integer)contact.getFixtureA().getUserData() == FixtureKind.NO_COLLIDE) {
				contact.setEnabled(false);
			}
			if ((Integer)contact.getFixtureB().getUserData() == FixtureKind.NO_COLLIDE) {
				contact.setEnabled(false);
			}
			if ((Integer)contact.getFixtureA().getUserData() == FixtureKind.INERT) {
				contact.setEnabled(false);
			}
			else
			if ((Integer)contact.getFixtureB().getUserData() == FixtureKind.INERT) {
				contact.setEnabled(false);
			}
			else {
				// A SuperBlock striking one of the listed solid types plays an impact sound once
				// its squared speed passes 0.15. The volume is that squared speed capped at 1, so
				// a speed of 0.5 plays at 0.25.
				if (blockA instanceof SuperBlock || blockB instanceof SuperBlock) {
					SuperBlock temp = null;
					PhysicsBody base = null;
					if (blockA instanceof SuperBlock) {
						temp = (SuperBlock)blockA;
						base = blockB;
					}
					else {
						temp = (SuperBlock)blockB;
						base = blockA;
					}

					if ((base instanceof StoneColumn ||
						base instanceof SegmentedPlatform ||
						base instanceof FanPlatform ||
						base instanceof FlippableActor ||
						base instanceof PlainBody ||
						base instanceof PlainBlock2)) {
						if (temp.getBody().getLinearVelocity().lengthSquared() > 0.15f) {
							if (Persistence.getBoolean(4)) {
								float volume = temp.getBody().getLinearVelocity().lengthSquared();
								if (volume > 1.0f) volume = 1.0f;
								SoundEffects.playSoundVolume(context, 5, volume);
							}
						}
					}
				}

				// The NumberBorder rules run only when neither side is a BasicSprite; otherwise
				// the bumper branch below runs instead.
				if (!(blockA instanceof BasicSprite) && !(blockB instanceof BasicSprite)) {
					if (blockA instanceof NumberBorder || blockB instanceof NumberBorder) {
						NumberBorder edge = null;
						PhysicsBody base = null;
						if (blockA instanceof NumberBorder) {
							edge = (NumberBorder)blockA;
							base = blockB;
						}
						else {
							edge = (NumberBorder)blockB;
							base = blockA;
						}
						// A SuperBlock other than PlainBlock2 that touches the border is only
						// queued, since bodies cannot be destroyed during the step. A particle
						// burst at its centre (x / 10, y / worldHeight) and two fade layers
						// lasting 0.7 to 1.7 s mark its place, and the contact is disabled so the
						// block does not bounce.
						if (base instanceof SuperBlock) {
							if (!(base instanceof PlainBlock2)) {
								SuperBlock tool = (SuperBlock) base;
								game.blocksToRemove.add(tool);
								game.pendingUpdates.add(BehaviorFactory.createParticleBurst(5, new Vec2((tool.getCenter().x / 10f), tool.getCenter().y / ScreenMetrics.worldHeight), 0.6f, R.drawable.blocksandother_final_atlas_xml, 1, 2, 5000L));
								for (int i = 0; i < 2; i++) {
									game.effectLayers.add(new FadeLayer(EngineUtils.scaleRect(tool.getScaledBounds(ScreenMetrics.pixelsPerUnit),
										0.55f, false),
										Dimensions.screenHeightRef, context.getResources(), R.drawable.blocksandother_final_atlas_xml, 10, (long) ((Math.random() * 1000.0) + 700.0), true, 1));
								}
								contact.setEnabled(false);
							}
						}
						else if (base instanceof FlameSprite) {
							((FlameSprite)base).markEnded();
							contact.setEnabled(false);
						}
						else if (base instanceof RotatingSprite) {
							// A RotatingSprite reaching the border ends the run: game.endCause is
							// set and the stage moves to 4.
							game.endCause = 2;
							game.character.getRotatedSprite().requestState(30001);
							changeState(4);
						}
					}
				}
				else {
					// The other body is thrown diagonally away from the bumper at its own speed,
					// with speeds under 4 raised to 3. Since sin(pi/2) is 1, mag equals speed: at
					// speed 2 the body leaves at (±3, -3), and at speed 5 at (±5, -5) with a spin
					// of 3. The volume is speed / 8 capped at 1, and one of two sounds is picked
					// at 67/33 odds.
					BasicSprite bumper = null;
					PhysicsBody base = null;
					if (blockA instanceof BasicSprite) {
						bumper = (BasicSprite)blockA;
						base = blockB;
					}
					else {
						bumper = (BasicSprite)blockB;
						base = blockA;
					}
					Body temp = base.getBody();
					float speed = FloatMath.sqrt(temp.getLinearVelocity().x * temp.getLinearVelocity().x + temp.getLinearVelocity().y * temp.getLinearVelocity().y);
					if (speed < 4f)
						speed = 3f;
					float mag = FloatMath.sin((float)(Math.PI * 0.5f)) * speed;
					if (temp.getPosition().x < bumper.getBody().getPosition().x)
						temp.setLinearVelocity(new Vec2(-mag, -mag));
					else
						temp.setLinearVelocity(new Vec2(mag, -mag));
					if (mag > 4.0f) {
						temp.setAngularVelocity(3f);
					}
					if (Persistence.getBoolean(4)) {
						float volume = (speed) / 8.0f;
						if (volume > 1.0f)
							volume = 1.0f;
						if (Math.random() < 0.67f)
							SoundEffects.playSoundVolume(context, 15, volume);
						else
							SoundEffects.playSoundVolume(context, 16, volume);
					}
					// The bumper gets a scale pulse by way of game.pendingUpdates.
					game.pendingUpdates.add(new ScalePulseAction(this, bumper));
				}
			}
		}
	}

	/**
	 * Queues a rect effect as wide as the spawn area and between 0.072 and 0.312 of its height.
	 * Its y is random between 0 and -spawnHeight, then shifted by -score × pixelsPerUnit to follow
	 * the scroll.
	 */
	public void spawnCloud() {
		RectF temp = new RectF(0, 0, ScreenMetrics.spawnWidth, (float)(Math.random() + 0.3f) * 0.24f * ScreenMetrics.spawnHeight);
		temp.offsetTo(0, (float) (-(Math.random() * ScreenMetrics.spawnHeight) - (game.score * ScreenMetrics.pixelsPerUnit)));
		game.pendingUpdates.add(BehaviorFactory.createRectEffect(temp));
	}

	/**
	 * In state 0, finds the first SuperBlock touching the ground. A horizontal path is built
	 * from the character to that block at 15% of the character's height above its centre, the
	 * block becomes the held block, and the game moves to state 6.
	 */
	public void findGrabTarget() {
		// Only bodies touching game.ground right now are searched, and the first SuperBlock found
		// wins. With none found, the stage stays at 0 and the search repeats on the next pass.
		ContactEdge edge = game.ground.getBody().getContactList();
		while (edge != null) {
			if (edge.other.getUserData() instanceof SuperBlock) {
				game.character.getRotatedSprite().setSequence(LittleHappySequences.jumpSequence, -1035);
				float top = game.character.getScaledCenter(ScreenMetrics.pixelsPerUnit).y +
					0.15f * game.character.getScaledBounds(ScreenMetrics.pixelsPerUnit).height();
				game.pointer = new TouchTracker();
				game.pointer.points.addAll(EngineUtils.interpolate(
					new Vec2(game.character.getScaledCenter(ScreenMetrics.pixelsPerUnit).x, top),
					new Vec2(edge.other.getWorldCenter().x * ScreenMetrics.pixelsPerUnit, top),
					Settings.scaleFactor));
				game.pointer.position = (Vec2) game.pointer.points.get(0);
				game.primaryInput = (PhysicsBody) edge.other.getUserData();
				((SuperBlock) game.primaryInput).trigger();
				changeState(6);
				break;
			}
			edge = edge.next;
		}
	}

	/**
	 * Stage 6 handler. It walks the grab path built by findGrabTarget with the same slope rule as
	 * updateGame's walk, but moves only every 20 ms and only after the character's current
	 * animation state has finished. After the last point it switches to stage 1.
	 */
	public void moveDrag() {
		if (SystemClock.elapsedRealtime() - game.pointer.timestamp > 20 &&
				game.character.getRotatedSprite().isCurrentStateDone()) {
			final int size = game.pointer.points.size();
			int at = game.pointer.points.indexOf(game.pointer.position);
			if (at < size - 1) {
				game.pointer.position = (Vec2) game.pointer.points.get(at + 1);
				Vec2 next = null;

				if (at + 5 >= size)
					next = (Vec2) game.pointer.points.get(size - 1);
				else
					next = (Vec2) game.pointer.points.get(at + 5);

				final float slope = (game.pointer.position.y - next.y) / ((game.pointer.position.x - next.x) + 0.0000000001f);

				if (Math.abs(slope) <= 0.1f) {
					if (game.pointer.dragging)
						game.character.getRotatedSprite().setSequence(LittleHappySequences.jumpSequence, -1035);
					game.pointer.dragging = false;
					game.character.setPosition(game.pointer.position.x - (game.character.getScaledBounds(ScreenMetrics.pixelsPerUnit).width() *
						0.5f), game.pointer.position.y - (game.character.getScaledBounds(ScreenMetrics.pixelsPerUnit).height() * 0.5f));
				}
				else {
					if (!game.pointer.dragging)
						game.character.getRotatedSprite().setSequence(LittleHappySequences.climbSequence, -1035);
					game.pointer.dragging = true;
					game.character.setPosition(game.pointer.position.x - (game.character.getScaledBounds(ScreenMetrics.pixelsPerUnit).width() *
						0.5f), game.pointer.position.y - (game.character.getScaledBounds(ScreenMetrics.pixelsPerUnit).height() * 0.5f));
				}
				game.pointer.timestamp = SystemClock.elapsedRealtime();
			}
			else {
				changeState(1);
			}
		}
	}

	@Override
	public void endContact(Contact contact) {}

	/**
	 * Builds the result panel once per game; later calls find it non-null and do nothing. It asks
	 * the UI thread to show the banner and places every element relative to resultRect. The close,
	 * share and replay rects saved at the end are what onSingleTapUp tests in stage 2.
	 */
	public void buildResultScreen() {
		if (resultPanel == null) {
			resultPanel = new GroupLayer();

			EngineUtils.addBorderSprites(resultPanel, resultRect, context);

			((Activity) game.view.getContext()).runOnUiThread(new ShowBannerRunnable(this));

			RectF letterSlot = new RectF(0, 0, resultRect.width() * 0.12f,
				resultRect.width() * 0.24f);
			int letterIndex = 40;

			// Eight title tiles, each 12% of the panel width, sit edge to edge and cover 96% of
			// it; the i × 0.0f term adds nothing. They are lifted by 57% of a tile height over the
			// top edge. The first four carry WobbleRightAction and the last four WobbleLeftAction.
			for (int i = 1; i < 9; i++) {
				letterSlot.offsetTo(resultRect.left + i * 0.0f * resultRect.width() +
					(i - 1) * letterSlot.width(), resultRect.top - (0.57f * letterSlot.height()));

				if (i == 1) {
					letterIndex = 40;
				}
				else
				if (i == 2) {
					letterIndex = 41;
				}
				else
				if (i == 3) {
					letterIndex = 42;
				}
				else
				if (i == 4) {
					letterIndex = 43;
				}
				else
				if (i == 5) {
					letterIndex = 70;
				}
				else
				if (i == 6) {
					letterIndex = 71;
				}
				else
				if (i == 7) {
					letterIndex = 43;
				}
				else
				if (i == 8) {
					letterIndex = 44;
				}

				if (i <= 4)
					resultPanel.addLayer(new LayerHolder(new GlowLayer(letterSlot, Dimensions.maxWidth,
						context.getResources(), R.drawable.numbers_in_progress_xml, letterIndex, 0,
						-10000f, 10000f, 1f), new WobbleRightAction(this)));
				else
					resultPanel.addLayer(new LayerHolder(new GlowLayer(letterSlot, Dimensions.maxWidth,
						context.getResources(), R.drawable.numbers_in_progress_xml, letterIndex, 0,
						-10000f, 10000f, 1f), new WobbleLeftAction(this)));
			}

			// The block count row is a square icon 15% of the panel height, followed by one tile
			// per digit of game.blocksPlaced, starting just right of the icon.
			RectF meterSlot = new RectF(0, 0, resultRect.height() * 0.15f,
				resultRect.height() * 0.15f);
			RectF numberSlot = new RectF(0, 0, 0.052875f * resultRect.height(), 0.075f * resultRect.height());

			meterSlot.offsetTo(resultRect.left + resultRect.width() * 0.15f,
				resultRect.top + (resultRect.height() * 0.52f) + (1.3f * meterSlot.height()));
			numberSlot.offsetTo(meterSlot.left + (1.15f * meterSlot.width()),
				meterSlot.top + 0.0375f * resultRect.height());

			resultPanel.addLayer(new GlowLayer(meterSlot, Dimensions.maxWidth,
				context.getResources(), R.drawable.numbers_in_progress_xml, 45, 0,
				-10000f, 10000f, 1f));

			// Each digit uses atlas index digit + 1, as the HUD digits do. Each tile after the
			// first moves one tile width right, so 123 takes three adjacent tiles.
			int[] numbers = EngineUtils.toDigitArray(game.blocksPlaced);
			for (int i = 0; i < numbers.length; i++) {
				if (i > 0)
					numberSlot.offset(numberSlot.width(), 0);
				resultPanel.addLayer(new GlowLayer(numberSlot, Dimensions.maxWidth,
					context.getResources(), R.drawable.numbers_in_progress_xml, numbers[i] +
					1, 0, -10000f, 10000f, 1f));
			}

			// The icon rect is moved past the digits and then used only to give the score badge
			// its vertical centre.
			meterSlot.offsetTo(numberSlot.right + numberSlot.width(), meterSlot.top);
			RectF scoreSlot = new RectF(0, 0, 0.35f * resultRect.width(), 0.147f * resultRect.width());

			scoreSlot.offsetTo(resultRect.right - 1.5f * scoreSlot.width(),
				meterSlot.centerY() - (scoreSlot.height() * 0.5f));

			Layer temp = resultPanel.addLayer(new GlowLayer(scoreSlot, Dimensions.maxWidth,
				context.getResources(), R.drawable.numbers_in_progress_xml, 72, 0,
				-10000f, 10000f, 1f));
			temp.setColor(0.7f, 2.1f, 2.1f);
			temp.setAlpha(0.22f);
			resultPanel.addLayer(temp);
			// A score above the stored best replaces it and is saved at once. The extra badge copy
			// carries a DelayedSoundAction that holds the first badge layer.
			if (game.score > Persistence.getDouble(8)) {
				Persistence.setDouble(8, game.score);
				Persistence.saveData(game.view.getContext(), 14);
				resultPanel.addLayer(new LayerHolder(new GlowLayer(scoreSlot, Dimensions.maxWidth,
					context.getResources(), R.drawable.numbers_in_progress_xml, 72, 0,
					-10000f, 10000f, 1f), new DelayedSoundAction(this, temp)));
			}

			RectF medalSlot = new RectF(0, 0, 0.5f * resultRect.width(), 0.5f * resultRect.width());

			medalSlot.offsetTo(resultRect.left + 0.25f * resultRect.width(),
				resultRect.top + (0.14f * resultRect.height()));
			resultPanel.addLayer(new LayerHolder(new GlowLayer(medalSlot, Dimensions.maxWidth,
				context.getResources(), R.drawable.numbers_in_progress_xml, 73, 0,
				-10000f, 10000f, 1f), new ShortDelaySoundAction(this)));

			resultPanel.addLayer(new LayerHolder(new GroupLayer(),
					new ProgressNumbersAction(this)));

			// The three bars are centred on their own origin before setOffset positions them.
			// Their rotations are pi/2 and pi/2 ± 0.2356 (3pi/40, about 13.5 degrees), so the
			// middle bar stands upright and the outer two lean by equal amounts. addLayerFirst
			// puts them ahead of the other layers in the group.
			RectF barSlot = new RectF(0, 0, 1.7f * meterSlot.width(),
				0.15f * meterSlot.width());

			barSlot.offset(-0.5f * barSlot.width(), -0.5f * barSlot.height());
			Layer longSlash = new GlowLayer(barSlot, Dimensions.maxWidth,
				context.getResources(), R.drawable.numbers_in_progress_xml, 67, 1,
				-10000f, 10000f, 1f);
			longSlash.setRotation(1.8064158f);
			longSlash.setOffset(resultRect.left + 0.18f * resultRect.width(),
					resultRect.bottom - 0.07f * resultRect.height());
			resultPanel.addLayerFirst(longSlash);

			// Each button tile is 1.6 icon widths, grown by 10% on each side, and the first is
			// centred at 13% of the panel width with its top on the panel's bottom edge. Each
			// later button sits 35% of the panel width further right.
			RectF buttonSlot = new RectF(0, 0, 1.6f * meterSlot.width(),
				meterSlot.height() * 1.6f);
			buttonSlot.inset(-0.1f * buttonSlot.width(), -0.1f * buttonSlot.height());
			buttonSlot.offsetTo(resultRect.left +
				0.13f * resultRect.width() - 0.5f * buttonSlot.width(),
				resultRect.bottom);
			resultPanel.addLayer(new LayerHolder(new GlowLayer(buttonSlot, Dimensions.maxWidth,
				context.getResources(), R.drawable.numbers_in_progress_xml, 49, 0,
				-10000f, 10000f, 1f), new SlideUpAction(this, buttonSlot)));
			// A copy is kept because buttonSlot is moved on for the next button; the stored rect
			// stays where this button was placed.
			closeRect = new RectF(buttonSlot);

			longSlash = new GlowLayer(barSlot, Dimensions.maxWidth,
				context.getResources(), R.drawable.numbers_in_progress_xml, 67, 1,
				-10000f, 10000f, 1f);
			longSlash.setRotation(1.5707964f);
			longSlash.setOffset(resultRect.left + 0.17f *
				resultRect.width() + 0.3f *
				resultRect.width(),
				resultRect.bottom - 0.07f * resultRect.height());
			resultPanel.addLayerFirst(longSlash);

			buttonSlot.offset(0.35f * resultRect.width(), 0);
			resultPanel.addLayer(new LayerHolder(new GlowLayer(buttonSlot, Dimensions.maxWidth,
				context.getResources(), R.drawable.numbers_in_progress_xml, 50, 0,
				-10000f, 10000f, 1f), new SlideUpBounceAction(this, buttonSlot)));
			shareRect = new RectF(buttonSlot);

			longSlash = new GlowLayer(barSlot, Dimensions.maxWidth,
				context.getResources(), R.drawable.numbers_in_progress_xml, 67, 1,
				-10000f, 10000f, 1f);
			longSlash.setRotation(1.335177f);
			longSlash.setOffset(resultRect.left + 0.17f *
				resultRect.width() + 0.6f *
				resultRect.width(), resultRect.bottom - 0.07f * resultRect.height());
			resultPanel.addLayerFirst(longSlash);

			buttonSlot.offset(0.35f * resultRect.width(), 0);
			resultPanel.addLayer(new LayerHolder(new GlowLayer(buttonSlot, Dimensions.maxWidth,
				context.getResources(), R.drawable.numbers_in_progress_xml, 48, 0,
				-10000f, 10000f, 1f), new SlideUpSettleAction(this, buttonSlot)));
			replayRect = new RectF(buttonSlot);
		}
	}

	/**
	 * Builds the pause menu once. It has three rows, each 25% of panelRect's height with 3% gaps,
	 * each with a label layer (atlas indices 37 to 39) and a line layer; the first two lines tilt
	 * by ±0.15. The border frame is panelRect moved in by 23% on the left and out by 2% on the
	 * right. onSingleTapUp maps taps to bands at 30% and 66% of the panel height, not to these row
	 * rects.
	 */
	public void buildMenuScreen() {
		if (menuPanel == null) {
			menuPanel = new GroupLayer();
			RectF panel = new RectF(panelRect);
			panel.left += 0.23f * panel.width();
			panel.right += 0.02f * panelRect.width();

			EngineUtils.addBorderSprites(menuPanel, panel, context);
			float sectionHeight = 0.25f * panelRect.height();
			float textLength = 2.695f * sectionHeight;
			RectF titleSlot = new RectF(-0.1f * panelRect.width(),
				panelRect.height() * 0.03f + 0.5f * sectionHeight,
				panelRect.left + 0.15f * panelRect.width(),
				2.0f * 0.03f * panelRect.height() + 0.5f * sectionHeight);
			titleSlot.offset(0, panelRect.top + 0.06f * panelRect.height());

			Layer tapLine = new GlowLayer(titleSlot, Dimensions.maxWidth,
					context.getResources(), R.drawable.numbers_in_progress_xml, 67,
					1, -10000f, 10000f, 1f);
			tapLine.setRotation(0.15f);
			tapLine.setOffset(0.2f * panelRect.width(), -0.06f * panelRect.width());
			menuPanel.addLayer(tapLine);

			RectF renderSlot = new RectF(0.12f * panelRect.width(),
				panelRect.height() * 0.03f,
				0.10f * panelRect.width() + textLength,
				panelRect.height() * 0.03f + sectionHeight);

			renderSlot.offset(panelRect.left,
					panelRect.top + 0.06f * panelRect.height());

			menuPanel.addLayer(new GlowLayer(renderSlot, Dimensions.maxWidth,
					context.getResources(), R.drawable.numbers_in_progress_xml, 37,
					1, -10000f, 10000f, 1f));

			titleSlot.offset(0, panelRect.height() * 0.03f + sectionHeight);
			tapLine = new GlowLayer(titleSlot, Dimensions.maxWidth,
					context.getResources(), R.drawable.numbers_in_progress_xml, 67,
					1, -10000f, 10000f, 1f);
			tapLine.setRotation(-0.15f);
			tapLine.setOffset(-0.13f * panelRect.width(), 0.06f * panelRect.width());
			menuPanel.addLayer(tapLine);

			renderSlot = new RectF(0.12f * panelRect.width(),
				2.0f * 0.03f * panelRect.height() + sectionHeight,
				0.10f * panelRect.width() + textLength,
				2.0f * (panelRect.height() * 0.03f + sectionHeight));

			renderSlot.offset(panelRect.left,
					panelRect.top + 0.06f * panelRect.height());

			menuPanel.addLayer(new GlowLayer(renderSlot, Dimensions.maxWidth,
					context.getResources(), R.drawable.numbers_in_progress_xml, 38,
					1, -10000f, 10000f, 1f));

			titleSlot.offset(0, panelRect.height() * 0.03f + sectionHeight);

			menuPanel.addLayer(new GlowLayer(titleSlot, Dimensions.maxWidth,
					context.getResources(), R.drawable.numbers_in_progress_xml, 67,
					1, -10000f, 10000f, 1f));

			renderSlot = new RectF(0.12f * panelRect.width(),
				3.0f * 0.03f * panelRect.height() + 2.0f * sectionHeight,
				0.10f * panelRect.width() + textLength,
				3.0f * (panelRect.height() * 0.03f + sectionHeight));

			renderSlot.offset(panelRect.left,
					panelRect.top + 0.06f * panelRect.height());

			menuPanel.addLayer(new GlowLayer(renderSlot, Dimensions.maxWidth,
					context.getResources(), R.drawable.numbers_in_progress_xml, 39,
					1, -10000f, 10000f, 1f));
		}
	}

	/**
	 * Stage 4 handler. For 350 ms after the stage starts, every 50 ms it places the character
	 * dragStep × 0.5% of the screen height toward lower y from touchOrigin, which comes to about
	 * seven moves. It then moves to stage 5 with dragStep back at 1.
	 */
	public void dragBackward() {
		if (SystemClock.elapsedRealtime() - actionStart > 350) {
			changeState(5);
			dragStep = 1;
		}
		else
		if (SystemClock.elapsedRealtime() - lastMoveTime > 50) {
			game.character.setPosition(
				touchOrigin.x * ScreenMetrics.pixelsPerUnit,
				touchOrigin.y * ScreenMetrics.pixelsPerUnit - dragStep * 0.005f * ScreenMetrics.screenHeight);
			lastMoveTime = SystemClock.elapsedRealtime();
			dragStep++;
		}
	}

	/**
	 * Stage 5 handler. Every 50 ms it places the character dragStep × 0.5% of the screen height
	 * toward higher y from touchOrigin, a steady 10% of the screen height per second. It keeps
	 * going until at least 1.5 s have passed and the body's y exceeds 0.9 × worldHeight, then
	 * starts stage 2.
	 */
	public void dragForward() {
		if (SystemClock.elapsedRealtime() - actionStart > 1500 && game.character.getBody().getPosition().y > 0.9f * ScreenMetrics.worldHeight) {
			changeState(2);
		}
		else
		if (SystemClock.elapsedRealtime() - lastMoveTime > 50) {
			game.character.setPosition(
				touchOrigin.x * ScreenMetrics.pixelsPerUnit,
				touchOrigin.y * ScreenMetrics.pixelsPerUnit + dragStep * 0.005f * ScreenMetrics.screenHeight);
			lastMoveTime = SystemClock.elapsedRealtime();
			dragStep++;
		}
	}

	public int getResumeState() { return resumeState; }

	/**
	 * Read under stateLock, the same lock changeState stores the stage with.
	 */
	public int getGameState() {
		synchronized(stateLock) {
			return game.stage;
		}
	}

	/** <code>false</code> if the loop has been stopped, <code>true</code> if it is running.
	 *
	 * @return the current loop mode.
	 */
	public boolean isRunning() {
		synchronized(stateLock) {
			return running;
		}
	}

	/**
	 * onSingleTapUp calls this when the pause menu resumes play. Restarting lastStepTime keeps the
	 * paused time from being added to the bank on the next step.
	 */
	public void resetTimers() {
		synchronized (SyncLock.lock) {
			accumulatedTime = 0;
			lastStepTime = SystemClock.elapsedRealtime();
		}
	}

	/**
	 * Android views may only be changed on the UI thread, so hiding the banner is posted there.
	 */
	public void hideBanner() {
		((Activity)game.view.getContext()).runOnUiThread(new HideBannerRunnable(this));
	}

	/**
	 * Of the gesture callbacks, only onSingleTapUp acts; these others report the event as
	 * unhandled.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {}

	/**
	 * Handles every tap while game.active and always returns true. In stages 0, 1 and 6, a tap on
	 * touchArea pauses the game; any other tap goes first to MarkerBar triggers and then to a new
	 * brick of the current class. In stage 3 the tap is matched against the pause menu and in
	 * stage 2 against the result buttons; stages 4 and 5 ignore taps.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (game.active) {
			if (game.stage != 1 && game.stage != 0 && game.stage != 6) {
				if (game.stage == 3) {
					// Touch positions are in view coordinates, so the renderer's scroll position
					// is added before testing the panel rects.
					float scrollX = e.getX() + renderer.getScrollPosition().x;
					float scrollY = e.getY() + renderer.getScrollPosition().y;
					if (panelRect.contains(scrollX, scrollY)) {
						// The top 30% band resumes the music and posts RefreshRunnable, then
						// returns before the stage is restored here.
						if (scrollY < panelRect.top + panelRect.height() * 0.3f) {
							if (Persistence.getBoolean(4))
								SoundEffects.playSoundAtFullVolume(context, 3);
							((ActivityGLESLevel) context).resumeMusic();
							AnalyticsEvents.sendEvent(game.view.getContext(), 40, "", (int)game.score);
							game.view.post(new RefreshRunnable(this));
							return true;
						}
						// The middle band, from 30% to 66%, stops the loop and finishes the
						// activity.
						if (scrollY > panelRect.top + panelRect.height() * 0.3f && scrollY < panelRect.top + panelRect.height() * 0.66f) {
							if (Persistence.getBoolean(4))
								SoundEffects.playSoundAtFullVolume(context, 3);
							AnalyticsEvents.sendEvent(game.view.getContext(), 42, "", (int)game.score);
							setRunning(false);
							((Activity)context).finish();
							return true;
						}
						// A tap lower in the panel sets pressed, so run() takes a screenshot 400
						// ms later, then falls through to resume like a tap outside the panel.
						AnalyticsEvents.sendEvent(game.view.getContext(), 41, "", (int)game.score);
						pressed = true;
						pressTime = SystemClock.elapsedRealtime();
					}
					// Taps outside the panel or in its lower band return to the remembered stage,
					// and resetTimers keeps the pause from being simulated.
					changeState(getResumeState());
					if (game.pointer != null)
						game.pointer.dragging = false;
					if (Persistence.getBoolean(4)) {
						SoundEffects.playSoundAtFullVolume(context, 3);
					}
					resetTimers();
					((ActivityGLESLevel) context).resumeMusic();
				}
				else if (game.stage == 2) {
					// Stage 2 tests the three rects saved by buildResultScreen; they stay null
					// until it has run.
					float scrollX = e.getX() + renderer.getScrollPosition().x;
					float scrollY = e.getY() + renderer.getScrollPosition().y;
					if (this.closeRect.contains(scrollX, scrollY)) {
						if (Persistence.getBoolean(4))
							SoundEffects.playSoundAtFullVolume(context, 3);
						AnalyticsEvents.sendEvent(game.view.getContext(), 47, "", (int)game.score);
						setRunning(false);
						((Activity)context).finish();
					}
					else if (this.replayRect.contains(scrollX, scrollY)) {
						if (Persistence.getBoolean(4))
							SoundEffects.playSoundAtFullVolume(context, 3);
						AnalyticsEvents.sendEvent(game.view.getContext(), 45, "", (int)game.score);

						// The restart is posted to the view's thread, and hiding the ad runs on
						// the UI thread.
						game.view.post(new RestartRunnable(this));
						((Activity) game.view.getContext()).runOnUiThread(new HideAdRunnable(this));
					}
					else if (this.shareRect.contains(scrollX, scrollY)) {
						if (Persistence.getBoolean(4))
							SoundEffects.playSoundAtFullVolume(context, 3);
						AnalyticsEvents.sendEvent(game.view.getContext(), 46, "", (int)game.score);

						// The share image is the share coin bitmap with the whole-metre score
						// written as "N m". The text sits in a centred block 80% of the bitmap's
						// width, 10% in from the left, with its middle at 42% of the height, and
						// its size is 16% of the bitmap width.
						Bitmap src = ResourcePool.loadBitmap(context.getResources(), R.drawable.sharecoin, 2);
						Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
						TextPaint paint = new TextPaint();
						paint.setColor(Color.argb(128, 30, 30, 30));
						Typeface face = Typeface.create("Roboto", Typeface.NORMAL);
						paint.setTypeface(face);
						paint.setTextSize(0.16000001f * src.getWidth());
						StaticLayout layout = new StaticLayout(Integer.toString((int)game.score) + " m", paint,
							(int)(0.8f * src.getWidth()), Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);
						Canvas render = new Canvas(result);
						render.drawBitmap(src, 0, 0, Paints.primaryPaint);
						render.save();
						render.translate(src.getWidth() * 0.1f, src.getHeight() * 0.42f -
							layout.getHeight() * 0.5f);
						layout.draw(render);
						render.restore();
						// The image is saved in Pictures under a time-based name, and the returned
						// Uri goes into the share intent as EXTRA_STREAM.
						File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
						Date date = new Date();
						Uri saveUri = EngineUtils.saveBitmap(result, path, format.format(date) + " LHStacks.png");
						result.recycle();
						System.gc();

						Intent share = new Intent(Intent.ACTION_SEND);
						share.setType("image/png");
						share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						share.putExtra(Intent.EXTRA_STREAM, saveUri);
						// The subject and the text are each picked by one roll, at odds of 40/30/30.
						double roll = Math.random();
						if (roll < 0.4f)
							share.putExtra(Intent.EXTRA_SUBJECT, "Marsh-tacular!");
						else
						if (roll >= 0.4f && roll < 0.7f)
							share.putExtra(Intent.EXTRA_SUBJECT, "Sweet! ..Literally!");
						else
							share.putExtra(Intent.EXTRA_SUBJECT, "Towerific!");
						roll = Math.random();
						if (roll < 0.4f)
							share.putExtra(Intent.EXTRA_TEXT, "Let's see you play chubby bunny with this marshmallow tower! #LittleHappyStacks");
						else
						if (roll >= 0.4f && roll < 0.7f)
							share.putExtra(Intent.EXTRA_TEXT, "Does this pit ever end?? See if you can beat my score in #LittleHappyStacks");
						else
							share.putExtra(Intent.EXTRA_TEXT, "I built a " + game.score + " metre MARSHMALLOW TOWER in #LittleHappyStacks");
						((Activity)context).startActivity(Intent.createChooser(share, "Share medal to..."));
					}
				}
			}
			else {
				// A tap on touchArea skips the placement code and reaches changeState(3) below.
				boolean onPauseButton = touchArea.contains(e.getX() + renderer.getScrollPosition().x, e.getY() + renderer.getScrollPosition().y);
				if (!onPauseButton) {
					// A MarkerBar that accepts the tap ends the handling. The tap's y is shifted
					// by score × pixelsPerUnit to match the scrolled world.
					for (int i = 0; i < game.pendingUpdates.size(); i++) {
						if (game.pendingUpdates.get(i) instanceof MarkerBar) {
							if (((MarkerBar)game.pendingUpdates.get(i)).onTouch(context, e.getX(), (float) (e.getY() - game.score * ScreenMetrics.pixelsPerUnit)))
								return true;
						}
					}

					// A new instance of the current brick class tries to place itself at the tap,
					// rotated by quarterTurns × pi/2. On success, the brick class advances, the
					// rotation resets and the preview sprite is rebuilt. The tap is consumed
					// whether or not placement succeeds.
					synchronized (SyncLock.lock) {
						StageEvent temp = null;
						try {
							temp = (StageEvent)game.brickClass.newInstance();
						} catch (InstantiationException e1) {
							e1.printStackTrace();
						} catch (IllegalAccessException e1) {
							e1.printStackTrace();
						}
						if (temp.tryTouch(context, game, e.getX(), (float) (e.getY() - game.score * ScreenMetrics.pixelsPerUnit),
						game.quarterTurns * 1.5707964f)) {
							placed = true;
							if (temp.isActive())
								game.overlays.add(temp);
							// A standard brick placed while the chain target is not yet active is
							// aged by 8000 ms per world height of distance from that target, so
							// half a world height ages it by 4000 ms.
							if (temp instanceof ToolStandardBrick) {
								if (game.secondaryInput != null) {
									if (!game.secondaryInput.isActive()) {
										float distance = game.secondaryInput.getBody().getWorldCenter().sub(((ToolStandardBrick)temp).getBrick().getBody().getWorldCenter()).length();
										long shift = (long) (3000f * (distance / ScreenMetrics.worldHeight));
										Log.d("GMT", "that block's distance from lh block: " + distance + ", so aged by: " + shift);
										((ToolStandardBrick)temp).getBrick().shiftTime((long) (distance / ScreenMetrics.worldHeight * 8000f));
									}
								}
							}
							game.brickClass = game.brickPicker.nextClass();
							game.quarterTurns = 0;
							temp = null;
							try {
								temp = (StageEvent)game.brickClass.newInstance();
							} catch (InstantiationException e1) {
								e1.printStackTrace();
							} catch (IllegalAccessException e1) {
								e1.printStackTrace();
							}
							toolSprite = new GlowLayer(toolSlot, Dimensions.maxWidth,
								context.getResources(), temp.getAtlasResource(), temp.getAtlasIndex(), 0,
								-10000f, 10000f, 1f);
						}
						return true;
					}
				}
				changeState(3);
			}
		}
		return true;
	}

	/**
	 * After each solved contact with no INERT fixture, a StaticBlock pushes the other non-static
	 * body sideways, away from the block's horizontal centre. The push is 0.1 for a FlameSprite
	 * and 0.4 otherwise, applied on every step the two stay in contact. A body exactly at the
	 * centre goes left, and PlainBlock2 is left alone.
	 */
	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {
		synchronized (SyncLock.lock) {
			if ((Integer)contact.getFixtureA().getUserData() != FixtureKind.INERT && (Integer)contact.getFixtureB().getUserData() != FixtureKind.INERT) {
				PhysicsBody blockA = ((PhysicsBody)contact.getFixtureA().getBody().getUserData()),
					blockB = ((PhysicsBody)contact.getFixtureB().getBody().getUserData());

				if (blockA instanceof StaticBlock || blockB instanceof StaticBlock) {
					StaticBlock temp = null;
					PhysicsBody base = null;
					if (blockA instanceof StaticBlock) {
						temp = (StaticBlock)blockA;
						base = blockB;
					}
					else {
						temp = (StaticBlock)blockB;
						base = blockA;
					}
					if (base.getBody().getType() != BodyType.STATIC) {
						if (!(base instanceof PlainBlock2)) {
							if (base instanceof FlameSprite) {
								if (base.getBody().getWorldCenter().x <= temp.getBounds().centerX()) {
									base.getBody().setLinearVelocity(new Vec2(base.getBody().getLinearVelocity().x - 0.1f, base.getBody().getLinearVelocity().y));
								}
								else {
									base.getBody().setLinearVelocity(new Vec2(base.getBody().getLinearVelocity().x + 0.1f, base.getBody().getLinearVelocity().y));
								}
							}
							else {
								if (base.getBody().getWorldCenter().x <= temp.getBounds().centerX()) {
									base.getBody().setLinearVelocity(new Vec2(base.getBody().getLinearVelocity().x - 0.4f, base.getBody().getLinearVelocity().y));
								}
								else {
									base.getBody().setLinearVelocity(new Vec2(base.getBody().getLinearVelocity().x + 0.4f, base.getBody().getLinearVelocity().y));
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Repeats the NO_COLLIDE and INERT checks before each solve, because JBox2D re-enables every
	 * contact on each step. Disabling it only in beginContact would last a single step.
	 */
	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {
		synchronized (SyncLock.lock) {
			PhysicsBody blockA = ((PhysicsBody)contact.getFixtureA().getBody().getUserData()),
				blockB = ((PhysicsBody)contact.getFixtureB().getBody().getUserData());

			if ((Integer)contact.getFixtureA().getUserData() == FixtureKind.NO_COLLIDE) {
				contact.setEnabled(false);
			}
			if ((Integer)contact.getFixtureB().getUserData() == FixtureKind.NO_COLLIDE) {
				contact.setEnabled(false);
			}
			if ((Integer)contact.getFixtureA().getUserData() == FixtureKind.INERT) {
				contact.setEnabled(false);
			}
			if ((Integer)contact.getFixtureB().getUserData() == FixtureKind.INERT) {
				contact.setEnabled(false);
			}
		}
	}

	/**
	 * Main loop, repeated until setRunning(false). Each pass does housekeeping and physics
	 * (skipped in stage 3), runs the stage handler and at most one queued touch, then writes one
	 * full parcel of draw state for the renderer. The ad view is set up on the UI thread before
	 * the first pass.
	 */
	public void run() {
		((Activity) game.view.getContext()).runOnUiThread(new AdSetupRunnable(this));

		while (isRunning()) {
			loopCount++;
			// Finished behaviours, overlays and layers are removed only here, every 10000 passes;
			// until then they stay in the lists.
			if (loopCount > 10000) {
				for (Iterator itr = game.pendingUpdates.iterator(); itr.hasNext();) {
				    if (((StageTrigger) itr.next()).isDone()) itr.remove();
				}
				for (Iterator itr = game.overlays.iterator(); itr.hasNext();) {
				    if (((StageEvent) itr.next()).isDone()) itr.remove();
				}
				for (Iterator itr = game.effectLayers.iterator(); itr.hasNext();) {
				    if (((Layer) itr.next()).isDone()) itr.remove();
				}
				for (Iterator itr = game.actors.iterator(); itr.hasNext();) {
				    if (((Layer) itr.next()).isDone()) itr.remove();
				}
				loopCount = 0;
			}
			// Logs the average frames per second over each ten-second window as the frame count
			// divided by 10.
			if (fpsWindowStart == -1) {
				fpsWindowStart = SystemClock.elapsedRealtime();
			}
			frameCount++;
			if (SystemClock.elapsedRealtime() - fpsWindowStart > 10000) {
				fpsWindowStart = -1;
				Log.d("GameMachineThread", "FrameCount = " + (frameCount / 10f));
				frameCount = 0;
			}
			// game.paused is a one-shot request that is consumed here and sends the game to stage
			// 4.
			if (game.paused) {
				game.paused = false;
				changeState(4);
			}
			// Physics stands still in the pause menu; resetTimers on resume keeps the paused time
			// from being stepped.
			if (getGameState() != 3) {
				stepPhysics();
			}
			// The stage is read again because callbacks during stepPhysics may have changed it,
			// for example beginContact's changeState(4).
			switch (getGameState()) {
				case 0:
					findGrabTarget();
					break;
				case 1:
					updateGame();
					break;
				case 2:
					buildResultScreen();
					break;
				case 3:
					buildMenuScreen();
					break;
				case 4:
					dragBackward();
					break;
				case 5:
					dragForward();
					break;
				case 6:
					moveDrag();
					break;
				default:
					break;
			}
			// The detector gets a copy of the stored event, and the stored event is cleared only
			// when the detector reports it handled.
			if (game.hasEvent()) {
				MotionEvent event = game.copyLastEvent();
				boolean processed = gestureDetector.onTouchEvent(event);
				if (processed)
					game.setLastEvent(null);
			}

			// Filled in this order: effect layers, body layers, actors, the HUD and score digits,
			// the pause button, the right HUD and the brick preview, then the menu or result
			// overlay and the debug outlines.
			Parcel parcel = Parcel.obtain();

			// FireLineEmitter effects get the score offset so they follow the scroll.
			for (int i = 0; i < game.effectLayers.size(); i++) {
				if (game.effectLayers.get(i) instanceof FireLineEmitter) {
					((Layer) game.effectLayers.get(i)).setOffset(0, (float)(game.score * ScreenMetrics.pixelsPerUnit));
				}
				((Layer) game.effectLayers.get(i)).writeState(parcel);
			}
			// Only bodies whose PhysicsBody is not active have their layer written here.
			// SegmentedPlatform and NumberBorder layers get the score as an absolute offset, while
			// other layers are translated by it.
			synchronized (SyncLock.lock) {
				Body body = game.timeline.getBodyList();
				if (body == null) {
					Log.d("drawPhysicsWorld", "Breaking for null body");
				}
				while (body != null) {
					if (body.getUserData() instanceof PhysicsBody) {
						if (body.getUserData() != null && !((PhysicsBody)body.getUserData()).isActive()) {
							Layer bodyLayer = ((PhysicsBody)body.getUserData()).getRenderer();
							if (body.getUserData() instanceof SegmentedPlatform ||
									body.getUserData() instanceof NumberBorder) {
								bodyLayer.setOffset(0, (float)(game.score * ScreenMetrics.pixelsPerUnit));
							}
							else {
								bodyLayer.translate(0, (float)(game.score * ScreenMetrics.pixelsPerUnit));
							}
							bodyLayer.writeState(parcel);
						}
					}
					body = body.getNext();
				}
			}
			// DefaultGroupLayer actors get the score offset; every actor is written.
			for (int i = 0; i < game.actors.size(); i++) {
				if (game.actors.get(i) instanceof DefaultGroupLayer) {
					((Layer) game.actors.get(i)).setOffset(0, (float) game.score * ScreenMetrics.pixelsPerUnit);
				}
				((Layer) game.actors.get(i)).writeState(parcel);
			}
			hudSprite.writeState(parcel);
			// The score is clamped to 9999 and split into four digits: 1234 gives thousands 1,
			// hundreds 12 → 2, tens 123 → 3 and ones 4. A digit layer is rebuilt only when its
			// digit changes, using atlas index digit + 1; the meter label is rebuilt on every
			// pass.
			int value = (int) Math.round(game.score);
			if (value > 9999) value = 9999;
			int ones = value % 10;
			int tens = (int) (value / 10f);
			if (tens > 9) tens %= 10;
			int hundreds = (int) (value / 100f);
			if (hundreds > 9) hundreds %= 10;
			int thousands = (int) (value / 1000f);

			if (thousands != lastThousands) {
				RectF slot = new RectF(scoreRect);
				slot.right = slot.left + digitWidth;
				thousandsDigit = new GlowLayer(slot, Dimensions.maxWidth,
					context.getResources(), R.drawable.numbers_in_progress_xml, thousands + 1, 1,
					-1000f, 1000f, 1f);
			}
			if (hundreds != lastHundreds) {
				RectF slot = new RectF(scoreRect);
				slot.left += digitWidth;
				slot.right = slot.left + digitWidth;
				hundredsDigit = new GlowLayer(slot, Dimensions.maxWidth,
					context.getResources(), R.drawable.numbers_in_progress_xml, hundreds + 1, 1,
					-1000f, 1000f, 1f);
			}
			if (tens != lastTens) {
				RectF slot = new RectF(scoreRect);
				slot.left += 2 * digitWidth;
				slot.right = slot.left + digitWidth;
				tensDigit = new GlowLayer(slot, Dimensions.maxWidth,
					context.getResources(), R.drawable.numbers_in_progress_xml, tens + 1, 1,
					-1000f, 1000f, 1f);
			}
			if (ones != lastOnes) {
				RectF slot = new RectF(scoreRect);
				slot.left += 3 * digitWidth;
				slot.right = slot.left + digitWidth;
				onesDigit = new GlowLayer(slot, Dimensions.maxWidth,
					context.getResources(), R.drawable.numbers_in_progress_xml, ones + 1, 1,
					-1000f, 1000f, 1f);
			}
			RectF slot = new RectF(scoreRect);
			slot.left += 4.2 * digitWidth;
			slot.right = slot.left + digitWidth;
			meterLabel = new GlowLayer(slot, Dimensions.maxWidth,
				context.getResources(), R.drawable.numbers_in_progress_xml, 69, 1,
				-1000f, 1000f, 1f);
			lastOnes = ones;
			lastTens = tens;
			lastHundreds = hundreds;
			lastThousands = thousands;

			// These writes need all four digit layers to exist, which the -1 starting values of
			// the last-digit fields ensure from the first pass on.
			thousandsDigit.writeState(parcel);
			hundredsDigit.writeState(parcel);
			tensDigit.writeState(parcel);
			onesDigit.writeState(parcel);
			meterLabel.writeState(parcel);

			pauseButton.writeState(parcel);
			rightSprite.writeState(parcel);
			toolSprite.writeState(parcel);

			// The dimming layer and the menu are drawn in stage 3. In stage 2 the dimming layer
			// and result panel are drawn only while no screenshot is pending.
			if (game.stage == 3) {
				panelBackground.writeState(parcel);
				if (menuPanel != null)
					menuPanel.writeState(parcel);
			}
			if (game.stage == 2 && !pressed) {
				panelBackground.writeState(parcel);
				if (resultPanel != null)
					resultPanel.writeState(parcel);
			}
			// Each polygon fixture is outlined as the rectangle between its vertices 0 and 2,
			// tinted blue for positive fixture data and red otherwise, rotated by the body's angle
			// and shifted by the score. Static bodies are placed at the body's position, others at
			// the fixture's centroid in world space.
			if (debugDraw) {
				synchronized (SyncLock.lock) {
					Body b2 = game.timeline.getWorld().getBodyList();
					while (b2 != null) {
						if (b2.getFixtureList() == null) {
							b2 = b2.getNext();
							continue;
						}

						for (Fixture f = b2.getFixtureList(); f != null; f = f.getNext()) {
							if (f.getShape().getType() == ShapeType.POLYGON) {
								RectF temp = new RectF(((PolygonShape) f.getShape()).getVertex(0).x * ScreenMetrics.pixelsPerUnit,
									((PolygonShape) f.getShape()).getVertex(0).y * ScreenMetrics.pixelsPerUnit,
									((PolygonShape) f.getShape()).getVertex(2).x * ScreenMetrics.pixelsPerUnit,
									((PolygonShape) f.getShape()).getVertex(2).y * ScreenMetrics.pixelsPerUnit);
								SimpleLayer outline = null;
								if (b2.getType() == BodyType.STATIC) {
									outline = new SimpleLayer(temp, Dimensions.heightStepC - Dimensions.scaleA, -1, 1);
									outline.setAlpha(0.45f);
									outline.setOffset(b2.getTransform().position.x * ScreenMetrics.pixelsPerUnit, b2.getTransform().position.y * ScreenMetrics.pixelsPerUnit);
								}
								else {
									temp.offsetTo(-temp.width() * 0.5f, -temp.height() * 0.5f);
									outline = new SimpleLayer(temp, Dimensions.heightStepC - Dimensions.scaleA, -1, 1);
									outline.setAlpha(0.45f);
									if (b2.getType() == BodyType.STATIC) {
										outline.setOffset(b2.getTransform().position.x * ScreenMetrics.pixelsPerUnit + temp.width() * 0.5f, b2.getTransform().position.y * ScreenMetrics.pixelsPerUnit + temp.height() * 0.5f);
									}
									else {
										outline.setOffset(b2.getWorldPoint(((PolygonShape) f.getShape()).m_centroid).x * ScreenMetrics.pixelsPerUnit,
											b2.getWorldPoint(((PolygonShape) f.getShape()).m_centroid).y * ScreenMetrics.pixelsPerUnit);
									}
								}
								if (f.getUserData() != null) {
									if ((Integer)f.getUserData() > 0)
										outline.setColor(0.75f, 0.75f, 1f);
									else
										outline.setColor(1f, 0.75f, 0.75f);
								}
								outline.setRotation(f.getBody().getAngle());
								outline.translate(0, (float)(game.score * ScreenMetrics.pixelsPerUnit));
								outline.writeState(parcel);
							}
							else {
								continue;
							}
						}
						b2 = b2.getNext();
					}
				}
			}
			// This pass's parcel replaces the renderer's pending one, and a new parcel is obtained
			// on the next pass.
			renderer.setPendingParcel(parcel);

			// The screenshot is taken on this thread, so the loop stops while saveScreenshot waits
			// and saves, up to 4 s for the capture alone.
			if (pressed) {
				if (SystemClock.elapsedRealtime() - pressTime > 400) {
					pressed = false;
					saveScreenshot();
				}
			}
		}
	}
}

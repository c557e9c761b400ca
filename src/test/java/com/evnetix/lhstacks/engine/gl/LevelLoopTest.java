/*
 * Checks single rules of the level's loop on top of LevelHarness. Each test reaches a state with
 * playUntil or forces one with loop.changeState. It then calls updateGame directly or runs frames
 * and taps, and reads the outcome from game.stage, the world's bodies, Persistence, the sound
 * pool's shadow and the renderer's drawn ids. The stage numbers keep the meaning the level tests
 * give them: 6 before play, 1 in play, 3 with the pause menu open, 4 while the character falls and
 * 2 on the results.
 */
package com.evnetix.lhstacks.engine.gl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.evnetix.lhstacks.R;
import com.evnetix.lhstacks.behavior.BehaviorFactory;
import com.evnetix.lhstacks.behavior.StageTrigger;
import com.evnetix.lhstacks.engine.Dimensions;
import com.evnetix.lhstacks.engine.Persistence;
import com.evnetix.lhstacks.engine.ScreenMetrics;
import com.evnetix.lhstacks.engine.gl.layer.GlowLayer;
import com.evnetix.lhstacks.engine.gl.layer.GroupLayer;
import com.evnetix.lhstacks.engine.gl.layer.Layer;
import com.evnetix.lhstacks.engine.gl.layer.SimpleLayer;
import com.evnetix.lhstacks.objects.stack.BlockFactory;
import com.evnetix.lhstacks.objects.stack.ChainBlock;
import com.evnetix.lhstacks.objects.stack.FramedBlock;
import com.evnetix.lhstacks.objects.stack.SuperBlock;
import com.evnetix.lhstacks.tools.Tool;
import com.evnetix.lhstacks.tools.ToolDoubleBrick;

import java.time.Duration;

import org.jbox2d.common.Vec2;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

// The rules the level's jobs rest on: when a run ends, when a best is saved, what a tap or back
// does in each state, with or without the music service; what follows an obstacle past 120 m; a
// pinch; finished triggers and tools leave the loop; the renderer draws what a draw
// list holds, deepest first; the spin vibrates only while vibration is on.
public class LevelLoopTest extends LevelHarness {
	@Test
	public void theRunEndsWhenTheTargetIsLostOrFallsFastOnceOlderThan800Ms() {
		playUntil(1);
		loop.updateTicks = 0;
		// The target is made at 3 m across and 5 m down, given in pixels as BlockFactory takes
		// them; in this world a positive y velocity moves downward, as the bat test's upward knock
		// has a negative y.
		SuperBlock target = BlockFactory.create(app, 0, 3f * ScreenMetrics.pixelsPerMeter, 5f * ScreenMetrics.pixelsPerMeter, 0f, game.timeline.getWorld());
		game.secondaryInput = target;
		// Falling at 5 m/s is fast, but the block has not yet been watched for 800 ms, so the run
		// goes on.
		target.getBody().setLinearVelocity(new Vec2(0f, 5f));
		loop.updateGame();
		assertEquals(1, game.stage);

		// Past 800 ms the fall speed decides: 2.2 keeps the run and 2.4 ends it, so the limit lies
		// between them.
		ShadowSystemClock.advanceBy(Duration.ofMillis(801));
		target.getBody().setLinearVelocity(new Vec2(0f, 2.2f));
		loop.updateGame();
		assertEquals(1, game.stage);
		target.getBody().setLinearVelocity(new Vec2(0f, 2.4f));
		loop.updateGame();
		assertEquals(4, game.stage);

		// Back in play with a fresh target, releasing the block loses it, and the next update ends
		// the run.
		loop.changeState(1);
		target = BlockFactory.create(app, 0, 3f * ScreenMetrics.pixelsPerMeter, 5f * ScreenMetrics.pixelsPerMeter, 0f, game.timeline.getWorld());
		game.secondaryInput = target;
		target.release();
		loop.updateGame();
		assertEquals(4, game.stage);
	}

	@Test
	public void aDistanceEqualToTheBestIsNoNewBest() {
		// A best of 20 m is stored before the level plays.
		Persistence.setDouble(8, 20.0);
		Persistence.saveData(app, 14);
		playUntil(1);
		// The run ends at exactly the best, and the results get 40 frames to show the medal and
		// play their sounds.
		game.score = 20.0;
		loop.changeState(2);
		frames(40);
		assertEquals(1, drawn(R.drawable.medal));
		// No coincollect: that sound marks a new best, as in L5.
		assertFalse(shadowOf(pool()).wasResourcePlayed(R.raw.coincollect));
		// Clearing the value in memory and reloading shows what storage holds, which is still 20.
		Persistence.setDouble(8, 0);
		Persistence.loadData(app, 18);
		assertEquals(20.0, Persistence.getDouble(8), 0);
	}

	@Test
	public void aTapInsideABodyPlacesNothingAndKeepsTheTool() throws Exception {
		playUntil(1);
		game.brickClass = ToolDoubleBrick.class;
		// The first block's centre, in metres, lies inside its body, so the tap lands on it.
		Vec2 firstBlock = ((SuperBlock) bodies(FramedBlock.class).get(0)).getCenter();
		tapWorld(firstBlock.x, firstBlock.y);

		// The double brick would have placed a ChainBlock; none exists, the count stays 0, the
		// tool is still held and the invalid-placement sound plays.
		assertEquals(0, bodies(ChainBlock.class).size());
		assertEquals(0, game.blocksPlaced);
		assertEquals(ToolDoubleBrick.class, game.brickClass);
		assertTrue(shadowOf(pool()).wasResourcePlayed(R.raw.invalidplacement));
	}

	@Test
	public void tapsDoNothingWhileTheCharacterFalls() throws Exception {
		playUntil(1);
		// Forced into the fall, a world tap where L2 places a block and a tap on the pause
		// button's spot both do nothing.
		loop.changeState(4);
		tapWorld(3f, 5f);
		tapScreen(0.05f, 0.12f);
		assertEquals(4, game.stage);
		assertEquals(0, game.blocksPlaced);
	}

	@Test
	public void leavingAndComingBackDuringTheFallStillReachesTheResults() throws Exception {
		playUntil(1);
		loop.changeState(4);
		frames(2);
		// The activity pauses, stops and restarts during the fall; takeOver hands the view's loop
		// to the test, and the results must still come within playUntil's 400 frames.
		controller.pause().stop().restart().resume();
		takeOver();
		playUntil(2);
	}

	@Test
	public void thePauseMenuOpensAndResumesOnceTheMusicServiceHasGone() throws Exception {
		playUntil(1);
		// The connection is told the service has gone, so the menu opens and resumes with no music
		// service behind it.
		activity.musicConnection.onServiceDisconnected(null);
		activity.onBackPressed();
		assertEquals(3, game.stage);
		tapScreen(0.5f, 0.3f);
		assertEquals(1, game.stage);
	}

	@Test
	public void pastA120MObstaclesAreSometimesFollowedByABombDropper() {
		playUntil(1);
		// Each pass crosses into the next obstacle tier; one in five follows with a dropper.
		for (int i = 0; i < 60 && named(game.pendingUpdates, "BombDropper") == 0; i++) {
			float tier = game.scaleDelta(15000f);
			game.score = Math.max(121.0, (Math.floor(game.score / tier) + 1) * tier);
			loop.updateGame();
		}
		assertTrue(named(game.pendingUpdates, "BombDropper") > 0);
	}

	// Two fingers at x 100, one at y 250 - span / 2 and one at y 250 + span / 2.
	private void pinch(int action, int pointers, float span) {
		// Each finger gets its own pointer id and the finger tool type; the event goes in through
		// dispatchTouchEvent, the path a real touch takes into a view.
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 100f;
			coords[i].y = 250f + (i == 0 ? -0.5f : 0.5f) * span;
		}
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	@Test
	public void spreadingTwoFingersMovesTheViewNearer() {
		playUntil(1);
		pinch(MotionEvent.ACTION_DOWN, 1, 300f);
		// The second finger's down carries its pointer index, 1, in the action's index bits.
		pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 300f);
		pinch(MotionEvent.ACTION_MOVE, 2, 400f);
		pinch(MotionEvent.ACTION_MOVE, 2, 500f);
		// Spread to 500 px from 400: a tenth of the span, 50, nearer.
		assertEquals(-50f, (float) ReflectionHelpers.getField(renderer, "viewZ"), 0.01f);
	}

	@Test
	public void backOpensTheMenuOnlyInPlayAndATapOutsideItsPanelResumesTheRememberedState() throws Exception {
		// Stage 6 comes before play. Back leaves it as it is, but the pause button still opens the
		// menu, which remembers 6. Back in the menu does nothing, and a tap low on the screen,
		// outside the panel, returns to 6 rather than to play.
		playUntil(6);
		activity.onBackPressed();
		assertEquals(6, game.stage);
		tapScreen(0.05f, 0.12f);
		assertEquals(3, game.stage);
		activity.onBackPressed();
		assertEquals(3, game.stage);
		tapScreen(0.5f, 0.9f);
		assertEquals(6, game.stage);
	}

	@Test
	public void theResultsStayOnBackLeavingAndStrayTapsAndCloseEndsTheLevel() throws Exception {
		playUntil(1);
		// Forced to the results, then back, then leaving and returning: the stray tap near the top
		// starts no activity and does not end the level.
		loop.changeState(2);
		frames(2);
		activity.onBackPressed();
		controller.pause().stop().restart().resume();
		takeOver();
		tapScreen(0.5f, 0.15f);
		assertEquals(2, game.stage);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());

		// Of the buttons on the row at 0.655 (share at 0.48 and replay at 0.69 in L5), this one at
		// 0.28 closes: the activity finishes and the loop stops.
		tapScreen(0.28f, 0.655f);
		assertTrue(activity.isFinishing());
		assertFalse(loop.isRunning());
	}

	// Counts how often the loop reacts to it (each physics step) and steps it (each frame), and
	// finishes on its second step.
	static class CountingTrigger extends StageTrigger {
		int reacts = 0, steps = 0;

		public void onStart(Context context, GameScene gameScene) {
			reacts++;
		}

		public void onUpdate(Context context, GameScene gameScene) {
			if (++steps == 2) {
				// Finishing on the second step lets the test expect steps to stop at exactly 2.
				markDone();
			}
		}
	}

	public static class CountingTool extends Tool {
		int reacts = 0, steps = 0;

		public void beforeStep(Context context, GameScene gameScene) {
			reacts++;
		}

		public void update(Context context, GameScene gameScene) {
			if (++steps == 2) {
				finish();
			}
		}

		public int getIconId() {
			return R.drawable.numbers_in_progress_xml;
		}

		public int getToolId() {
			return 13;
		}

		public boolean needsUpdate() {
			return true;
		}
	}

	@Test
	public void finishedTriggersAndToolsAreNoLongerReactedOrStepped() {
		CountingTrigger trigger = new CountingTrigger();
		CountingTool tool = new CountingTool();
		// The trigger goes into pendingUpdates and the tool into overlays, the lists the test
		// expects the loop to serve.
		game.pendingUpdates.add(trigger);
		game.overlays.add(tool);

		// Three frames give each of them its two steps; the reaction counts are then kept for
		// comparison.
		frames(3);
		assertTrue(trigger.isDone() && tool.isDone() && trigger.reacts > 0 && tool.reacts > 0);
		int reacts = trigger.reacts, toolReacts = tool.reacts;
		frames(5);
		// Five more frames and a state-change call must neither react to nor step either of them
		// again.
		loop.onStateChanged(game.timeline);

		assertEquals(reacts, trigger.reacts);
		assertEquals(2, trigger.steps);
		assertEquals(toolReacts, tool.reacts);
		assertEquals(2, tool.steps);
	}

	@Test
	public void theSpinVibratesOnlyWhileVibrationIsOn() {
		ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
		StageTrigger spin = BehaviorFactory.createPeriodicSpin(4000L, 1600L, 100L, 5);
		// Vibration is switched off, and the clock is advanced before each onStart, so the spin
		// sees the waits pass.
		Persistence.setBoolean(6, false);
		long[] waits = { 0, 4001, 101 };
		for (long wait : waits) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(wait));
			spin.onStart(app, game);
		}
		// The spin's sound still plays while vibration is off.
		assertTrue(shadowOf(pool()).wasResourcePlayed(R.raw.earthquake));
		assertFalse(vibrator.isVibrating());

		// With vibration switched back on, the same spin vibrates after the next waits.
		Persistence.setBoolean(6, true);
		long[] next = { 1600, 5601, 101 };
		for (long wait : next) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(wait));
			spin.onStart(app, game);
		}
		assertTrue(vibrator.isVibrating());
	}

	@Test
	public void rendererDrawsExactlyTheLayersOfTheDrawList() {
		RectF rect = new RectF(0, 0, 40, 40);
		Layer glowing = new GlowLayer(rect, Dimensions.maxWidth, view.getResources(), R.drawable.numbers_in_progress_xml, 45, 0, -10000f, 10000f, 1f);
		Layer plain = new SimpleLayer(rect, Dimensions.heightStepC, view.getResources(), R.drawable.stone_final_atlas_xml, 1, 0);
		// This layer has no drawable, and it shows as -1 in the frame.
		Layer untextured = new SimpleLayer(rect, Dimensions.heightStepC, -1, 0);
		Layer finished = new SimpleLayer(rect, Dimensions.heightStepC, view.getResources(), R.drawable.stone_final_atlas_xml, 2, 0);
		// Marked done before the list is written, this layer is left out of the frame.
		finished.markDone();
		GroupLayer list = new GroupLayer();
		list.addLayer(glowing);
		list.addLayer(finished);
		list.addLayer(plain);
		list.addLayer(untextured);
		// The same layer added twice is drawn twice; repeats are not merged.
		list.addLayer(glowing);
		Parcel parcel = Parcel.obtain();
		list.writeState(parcel);

		// The parcel goes straight to the renderer, and one frame is drawn from it.
		renderer.setPendingParcel(parcel);
		renderer.onDrawFrame(null);

		// The play ground's layers behind, then the HUD's nearer ones, each depth in list order.
		assertArrayEquals(new int[] { drawableOf(plain), -1, drawableOf(glowing), drawableOf(glowing) }, drawnIds());
	}
}

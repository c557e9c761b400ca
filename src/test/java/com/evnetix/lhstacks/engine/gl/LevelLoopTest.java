package com.evnetix.lhstacks.engine.gl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.evnetix.lhstacks.R;
import com.evnetix.lhstacks.behavior.StageTrigger;
import com.evnetix.lhstacks.engine.Dimensions;
import com.evnetix.lhstacks.engine.ScreenMetrics;
import com.evnetix.lhstacks.engine.gl.layer.GlowLayer;
import com.evnetix.lhstacks.engine.gl.layer.GroupLayer;
import com.evnetix.lhstacks.engine.gl.layer.Layer;
import com.evnetix.lhstacks.engine.gl.layer.SimpleLayer;
import com.evnetix.lhstacks.objects.stack.ChainBlock;
import com.evnetix.lhstacks.objects.stack.FramedBlock;
import com.evnetix.lhstacks.tools.Tool;
import com.evnetix.lhstacks.tools.ToolDoubleBrick;
import com.evnetix.lhstacks.tools.ToolStandardBrick;

import java.lang.reflect.Method;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// L1/L2 groundwork: the level built for id -101 runs in its game loop; a tap reaches the loop
// through the view and the scene, places the current tool and hands over the next; finished
// triggers and tools drop out of the loop; the renderer draws what a draw list holds.
@RunWith(RobolectricTestRunner.class)
public class LevelLoopTest {
	private SimpleGLView view;
	private GameLoopThread loop;
	private GameScene scene;

	@Before
	public void startLevel() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityGLESLevel.class).putExtra("level_id", -101);
		view = ((ActivityGLESLevel) Robolectric.buildActivity(ActivityGLESLevel.class, intent).create().get()).getGlView();
		// The test runs the loop itself, on this thread.
		loop = view.getGameMachine();
		loop.setRunning(false);
		loop.join();
		scene = loop.game;
		// A first frame here, so the physics that catches up on the time since the start has run
		// (the clock stands still in the tests) and the character has found the first block.
		runFrames(1);
		assertEquals(6, scene.stage);
	}

	@After
	public void stopGlThread() throws Exception {
		Method detach = GLSurfaceView.class.getDeclaredMethod("onDetachedFromWindow");
		detach.setAccessible(true);
		detach.invoke(view);
	}

	// Runs the game loop for the given number of frames.
	private void runFrames(final int frames) {
		scene.pendingUpdates.add(new StageTrigger() {
			int count = 0;

			public void onStart(Context context, GameScene gameScene) {
			}

			public void onUpdate(Context context, GameScene gameScene) {
				if (++count == frames) {
					loop.setRunning(false);
					markDone2();
				}
			}
		});
		loop.setRunning(true);
		loop.run();
	}

	// A finger put down and lifted at a point of the world, in metres, as the screen reports it.
	private void tap(float x, float y) {
		float screenX = x * ScreenMetrics.pixelsPerMeter * ScreenMetrics.screenWidth / ScreenMetrics.unitWidth;
		float screenY = y * ScreenMetrics.pixelsPerMeter * ScreenMetrics.screenHeight / ScreenMetrics.unitHeight;
		long now = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, screenX, screenY, 0));
		runFrames(2);
		view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, screenX, screenY, 0));
		runFrames(2);
	}

	private Body find(Class type) {
		for (Body body = scene.timeline.getWorld().getBodyList(); body != null; body = body.getNext()) {
			if (type.isInstance(body.getUserData())) {
				return body;
			}
		}
		return null;
	}

	@Test
	public void tapPlacesTheCurrentToolThereAndHandsOverTheNext() {
		scene.brickClass = ToolDoubleBrick.class;
		tap(7f, 5f);

		Body block = find(ChainBlock.class);
		assertNotNull(block);
		assertEquals(7f, block.getWorldCenter().x, 0.1f);
		assertEquals(5f, block.getWorldCenter().y, 0.1f);
		assertEquals(1, scene.phase);
		assertEquals(ToolStandardBrick.class, scene.brickClass);
	}

	@Test
	public void tapInsideABodyPlacesNothingAndKeepsTheTool() {
		scene.brickClass = ToolDoubleBrick.class;
		Vec2 firstBlock = find(FramedBlock.class).getWorldCenter();
		tap(firstBlock.x, firstBlock.y);

		assertNull(find(ChainBlock.class));
		assertEquals(0, scene.phase);
		assertEquals(ToolDoubleBrick.class, scene.brickClass);
	}

	// Counts how often the loop reacts and steps it, and finishes on its second step.
	static class CountingTrigger extends StageTrigger {
		int reacts = 0, steps = 0;

		public void onStart(Context context, GameScene gameScene) {
			reacts++;
		}

		public void onUpdate(Context context, GameScene gameScene) {
			if (++steps == 2) {
				markDone2();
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
		scene.pendingUpdates.add(trigger);
		scene.overlays.add(tool);

		loop.onStateChanged(scene.timeline);
		runFrames(5);
		loop.onStateChanged(scene.timeline);

		assertEquals(1, trigger.reacts);
		assertEquals(2, trigger.steps);
		assertEquals(1, tool.reacts);
		assertEquals(2, tool.steps);
	}

	private static int drawableOf(Layer layer) {
		Parcel parcel = Parcel.obtain();
		layer.writeState(parcel);
		parcel.setDataPosition(0);
		int id = parcel.readInt();
		parcel.recycle();
		return id;
	}

	@Test
	public void rendererDrawsExactlyTheLayersOfTheDrawList() {
		RectF rect = new RectF(0, 0, 40, 40);
		Layer glowing = new GlowLayer(rect, Dimensions.maxWidth, view.getResources(), R.drawable.numbers_in_progress_xml, 45, 0, -10000f, 10000f, 1f);
		Layer plain = new SimpleLayer(rect, Dimensions.heightStepC, view.getResources(), R.drawable.stone_final_atlas_xml, 1, 0);
		Layer untextured = new SimpleLayer(rect, Dimensions.heightStepC, -1, 0);
		Layer finished = new SimpleLayer(rect, Dimensions.heightStepC, view.getResources(), R.drawable.stone_final_atlas_xml, 2, 0);
		finished.markDone();
		GroupLayer list = new GroupLayer();
		list.addLayer(glowing);
		list.addLayer(finished);
		list.addLayer(plain);
		list.addLayer(untextured);
		list.addLayer(glowing);
		Parcel parcel = Parcel.obtain();
		list.writeState(parcel);

		LevelRenderer renderer = new LevelRenderer(view.getContext());
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 320, 480);
		renderer.setPendingParcel(parcel);
		renderer.onDrawFrame(null);

		assertArrayEquals(new int[] { drawableOf(glowing), drawableOf(plain), -1, drawableOf(glowing) }, renderer.drawnIds());
	}
}

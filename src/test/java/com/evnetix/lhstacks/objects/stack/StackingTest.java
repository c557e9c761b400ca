package com.evnetix.lhstacks.objects.stack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import com.evnetix.lhstacks.blocks.BodyFactory;
import com.evnetix.lhstacks.engine.PhysicsBody;
import com.evnetix.lhstacks.engine.PhysicsManager;
import com.evnetix.lhstacks.engine.ScreenMetrics;
import com.evnetix.lhstacks.engine.gl.GameScene;

import org.jbox2d.dynamics.BodyType;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// L2/L3: placed blocks fall and stack under physics, and the character's chain follows the stack.
@RunWith(RobolectricTestRunner.class)
public class StackingTest {
	/**
	 * 48 px per metre: 480 px / 48 = 10 m wide.
	 */
	private static final float PX = 48f;
	// The top of the segmented platform's surface built below: 7.5 m + 0.1 * 0.75 m.
	private static final float SURFACE = 7.575f;

	private final Context context = RuntimeEnvironment.getApplication();
	private GameScene scene;
	private PhysicsBody platform;

	@Before
	public void setUp() {
		// A 480 px wide play area: 10 m wide, 15 m tall, as the level view sets it.
		ScreenMetrics.pixelsPerMeter = ScreenMetrics.pixelsPerUnit = ScreenMetrics.blockSize = PX;
		ScreenMetrics.heightUnit = 15f;
		scene = new GameScene(null);
		// 6 m wide from x 2 m, its top at 7.5 m.
		platform = BodyFactory.createSegmentedPlatform(context, scene, 0.2f, 0.5f, 0.6f, 0.05f, 0f, 0);
		scene.ground = platform;
	}

	// A block whose centre is given in pixels, as a tap places it.
	private SuperBlock drop(int type, float xMetres, float yMetres) {
		// y grows downward: a block at 3 m falls toward the surface at 7.575 m.
		return BlockFactory.create(context, type, xMetres * PX, yMetres * PX, 0f, scene.timeline.getWorld());
	}

	private void settle() {
		// 150 steps are enough for a block to come to rest within the 0.05 tolerances.
		for (int i = 0; i < 150; i++) {
			scene.timeline.step(scene);
		}
	}

	@Test
	public void placedBlockFallsAndRestsOnThePlatform() {
		SuperBlock block = drop(0, 5f, 3f);
		settle();

		assertEquals(SURFACE, block.getBounds().bottom, 0.05f);
		assertTrue(block.getBody().getLinearVelocity().length() < 0.05f);
		assertTrue(block.getTouchingObjects(false).contains(platform));
	}

	@Test
	public void chainClimbsFromThePlatformThroughTheStack() {
		// The lower block starts nearer the platform, so it lands first and the upper one rests on
		// it.
		SuperBlock lower = drop(0, 5f, 6f);
		SuperBlock upper = drop(1, 5f, 3f);
		settle();

		assertSame(upper, PhysicsManager.arrangeChain(scene, platform, false));
		assertSame(lower, upper.getParent());
		assertSame(platform, lower.getParent());
		// Base values grow by 10 for each block up from the platform.
		assertEquals(10f, lower.getBaseValue(), 0f);
		assertEquals(20f, upper.getBaseValue(), 0f);
	}

	@Test
	public void releasedBlockLeavesTheChain() {
		SuperBlock lower = drop(0, 5f, 6f);
		SuperBlock upper = drop(0, 5f, 3f);
		settle();

		// As the game loop removes a block that left the world or touched a border.
		upper.release();
		// Release comes before the body is destroyed, as in the game loop.
		scene.timeline.getWorld().destroyBody(upper.getBody());

		// A released block's chain from itself is only itself.
		assertSame(upper, PhysicsManager.arrangeChain(scene, upper, false));
		assertFalse(PhysicsManager.isPinned(upper));
		assertSame(lower, PhysicsManager.arrangeChain(scene, platform, false));
	}

	@Test
	public void heldBlockIsDrawnAtItsCentreWhenTurned() {
		SuperBlock block = BlockFactory.create(context, 1, 5f * PX, 3f * PX, (float) Math.PI / 2f, scene.timeline.getWorld());
		// The held block is made kinematic, so it is drawn from its saved centre.
		block.getBody().setType(BodyType.KINEMATIC);

		Parcel parcel = Parcel.obtain();
		block.getRenderer().writeState(parcel);
		parcel.setDataPosition(0);
		// Skips the renderer's leading int, float array and four floats to reach the saved centre.
		parcel.readInt();
		parcel.createFloatArray();
		for (int i = 0; i < 4; i++) {
			parcel.readFloat();
		}
		// Still where the tap put its centre, though a kinematic body's mass centre is its corner.
		assertEquals(5f * PX, parcel.readFloat(), 0.5f);
		assertEquals(3f * PX, parcel.readFloat(), 0.5f);
		parcel.recycle();
	}
}

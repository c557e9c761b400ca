package com.evnetix.lhstacks.engine.gl;

import android.content.Context;
import android.graphics.RectF;
import android.os.SystemClock;

import com.evnetix.lhstacks.R;
import com.evnetix.lhstacks.blocks.BodyFactory;
import com.evnetix.lhstacks.engine.Dimensions;
import com.evnetix.lhstacks.engine.EngineUtils;
import com.evnetix.lhstacks.engine.ScreenMetrics;
import com.evnetix.lhstacks.engine.gl.layer.DefaultGroupLayer;
import com.evnetix.lhstacks.engine.gl.layer.SimpleLayer;
import com.evnetix.lhstacks.objects.stack.BlockFactory;

/**
 * Builds the scene of a level. There is one level, id -101, built for any id: a stone ground with
 * the first block on it and the character beside it, a numbered border at each side that removes
 * the blocks touching it, and stone columns behind the play area at the depths the view sets for
 * the scenery.
 */
public class StoneLevelBuilder {

	/**
	 * levelId is never read, so every id, known or not, builds this same scene.
	 */
	public static GameScene createLevel(int levelId, Context context, SimpleGLView view) {
		GameScene scene = new GameScene(view);

		// Positions and sizes below are in tenths of the 10 m width and in view heights, as the
		// factories take them. The ground's colliding surface starts a tenth of its 0.06 height below
		// its top.
		scene.ground = BodyFactory.createAngledPlatform(context, scene, 0f, 0.85f, 1f, 0.06f, 0f, 0);
		// groundTop is 0.856 heightUnit; with a heightUnit of 1000 it is 856.
		float groundTop = (0.85f + 0.1f * 0.06f) * ScreenMetrics.heightUnit;

		// The first block rests on the ground right of the middle; the character stands on the
		// ground at the left, its feet 2.24 m below its top, and walks over to it.
		BlockFactory.create(context, 0, 5.5f * ScreenMetrics.blockSize,
			(groundTop - 0.75f) * ScreenMetrics.blockSize, 0f, scene.timeline.getWorld());
		scene.character = BodyFactory.createFramedBox(scene, context, 0.08f,
			(groundTop - 2.25f) / ScreenMetrics.heightUnit);
		scene.layers.add(scene.character.getRotatedSprite());

		// Borders from the top of the view down to the ground, half inside the play area, their
		// numbers on the side that faces it (3 right, 2 left).
		BodyFactory.createTexturedPlatform(context, scene, -0.05f, 0f, 0.1f, 0.85f, 3, scene.level, Dimensions.heightStepB, false);
		BodyFactory.createTexturedPlatform(context, scene, 0.95f, 0f, 0.1f, 0.85f, 2, scene.level, Dimensions.heightStepB, false);

		// A pair of columns at three of the nine scenery depths, placed by tileRect for their depth.
		DefaultGroupLayer scenery = new DefaultGroupLayer();
		float[] depths = new float[] { Dimensions.trunkDepth2, Dimensions.trunkDepth5, Dimensions.trunkDepth8 };
		int[] types = new int[] { 2, 5, 8 };
		// depths and types are read in step, so both arrays must keep the same length and order.
		for (int i = 0; i < depths.length; i++) {
			RectF left = EngineUtils.tileRect(0.04f, 0f, 0.14f, 0.85f, types[i], ScreenMetrics.heightPx, false);
			RectF right = EngineUtils.tileRect(0.86f, 0f, 0.96f, 0.85f, types[i], ScreenMetrics.heightPx, false);
			scenery.addLayer(new SimpleLayer(left, depths[i], context.getResources(), R.drawable.stone_final_atlas_xml, 1, 1));
			scenery.addLayer(new SimpleLayer(right, depths[i], context.getResources(), R.drawable.stone_final_atlas_xml, 1, 1));
		}
		scene.textureSprites.add(scenery);
		scene.actors.add(scenery);

		// The first brick class is drawn here, so the picker has advanced once before play starts.
		scene.brickClass = scene.brickPicker.nextClass();
		// The climb starts at the slowest rate, one step a physics frame.
		scene.frameScale = 0.010f;
		scene.frameMs = 33;
		// Taken last, so the time spent building the scene does not count on the level's clock.
		scene.startTime = SystemClock.elapsedRealtime();
		return scene;
	}
}

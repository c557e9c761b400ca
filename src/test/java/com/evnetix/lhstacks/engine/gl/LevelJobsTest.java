package com.evnetix.lhstacks.engine.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.evnetix.lhstacks.R;
import com.evnetix.lhstacks.behavior.BehaviorFactory;
import com.evnetix.lhstacks.engine.Persistence;
import com.evnetix.lhstacks.engine.PhysicsBody;
import com.evnetix.lhstacks.engine.ResourceLoader;
import com.evnetix.lhstacks.engine.gl.layer.FadeLayer;
import com.evnetix.lhstacks.engine.gl.layer.Layer;
import com.evnetix.lhstacks.objects.stack.ChainBlock;
import com.evnetix.lhstacks.objects.stack.FramedBlock;
import com.evnetix.lhstacks.objects.stack.SuperBlock;
import com.evnetix.lhstacks.tools.ToolDoubleBrick;
import com.evnetix.lhstacks.tools.ToolStandardBrick;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

// L1 to L5, each through ActivityGLESLevel, its view and its game loop as the program joins them.
public class LevelJobsTest extends LevelHarness {
	private static File pictures() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	}

	private boolean placementSounded() throws Exception {
		// Any of blockplacement1 to blockplacement21 counts: which note plays depends on how
		// quickly placements follow one another.
		for (int i = 1; i <= 21; i++) {
			if (shadowOf(pool()).wasResourcePlayed(R.raw.class.getField("blockplacement" + i).getInt(null))) {
				return true;
			}
		}
		return false;
	}

	// The distinct game states from now until the given one.
	private List stagesUntil(int stage) {
		// The state the game is in now is the first in the list.
		List stages = new ArrayList(Arrays.asList(game.stage));
		for (int i = 0; i < 400 && game.stage != stage; i++) {
			frames(1);
			if (!stages.contains(game.stage)) {
				stages.add(game.stage);
			}
		}
		return stages;
	}

	@Test
	public void l1TheCharacterTakesTheFirstBlockTheDistanceCountsUpInTheHudAndTheLevelMusicPlays() {
		// The view's own loop thread may have run the first pass, with the clock still standing.
		List stages = stagesUntil(1);
		assertTrue(stages.toString(), stages.equals(Arrays.asList(0, 6, 1)) || stages.equals(Arrays.asList(6, 1)));
		SuperBlock first = (SuperBlock) game.primaryInput;
		assertTrue(first.isTriggered());
		// The character stands within 1 m of the first block's centre.
		assertEquals(first.getCenter().x, game.character.getCenter().x, 1f);

		// Climbs until 0.5 m, shown as 1, then one more frame so the frame read below shows it.
		for (int i = 0; i < 400 && game.score < 0.5; i++) {
			frames(1);
		}
		frames(1);
		// The HUD reads 0001 m; the character, the block, the scenery and the HUD are drawn.
		assertEquals(3, drawn(R.drawable.digit_0));
		assertEquals(1, drawn(R.drawable.digit_1));
		assertEquals(1, drawn(R.drawable.label_m));
		assertEquals(1, drawn(R.drawable.hud_pause));
		assertEquals(2, drawn(R.drawable.hud_panel));
		assertEquals(1, drawn(drawableOf(game.character.getRenderer())));
		assertTrue(drawn(drawableOf(first.getRenderer())) > 0);
		assertTrue(drawn(drawableOf((Layer) game.actors.get(0))) >= 6);
		assertTrue(music.isPlaying());
		assertEquals(R.raw.w5bg, ResourceLoader.backgroundResId);
	}

	@Test
	public void l2ATapPlacesTheToolThereWithItsSoundAndShowsTheNextOneAndTheCentreHudPauses() throws Exception {
		playUntil(1);
		// The double brick places a chain block; after one placement the tool goes back to the
		// standard brick.
		game.brickClass = ToolDoubleBrick.class;
		// The backdrop's offset the loop hands the renderer after 30 m of climb.
		renderer.setVerticalOffset(120f);
		tapWorld(3f, 5f);

		List placed = bodies(ChainBlock.class);
		assertEquals(1, placed.size());
		assertEquals(3f, ((SuperBlock) placed.get(0)).getCenter().x, 0.1f);
		// y gets a wider tolerance than x, as the block has begun to fall.
		assertEquals(5f, ((SuperBlock) placed.get(0)).getCenter().y, 0.3f);
		assertEquals(1, game.blocksPlaced);
		assertTrue(placementSounded());
		assertEquals(ToolStandardBrick.class, game.brickClass);
		// The next tool's icon (a framed block) on the HUD, beside the first block's own.
		assertEquals(2, drawn(R.drawable.block_framed));

		// The HUD's top left corner pauses: state 3, with no second block placed by the tap.
		tapScreen(0.05f, 0.12f);
		assertEquals(3, game.stage);
		assertEquals(1, game.blocksPlaced);
		assertEquals(1, bodies(FramedBlock.class).size());
	}

	@Test
	public void l3TheClimbBringsItsSpawnsABorderRemovesABlockWithABurstAndABatKnocksOneAway() throws Exception {
		playUntil(1);
		// A block dropped against the right border goes, with a burst and two fading marks.
		tapWorld(9f, 5f);
		frames(2);
		assertEquals(1, bodies(FramedBlock.class).size());
		assertEquals(1, named(game.pendingUpdates, "ParticleBurstBehavior"));
		assertEquals(2, count(game.effectLayers, FadeLayer.class));

		// A spawned platform's bat knocks a falling block up and away, with a pulse.
		BehaviorFactory.createSpawnedPlatform(app, game, 0.2f, 0.45f, 0.1f);
		tapWorld(2.5f, 5f);
		Body block = ((SuperBlock) bodies(FramedBlock.class).get(0)).getBody();
		for (int i = 0; i < 30 && named(game.pendingUpdates, "ScalePulseAction") == 0; i++) {
			frames(1);
		}
		assertEquals(1, named(game.pendingUpdates, "ScalePulseAction"));
		// Knocked away: at least 2 m/s sideways and moving up, as y grows downward in this world.
		assertTrue(Math.abs(block.getLinearVelocity().x) >= 2f && block.getLinearVelocity().y < 0f);

		// Past 7 m the loop schedules an obstacle, past 15 m ledges or platforms above the view.
		int triggers = game.pendingUpdates.size();
		List before = bodies(Object.class);
		// Just below 15 m, so the next frames cross it.
		game.score = 14.99;
		frames(4);
		assertTrue(game.pendingUpdates.size() > triggers);
		int above = 0;
		for (Object body : bodies(Object.class)) {
			// -game.score is the view's top edge in world y; a new body above it was spawned out
			// of sight.
			above += !before.contains(body) && ((PhysicsBody) body).getBounds().top < -game.score ? 1 : 0;
		}
		assertTrue(above >= 2);
	}

	@Test
	public void l4ThePauseMenuFreezesTheGameAndTheMusicResumesSavesAScreenshotAndLeads() throws Exception {
		playUntil(1);
		frames(10);
		tapWorld(3f, 4f);
		tapScreen(0.05f, 0.12f);
		// The block is placed and the game paused at once, so its centre is taken while it falls.
		Vec2 falling = new Vec2(((SuperBlock) bodies(FramedBlock.class).get(0)).getCenter());
		frames(10);
		assertEquals(3, game.stage);
		// Exact equality: no physics step ran while paused.
		assertEquals(falling, ((SuperBlock) bodies(FramedBlock.class).get(0)).getCenter());
		assertFalse(music.isPlaying());
		assertEquals(1, drawn(R.drawable.menu_resume));

		tapScreen(0.5f, 0.3f);
		frames(4);
		assertEquals(1, game.stage);
		assertTrue(music.isPlaying());
		assertTrue(((SuperBlock) bodies(FramedBlock.class).get(0)).getCenter().y > falling.y);

		// Screenshot: the game resumes, and after 400 ms the next frame the GL thread draws is
		// saved; the renderer draws on its own thread while the loop waits for the frame.
		activity.onBackPressed();
		assertEquals(3, game.stage);
		// The screenshot row of the menu.
		tapScreen(0.5f, 0.65f);
		assertEquals(1, game.stage);
		final AtomicBoolean stop = new AtomicBoolean();
		Thread glThread = new Thread() {
			public void run() {
				while (!stop.get()) {
					renderer.onDrawFrame(null);
				}
			}
		};
		glThread.start();
		try {
			// With draw false the only frames come from glThread; 14 frames of 33 ms are 462 ms,
			// past the 400 ms wait.
			frames(14, false);
		} finally {
			stop.set(true);
			glThread.join();
		}
		frames(1);
		assertTrue(Arrays.toString(pictures().list()).contains("LittleHappy.png"));
		assertEquals("Screenshot saved to Pictures.", ShadowToast.getTextOfLatestToast());

		// Leaving the app opens the menu; its main menu row ends the level.
		controller.pause().stop();
		assertEquals(3, game.stage);
		assertFalse(music.isPlaying());
		// The resume starts a new loop thread, which is taken over like the first.
		controller.restart().resume();
		takeOver();
		frames(2);
		assertEquals(3, game.stage);
		tapScreen(0.5f, 0.3f);
		assertEquals(1, game.stage);
		tapScreen(0.05f, 0.12f);
		// Resumed, then paused again, and the main menu row is tapped.
		tapScreen(0.5f, 0.48f);
		assertTrue(activity.isFinishing());
		assertFalse(loop.isRunning());
	}

	@Test
	public void l5LosingTheTargetEndsTheRunWithTheResultsAKeptNewBestShareAndReplay() throws Exception {
		playUntil(1);
		tapWorld(5.5f, 8f);
		SuperBlock placed = (SuperBlock) bodies(FramedBlock.class).get(0);
		// Waits until the character's target is the placed block.
		for (int i = 0; i < 400 && game.secondaryInput == null; i++) {
			frames(1);
		}
		assertSame(placed, game.secondaryInput);

		// The block the character climbs to is knocked off the tower.
		placed.getBody().setLinearVelocity(new Vec2(6f, -3f));
		// Play, then states 4 and 5, then the results, in that order and with no other between.
		assertEquals(Arrays.asList(1, 4, 5, 2), stagesUntil(2));
		frames(40);
		// Title, medal, blocks used and the three buttons; the new best's sound follows the medal's.
		assertEquals(1, drawn(R.drawable.letter_g));
		assertEquals(1, drawn(R.drawable.medal));
		assertEquals(1, drawn(R.drawable.block_marsh));
		assertEquals(3, drawn(R.drawable.button_close) + drawn(R.drawable.share) + drawn(R.drawable.button_replay));
		assertTrue(shadowOf(pool()).wasResourcePlayed(R.raw.coindrop) && shadowOf(pool()).wasResourcePlayed(R.raw.coincollect));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ad).getVisibility());
		// The new best is written encrypted and read back on the next start.
		double best = game.score;
		assertTrue(best > 0);
		assertEquals(best, Persistence.getDouble(8), 0);
		// The best is zeroed in memory, so only the stored value can bring it back on reload.
		Persistence.setDouble(8, 0);
		Persistence.loadData(app, 20);
		assertEquals(best, Persistence.getDouble(8), 0);

		// The share button: a chooser wrapping an intent whose stream is a non-empty file in
		// Pictures.
		tapScreen(0.48f, 0.655f);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Uri coin = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertTrue(new File(coin.getPath()).length() > 0);
		assertEquals(pictures(), new File(coin.getPath()).getParentFile());

		GameScene ended = game;
		// Replay builds a new scene with no blocks placed and hides the ad.
		tapScreen(0.69f, 0.655f);
		assertNotSame(ended, game);
		assertNotNull(game.character);
		assertEquals(0, game.blocksPlaced);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.ad).getVisibility());
	}
}

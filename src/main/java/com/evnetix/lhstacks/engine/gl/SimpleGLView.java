/*
 * Hosts a level on an OpenGL ES 2 surface. The constructor derives static screen and depth
 * measures, builds the level for the intent's level id, and starts a GameLoopThread over it and
 * one shared LevelRenderer. onResume and reloadLevel stop and join that thread, then start a new
 * one over either the same level or a newly built one. Touches are tagged with the renderer's
 * scroll position and passed to the level, then to a pinch detector and a gesture detector.
 */
package com.evnetix.lhstacks.engine.gl;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Parcel;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.evnetix.lhstacks.behavior.DelayedTrigger;
import com.evnetix.lhstacks.engine.Dimensions;
import com.evnetix.lhstacks.engine.EngineUtils;
import com.evnetix.lhstacks.engine.Persistence;
import com.evnetix.lhstacks.engine.ScreenMetrics;
import com.evnetix.lhstacks.engine.Settings;
import com.evnetix.lhstacks.engine.gl.layer.Layer;

import org.jbox2d.common.Vec2;

public class SimpleGLView extends GLSurfaceView implements
		GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {
	
	private GameScene level = null;
	private int levelId = 0;

	private LevelRenderer renderer;
	/**
	 * Replaced by a new thread on every onResume and reloadLevel, so a reference taken from
	 * getGameMachine before then points at a stopped loop.
	 */
	private GameLoopThread gameMachine;
	private GestureDetector gestureDetector = null;
	private ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(), this);
	
	public SimpleGLView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// GLSurfaceView requires this call before setRenderer below.
		this.setEGLContextClientVersion(2);
		// Only a two-finger pinch zooms; a double tap and drag stays two taps.
		scaleDetector.setQuickScaleEnabled(false);
		
		// Without a level_id extra this is -101, while onResume falls back to -1, which it treats
		// as keeping the current level.
		levelId = ((Activity)context).getIntent().getIntExtra(
                "level_id", -101);

		// Screen metrics are static and computed once per process; a height of zero pixels means
		// they have not been set yet.
		if(ScreenMetrics.physicalHeightPx == 0 ) {

            // check the screen ratio to see if we should use the physical screen maximum height as a fixed number of pixels
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // If the screen is less tall for its width than minAspectRatio, the height fits and
            // the extra width becomes paddingX. Otherwise 10 metres span the full width, so a
            // 1080-pixel-wide screen gets 108 pixels per metre and a paddingX of 0, with any
            // leftover height in paddingY.
            if( (((float)metrics.heightPixels)/metrics.widthPixels) < ScreenMetrics.minAspectRatio ) {
                ScreenMetrics.heightMetres = 10.0f * ScreenMetrics.minAspectRatio;
                ScreenMetrics.pixelsPerMetre = metrics.heightPixels / ScreenMetrics.heightMetres;
                ScreenMetrics.widthPx = 10.0f * ScreenMetrics.pixelsPerMetre;
                ScreenMetrics.heightPx = ScreenMetrics.heightMetres * ScreenMetrics.pixelsPerMetre;
            } else {
                ScreenMetrics.pixelsPerMetre = metrics.widthPixels / 10.0f;
                ScreenMetrics.widthPx = 10.0f * ScreenMetrics.pixelsPerMetre;
                ScreenMetrics.heightMetres = 10.0f * ScreenMetrics.minAspectRatio;
                ScreenMetrics.heightPx = ScreenMetrics.heightMetres * ScreenMetrics.pixelsPerMetre;
            }

            ScreenMetrics.paddingX = metrics.widthPixels - ScreenMetrics.widthPx;
            ScreenMetrics.paddingY = metrics.heightPixels - ScreenMetrics.heightPx;
            ScreenMetrics.physicalWidthPx = metrics.widthPixels;
            ScreenMetrics.physicalHeightPx = metrics.heightPixels;
            // The same values under the names the level's other classes read them by.
            ScreenMetrics.pixelsPerMeter = ScreenMetrics.pixelsPerUnit = ScreenMetrics.blockSize = ScreenMetrics.worldScale =
                    ScreenMetrics.physicsScaleX = ScreenMetrics.unitScale = ScreenMetrics.sizeFactor = ScreenMetrics.pixelsPerMetre;
            ScreenMetrics.worldHeight = ScreenMetrics.heightUnit = ScreenMetrics.physicsScaleY = ScreenMetrics.heightScale =
                    ScreenMetrics.viewHeight = ScreenMetrics.heightMetres;
            ScreenMetrics.unitWidth = ScreenMetrics.pixelScaleX = ScreenMetrics.spawnWidth = ScreenMetrics.screenSize = ScreenMetrics.widthPx;
            ScreenMetrics.unitHeight = ScreenMetrics.pixelScaleY = ScreenMetrics.spawnHeight = ScreenMetrics.heightPx;
            ScreenMetrics.screenWidth = ScreenMetrics.physicalWidthPx;
            ScreenMetrics.screenHeight = ScreenMetrics.physicalHeightPx;

            // With 108 pixels per metre this gives 1 / 7.56, about 0.132.
            Settings.scaleFactor = 1f/(0.07f * ScreenMetrics.pixelsPerMetre) ;
        }

        // Unlike ScreenMetrics, these depths are recomputed on every construction. Half of
        // heightPx is divided by the tangent of 0.3927 (about 0.414), so a heightPx of 1600 gives
        // about 1931, and maxHeight is four times that.
        Dimensions.heightStepC = ScreenMetrics.heightPx / 2f / (FloatMath.sin(0.39269906f) / FloatMath.cos(0.39269906f)) ;
		Dimensions.maxHeight = 4 * Dimensions.heightStepC;

		// These are the BACK_PLAY_GROUND and FORE_PLAY_GROUND of the log below, set 0.2% of
		// maxHeight behind and in front of heightStepC.
		Dimensions.heightStepB = Dimensions.heightStepC + Dimensions.maxHeight * 0.002f;
		Dimensions.screenHeightRef = Dimensions.heightStepC - Dimensions.maxHeight * 0.002f;

		// The three background depths step down by a tenth of maxHeight from 97%, giving 97%, 87%
		// and 77% of maxHeight.
		Dimensions.backBackgroundDepth = 0.97f * Dimensions.maxHeight;
		Dimensions.backgroundDepth =  Dimensions.backBackgroundDepth - Dimensions.maxHeight * 0.1f;
        Dimensions.foreBackgroundDepth =  Dimensions.backgroundDepth - Dimensions.maxHeight * 0.1f;

        // trunk depths are evenly spaced between the back play ground and the fore background
		final float trunkWidthSpeedDiff = (Dimensions.foreBackgroundDepth - Dimensions.heightStepB) / 10f;
		// Nine steps, each a tenth of the gap, leave trunkDepth9 one step short of
		// foreBackgroundDepth.
		Dimensions.trunkDepth1 = Dimensions.heightStepB + trunkWidthSpeedDiff;
        Dimensions.trunkDepth2 = Dimensions.trunkDepth1 + trunkWidthSpeedDiff;
        Dimensions.trunkDepth3 = Dimensions.trunkDepth2 + trunkWidthSpeedDiff;
        Dimensions.trunkDepth4 = Dimensions.trunkDepth3 + trunkWidthSpeedDiff;
        Dimensions.trunkDepth5 = Dimensions.trunkDepth4 + trunkWidthSpeedDiff;
        Dimensions.trunkDepth6 = Dimensions.trunkDepth5 + trunkWidthSpeedDiff;
        Dimensions.trunkDepth7 = Dimensions.trunkDepth6 + trunkWidthSpeedDiff;
        Dimensions.trunkDepth8 = Dimensions.trunkDepth7 + trunkWidthSpeedDiff;
        Dimensions.trunkDepth9 = trunkWidthSpeedDiff + Dimensions.trunkDepth8;

		// This uses the same angle as heightStepC, so each trunk scale is heightPx *
		// perspectiveRatio / depth. At the heightStepC depth the scale would be about 2, and
		// deeper trunks get smaller scales.
		final float perspectiveRatio =  (float)((1.0 / Math.tan(0.39269907711482455)));

        Dimensions.trunkScale1 = ScreenMetrics.heightPx / (Dimensions.trunkDepth1 / perspectiveRatio);
        Dimensions.trunkScale2 = ScreenMetrics.heightPx / (Dimensions.trunkDepth2 / perspectiveRatio);
        Dimensions.trunkScale3 = ScreenMetrics.heightPx / (Dimensions.trunkDepth3 / perspectiveRatio);
        Dimensions.trunkScale4 = ScreenMetrics.heightPx / (Dimensions.trunkDepth4 / perspectiveRatio);
        Dimensions.trunkScale5 = ScreenMetrics.heightPx / (Dimensions.trunkDepth5 / perspectiveRatio);
        Dimensions.trunkScale6 = ScreenMetrics.heightPx / (Dimensions.trunkDepth6 / perspectiveRatio);
        Dimensions.trunkScale7 = ScreenMetrics.heightPx / (Dimensions.trunkDepth7 / perspectiveRatio);
        Dimensions.trunkScale8 = ScreenMetrics.heightPx / (Dimensions.trunkDepth8 / perspectiveRatio);
        Dimensions.trunkScale9 = ScreenMetrics.heightPx / (Dimensions.trunkDepth9 / perspectiveRatio);

        // Foreground z offsets
		Dimensions.backForegroundDepth = 0.8f * Dimensions.heightStepC;
		// Since maxHeight is four times heightStepC, the back, middle and fore foreground depths
		// come out at 0.8, 0.6 and 0.4 of heightStepC.
		Dimensions.foregroundDepth = Dimensions.backForegroundDepth - Dimensions.maxHeight * 0.05f;
        Dimensions.foreForegroundDepth = Dimensions.foregroundDepth - Dimensions.maxHeight * 0.05f;
        // scaleA is therefore a hundredth of heightStepC, and maxWidth lies four such steps nearer
        // than screenHeightRef.
        Dimensions.scaleA = 0.025f * (Dimensions.heightStepC - Dimensions.foregroundDepth);
        Dimensions.maxWidth = Dimensions.screenHeightRef - 4 * Dimensions.scaleA;

		Log.d("SimpleGLView", "Layer Report" + "\n" +
                "------------" + "\n" +
                "FORE_FOREGROUND = " + Dimensions.foreForegroundDepth + "\n" +
                "FOREGROUND = " + Dimensions.foregroundDepth + "\n" +
                "BACK_FOREGROUND = " + Dimensions.backForegroundDepth + "\n" + "\n" +
                "FORE_PLAY_GROUND = " + Dimensions.screenHeightRef + "\n" +
                "PLAY_GROUND = " + Dimensions.heightStepC + "\n" +
                "BACK_PLAY_GROUND = " + Dimensions.heightStepB + "\n" + "\n" +
                "FORE_BACKGROUND = " + Dimensions.foreBackgroundDepth + "\n" +
                "BACKGROUND = " + Dimensions.backgroundDepth + "\n" +
                "BACK_BACKGROUND = " + Dimensions.backBackgroundDepth + "\n" +
                "FG_TICK = " + Dimensions.scaleA + "\n" +
                "---TRUNKS---" + "\n" +
                "TRUNK_1 = " + Dimensions.trunkDepth1 + "\n" +
                "TRUNK_2 = " + Dimensions.trunkDepth2 + "\n" +
                "TRUNK_3 = " + Dimensions.trunkDepth3 + "\n" +
                "TRUNK_4 = " + Dimensions.trunkDepth4 + "\n" +
                "TRUNK_5 = " + Dimensions.trunkDepth5 + "\n" +
                "TRUNK_6 = " + Dimensions.trunkDepth6 + "\n" +
                "TRUNK_7 = " + Dimensions.trunkDepth7 + "\n" +
                "TRUNK_8 = " + Dimensions.trunkDepth8 + "\n" +
                "TRUNK_9 = " + Dimensions.trunkDepth9 + "\n" + "\n" +
                "SCREEN_WIDTH_METRES = " + 10.0f + "\n" +
                "SCREEN_WIDTH_PX = " + ScreenMetrics.widthPx + "\n" +
                "PHYSICAL_SCREEN_WIDTH_PX = " + ScreenMetrics.physicalWidthPx + "\n" +
                "SCREEN_HEIGHT_METRES = " + ScreenMetrics.heightMetres + "\n" +
                "SCREEN_HEIGHT_PX = " + ScreenMetrics.heightPx + "\n" +
                "PHYSICAL_SCREEN_HEIGHT_PX = " + ScreenMetrics.physicalHeightPx + "\n" +
                "PADDINGX = " + ScreenMetrics.paddingX + "\n" +
                "PADDINGY = " + ScreenMetrics.paddingY + "\n");


		// The renderer is created and attached once per view; reloads and resumes keep it and only
		// reset its scroll.
		renderer = new LevelRenderer(context);
		this.setRenderer(renderer);
		level = StoneLevelBuilder.createLevel(
				levelId,
				context,
				this
		);

        renderer.setScrollBounds(ScreenMetrics.heightPx, 0f);
		
		// Simulation and Draw:
		gameMachine = new GameLoopThread(context, level, renderer);
		gameMachine.start();
		
		// The first build queues its DelayedTrigger with a second argument of 650; later builds
		// use 500.
		level.pendingUpdates.add(
				new DelayedTrigger(
						2000,
						650
				)
		);

		gestureDetector = new GestureDetector(context, this);
	}

	/**
	 * Back in ActivityGLESLevel calls this. Only state 1 moves to 3; every other state is left as
	 * it is.
	 */
	public void pauseGame() {
		if(gameMachine.getGameState() == 1) {
			gameMachine.changeState(3);
		}
	}

	public void moveTo(float displacement, float position, int transitionDuration) {
		renderer.startScroll(displacement, position, transitionDuration);
	}
	
	/**
	 * The old loop is stopped and joined before the level it drives is replaced. If the join is
	 * interrupted, the trace is printed and the reload goes on without waiting.
	 */
	public void reloadLevel(Context context) {
		gameMachine.setRunning(false);
		try {
			gameMachine.join();
		} catch (InterruptedException e) { e.printStackTrace(); }
		// Data is saved with argument 16, as the activity does on stop, before the level is
		// rebuilt.
		Persistence.saveData(context, 16);
		
		level = StoneLevelBuilder.createLevel(
				levelId,
				context,
				this
		);

        renderer.setScrollBounds(ScreenMetrics.heightPx, 0f);
        // Unlike a level switch in onResume, a reload also resets the vertical offset and
        // increments persisted int 80 below.
        renderer.setVerticalOffset(0f);
		
		gameMachine = new GameLoopThread(context, level, renderer);
		gameMachine.start();
		renderer.resetScroll();
		
		level.pendingUpdates.add(
				new DelayedTrigger(
						2000,
						500
				)
		);
		Persistence.incrementInt(80);
		gestureDetector = new GestureDetector(context, this);
		System.gc();
	}
	/**
	 * @return the gameMachine
	 */
	public GameLoopThread getGameMachine() {
		return gameMachine;
	}

	public Vec2 getRendererScrollPosition() {
		return new Vec2(renderer.getScrollPosition());
	}
	
	/**
	 * Returning true for the down event keeps this view receiving the rest of the gesture, which
	 * the scale detector also needs.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	/**
	 * Flings, scrolls and taps are consumed without acting on them.
	 */
	@Override
	public boolean onFling(
			MotionEvent e1,
			MotionEvent e2,
			float velocityX,
			float velocityY
	) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {}

	@Override
	public void onResume() {
		super.onResume();
		
		// Reads the current intent, which ActivityGLESLevel replaces in onNewIntent; -1 means
		// there is no level_id extra.
		int levelIndex =  ((Activity)super.getContext()).getIntent().getIntExtra(
                "level_id",
                -1
        );
		// The running loop is always stopped and joined first, whichever branch follows.
		gameMachine.setRunning(false);
		
		try {
			gameMachine.join();
		} catch (InterruptedException e) { e.printStackTrace(); }
		// A value of -1 or the same id keeps the existing level object and its progress; any other
		// id builds that level from scratch.
		if (levelIndex == -1 || levelId == levelIndex) {
			// The new loop carries on the old one's remembered state, which the pause menu resumes,
			// and the origin of the game-over fall.
			int resumeState = gameMachine.getResumeState();
			Vec2 touchOrigin = gameMachine.touchOrigin;
			gameMachine = new GameLoopThread(super.getContext(), level, renderer);
			gameMachine.setResumeState(resumeState);
			gameMachine.touchOrigin = touchOrigin;
			gameMachine.start();
			renderer.resetScroll();
			
			//Make sure the renderer has a canvas:
			final Parcel canvas = Parcel.obtain();
			
			// Writes each entry of textureSprites, in list order, into one parcel;
			// setDataPosition(0) then rewinds it so the renderer reads from the first entry.
			for (
					int index = 0;
					index < level.textureSprites.size();
					index++
			) {
				((Layer) level.textureSprites.get(index)).writeState(canvas);
			}
			canvas.setDataPosition(0);
			// Sync Renderer with the draw thread:
			renderer.setPendingParcel(canvas);
		} else { // Different level:
			// Unlike reloadLevel, switching levels here saves no data and leaves the vertical
			// offset and persisted int 80 untouched.
			levelId = levelIndex;
			level = StoneLevelBuilder.createLevel(
					levelId,
					super.getContext(),
					this
			);
			
			renderer.setScrollBounds(ScreenMetrics.heightPx, 0f);
			
			gameMachine = new GameLoopThread(super.getContext(), level, renderer);
			gameMachine.start();
			renderer.resetScroll();
			
			level.pendingUpdates.add(
					new DelayedTrigger(
							2000,
							500
					)
			);
			gestureDetector = new GestureDetector(super.getContext(), this);
			System.gc();
		}
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		
		// Factors within 0.1 of 1 are ignored, so 1.05 does nothing and 1.12 moves the view.
		// Because this method always returns false, the factor is measured against the span at the
		// start of the pinch, so once the fingers pass a 10% change every later event translates
		// the view.
		if (Math.abs(detector.getScaleFactor() - 1.0f) < 0.1f) {
			return false;
		}
		float spanY = detector.getCurrentSpan();
		
		// Spreading the fingers gives a negative span
		if (detector.getScaleFactor() > 1.0f) {
			spanY *= -1f;
		}
        // Moves by a tenth of the finger span: a 400-pixel pinch gives 40, and a 400-pixel spread
        // gives -40.
        renderer.translateView(0, 0f, spanY / 10.0f);

		return false;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {}

	@Override
	public boolean onScroll(
			MotionEvent e1,
			MotionEvent e2,
			float distanceX,
			float distanceY
	) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		EngineUtils.normalizeTouch(e);
		
		// The scroll position is packed into the event's edge flags through PackedPosition, y in
		// the high 16 bits and x in the low 16, each truncated to an int first.
		e.setEdgeFlags(new PackedPosition(
				(int) renderer.getScrollPosition().x,
				(int) renderer.getScrollPosition().y
				).getPacked()
		);

		// The level gets the event with the negated scroll position as its offset.
		level.setLastEventOffset(
				e,
				-renderer.getScrollPosition().x,
				-renderer.getScrollPosition().y
		);

		scaleDetector.onTouchEvent(e);
		return gestureDetector.onTouchEvent(e);
	}
}

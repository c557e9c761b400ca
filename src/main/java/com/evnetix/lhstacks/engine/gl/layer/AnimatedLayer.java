/*
 * Plays a flip-book animation. The constructor reads an animation-list XML resource into an array
 * of FrameLayer frames, each with its own duration. writeState then moves the current frame
 * forward by elapsed time and writes only that frame. Transform, color and alpha setters are
 * copied to every frame, so changing frames keeps the same look. start or restart must run, or
 * autoStart must be passed, before frames advance; until then writeState keeps writing the frame
 * at frameIndex.
 */
package com.evnetix.lhstacks.engine.gl.layer;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.SystemClock;

import java.io.IOException;

import org.jbox2d.common.Vec2;
import org.xmlpull.v1.XmlPullParserException;

public class AnimatedLayer extends Layer {
	/**
	 * Sized from the framecount attribute and filled in document order; only that many item tags
	 * are read.
	 */
	private FrameLayer frames[] = null;
	private boolean oneShot = false;
	/**
	 * Elapsed-realtime mark, in milliseconds, of when the current frame began showing; it is reset
	 * on each frame change.
	 */
	private long startTime = -1L;
	private int frameIndex = 0;
	private boolean running = false;
	/**
	 * When true, a finished one-shot marks the layer done so it stops writing; StateLayer turns
	 * this off.
	 */
	private boolean hideOnFinish = true;

	public AnimatedLayer(RectF bounds, int animatedListResource,
			Resources resources, float depth, boolean autoStart,
			int alignFlags) {
		int frameCount = 0;
		XmlResourceParser xmlResourceParser = resources
				.getXml(animatedListResource);
		try {
			int eventType = xmlResourceParser.getEventType();
			do {
				if (eventType == XmlResourceParser.END_DOCUMENT) {
					break;
				}
				if (eventType == XmlResourceParser.START_TAG) {
					if (xmlResourceParser.getName()
							.equals("animation-list")) {
						if (xmlResourceParser.getAttributeCount() > 0) {
							oneShot = xmlResourceParser.getAttributeBooleanValue(
									null, "oneshot", false);
							// The array length fixes how many item tags are loaded; items past
							// that count are never reached.
							frames = new FrameLayer[xmlResourceParser.getAttributeIntValue(null,
									"framecount", 0)];
						}
					}
					else if (xmlResourceParser.getName().equals("item")) {
						// Frame duration in milliseconds, compared against
						// SystemClock.elapsedRealtime differences in writeState; defaults to 100.
						long duration = xmlResourceParser.getAttributeIntValue(
								null, "duration", 100);
						int atlasResourceId = xmlResourceParser
								.getAttributeResourceValue(null, "atlasxml", -1);
						if (atlasResourceId == -1) {
							throw new RuntimeException(
									"Invalid resourceID (-1) encountered while loading GLESAnimatedLayer.");
						}

						int index = xmlResourceParser.getAttributeIntValue(null, "index", -1);
						if (index == -1) {
							throw new RuntimeException("Invalid index (-1) encountered while loading GLESAnimatedLayer.");
						}
						frames[frameCount] = new FrameLayer(bounds, resources, duration, depth, atlasResourceId, index, alignFlags);
						frameCount++;
						// Stops parsing once the array is full, so the rest of the document is not
						// read.
						if (frameCount >= frames.length) {
							break;
						}
					}
				}
				eventType = xmlResourceParser.next();
			} while (true);
		} catch (XmlPullParserException e) {
			// Parse and read errors are printed and not rethrown, so construction continues with
			// the frames loaded so far.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		xmlResourceParser.close();
		// Starting after parsing means the first frame's clock begins only once all frames exist.
		if (autoStart) {
			start();
		}
	}

	public void restart() {
		// Rewinds to frame 0 and restarts its timing; StateLayer calls this on each state switch.
		startTime = SystemClock.elapsedRealtime();
		frameIndex = 0;
		running = true;
	}

	@Override
	public void setRotation(float angle) {
		for (int index = 0; index < frames.length; index++)
			frames[index].setRotation(angle);
	}

	@Override
	public void setOffset(float x, float y) {
		for (int index = 0; index < frames.length; index++)
			frames[index].setOffset(x, y);
	}

	@Override
	public void setColor(float redIntensity, float greenIntensity, float blueIntensity) {
		for (int index = 0; index < frames.length; index++) {
			frames[index].setColor(redIntensity, greenIntensity, blueIntensity);
		}

	}

	@Override
	public void writeState(Parcel parcel) {
		// Nothing is written once done or when there are no frames; a stopped one-shot keeps
		// showing its last frame.
		if (!isDone() && frames.length != 0) {
			if (running) {
				long elapsedTime = SystemClock.elapsedRealtime() - startTime;
				// Moves forward at most one frame per write and restarts the clock from now, so a
				// late write never skips frames. With 100 ms frames and 250 ms elapsed, the index
				// moves by one and the extra 150 ms is dropped.
				if (elapsedTime >= frames[frameIndex].getDuration()) {
					startTime = SystemClock.elapsedRealtime();
					frameIndex++;
					if (frameIndex >= frames.length) {
						if (oneShot) {
							running = false;
							if (hideOnFinish) {
								markDone();
							}
							// Clamps the index to the last frame so the write below still has a
							// frame to show.
							frameIndex = frames.length - 1;
						}
						else {
							// Looping animations wrap back to frame 0.
							frameIndex = 0;
						}
					}
				}
			}
			frames[frameIndex].writeState(parcel);
		}
	}

	@Override
	public void startMotion(Vec2 redMotion, Vec2 greenMotion, Vec2 blueMotion, long duration) {
		for (int frameIndex = 0; frameIndex < frames.length; frameIndex++) {
			frames[frameIndex].startMotion(redMotion, greenMotion, blueMotion, duration);
		}
	}

	public void setHideOnFinish(boolean flag) {
		hideOnFinish = flag;
	}

	public void start() {
		startTime = SystemClock.elapsedRealtime();
		running = true;
		if (!isRunning()) {
			frameIndex = 0;
		}
	}

	@Override
	public void setAlpha(float alpha) {
		for (int frameIndex = 0; frameIndex < frames.length; frameIndex++) {
			frames[frameIndex].setAlpha(alpha);
		}
	}

	@Override
	public void setScale(float sx, float sy) {
		for (int frameIndex = 0; frameIndex < frames.length; frameIndex++) {
			frames[frameIndex].setScale(sx, sy);
		}
	}

	public void setOneShot(boolean flag) {
		oneShot = flag;
	}

	@Override
	public void rotate(float angle) {
		for (int frameIndex = 0; frameIndex < frames.length; frameIndex++) {
			frames[frameIndex].rotate(angle);
		}
	}

	@Override
	public void translate(float x, float y) {
		for (int frameIndex = 0; frameIndex < frames.length; frameIndex++) {
			frames[frameIndex].translate(x, y);
		}
	}

	public boolean isRunning() {
		return running;
	}

	public void setPosition(float x, float y) {
		for (int frameIndex = 0; frameIndex < frames.length; frameIndex++) {
			frames[frameIndex].setPosition(x, y);
		}
	}
}

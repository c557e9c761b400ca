package com.evnetix.lhstacks.engine.gl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Log;

import com.evnetix.lhstacks.engine.BitmapConsumer;
import com.evnetix.lhstacks.engine.EngineUtils;
import com.evnetix.lhstacks.engine.ScreenMetrics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.jbox2d.common.Vec2;

/**
 * Draws the layer list the game loop writes each frame (the records of SimpleLayer.writeState and
 * GlowLayer.writeState) as quads seen by a 45 degree perspective camera: x right, y down, z the
 * depth from the eye. The play area (ScreenMetrics.unitWidth x unitHeight pixels, where the loop
 * lays out the world, the HUD and the panels) fills the surface at the play ground's depth, as
 * EngineUtils.normalizeTouch maps the touches into it.
 */
public class LevelRenderer implements GLSurfaceView.Renderer {

	/**
	 * Vertices arrive in play-area pixels, and uMvp takes them through model, view and projection
	 * in one multiply. With uTextured 0 the texel is opaque white, so the quad is drawn in plain
	 * uColor.
	 */
	private static final String VERTEX_SHADER =
			"uniform mat4 uMvp;\n" +
			"attribute vec4 aPos;\n" +
			"attribute vec2 aUv;\n" +
			"varying vec2 vUv;\n" +
			"void main() {\n" +
			"	vUv = aUv;\n" +
			"	gl_Position = uMvp * aPos;\n" +
			"}\n";
	// Textures are premultiplied; colour above 1 brightens up to the texel's alpha.
	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n" +
			"uniform sampler2D uTex;\n" +
			"uniform float uTextured;\n" +
			"uniform vec4 uColor;\n" +
			"varying vec2 vUv;\n" +
			"void main() {\n" +
			"	vec4 t = mix(vec4(1.0), texture2D(uTex, vUv), uTextured);\n" +
			"	gl_FragColor = vec4(min(t.rgb * uColor.rgb, vec3(t.a)), t.a) * uColor.a;\n" +
			"}\n";

	/**
	 * One decoded record. Its vertices are four corners of x, y, z, u, v in strip order (20
	 * floats): corners 0 and 2 span the width, and corners 0 and 3 are diagonal.
	 */
	private static class Quad {
		int drawableId;
		float[] vertices;
		float alpha, red, green, blue, x, y, rotation, scaleX, scaleY;
		boolean glow;
		float glowRadius, glowIntensity, glowSpread;
	}

	private Context context;
	/**
	 * Set on the loop's thread under this object's lock, and taken and cleared by onDrawFrame.
	 */
	private Parcel pending = null;
	/**
	 * The last decoded list, drawn again each frame until a new parcel arrives.
	 */
	private List frame = new ArrayList();

	private int program = 0;
	private int mvpHandle, texturedHandle, colorHandle, posHandle, uvHandle;
	/**
	 * One quad is 4 corners x 5 floats x 4 bytes = 80 bytes. The buffer is direct and in native
	 * order, as GL client arrays need.
	 */
	private FloatBuffer quadBuffer = ByteBuffer.allocateDirect(20 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	private float[] projection = new float[16];
	private float[] viewProjection = new float[16];
	private float[] model = new float[16];
	private float[] mvp = new float[16];

	private float scrollX = 0f, scrollY = 0f;
	private float scrollMax = 0f, scrollMin = 0f;
	private float viewX = 0f, viewY = 0f, viewZ = 0f;
	private float fromX, fromY, toX, toY;
	private long scrollStart = 0, scrollDuration = 0;

	private BitmapConsumer captureConsumer = null;
	private int captureWidth, captureHeight;

	public LevelRenderer(Context context) {
		this.context = context;
	}

	/**
	 * Hands over the next draw list; the renderer owns and recycles it, and reads it from its start.
	 */
	public synchronized void setPendingParcel(Parcel parcel) {
		// A newer list replaces an unread one, so only the latest is drawn. Handing in the same
		// parcel again keeps it.
		if (pending != null && pending != parcel) {
			pending.recycle();
		}
		pending = parcel;
	}

	public synchronized void setScrollBounds(float max, float min) {
		scrollMax = max;
		scrollMin = min;
		// E.g. bounds 0 to 500 pull a scrollY of 620 back to 500. If min exceeds max, min wins.
		scrollY = Math.max(min, Math.min(max, scrollY));
	}

	/**
	 * The climb's backdrop offset, which grows with the distance. This renderer draws no backdrop,
	 * so it moves nothing: the draw list already places the world for the climb, and the HUD, the
	 * panels and the taps that hit them stay where the loop measures them.
	 */
	public void setVerticalOffset(float offset) {
	}

	/** Stops any scroll and puts the camera back at its rest position, the lower bound. */
	public synchronized void resetScroll() {
		scrollDuration = 0;
		scrollX = 0f;
		scrollY = scrollMin;
	}

	/** Scrolls by displacement across and to position (within the bounds) down, over durationMs. */
	public synchronized void startScroll(float displacement, float position, int durationMs) {
		// Settles any running scroll first, so the new one starts from where the camera is now.
		advanceScroll();
		fromX = scrollX;
		fromY = scrollY;
		toX = scrollX + displacement;
		// Only the vertical target is clamped; the horizontal one can go anywhere.
		toY = Math.max(scrollMin, Math.min(scrollMax, position));
		scrollStart = SystemClock.elapsedRealtime();
		// At least 1 ms, because 0 means no scroll to advanceScroll. A duration of 0 therefore
		// jumps on the next frame.
		scrollDuration = Math.max(1, durationMs);
	}

	/** Moves the scene by (x, y, z) pixels; a positive z pushes it away (zooms out). */
	public synchronized void translateView(float x, float y, float z) {
		// The depth at which unitHeight pixels fill the 45 degree view is half the height /
		// tan(22.5°): e.g. 480 gives about 579. viewZ is kept within half of that either way.
		float depth = ScreenMetrics.unitHeight / 2f / (float) Math.tan(Math.PI / 8);
		viewX += x;
		viewY += y;
		viewZ = Math.max(-0.5f * depth, Math.min(0.5f * depth, viewZ + z));
	}

	/** The camera's offset in pixels: add it to a touch point to get the point in the scene. */
	public synchronized Vec2 getScrollPosition() {
		advanceScroll();
		// E.g. a scroll of (0, 100) and a view moved by (0, 40) gives (0, 60).
		return new Vec2(scrollX - viewX, scrollY - viewY);
	}

	/** After the next frame, hands its pixels, as a width x height bitmap, to the consumer. */
	public synchronized void requestCapture(BitmapConsumer consumer, int width, int height) {
		captureConsumer = consumer;
		captureWidth = width;
		captureHeight = height;
	}

	private void advanceScroll() {
		if (scrollDuration == 0) {
			return;
		}
		float t = Math.min(1f, (SystemClock.elapsedRealtime() - scrollStart) / (float) scrollDuration);
		// Ease-out: at t = 0.5 the camera has covered 75% of the way.
		float eased = 1f - (1f - t) * (1f - t);
		scrollX = fromX + (toX - fromX) * eased;
		scrollY = fromY + (toY - fromY) * eased;
		if (t >= 1f) {
			scrollDuration = 0;
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// A new surface brings a new GL context, where texture names from an earlier one are not
		// valid, so the pool is cleared before any draw.
		TexturePool.clear();
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program);
		mvpHandle = GLES20.glGetUniformLocation(program, "uMvp");
		texturedHandle = GLES20.glGetUniformLocation(program, "uTextured");
		colorHandle = GLES20.glGetUniformLocation(program, "uColor");
		posHandle = GLES20.glGetAttribLocation(program, "aPos");
		uvHandle = GLES20.glGetAttribLocation(program, "aUv");
		// No depth test: readLayers sorts the quads far to near and later ones paint over earlier
		// ones. With culling off, quads draw however their corners wind, e.g. under a negative
		// scale.
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glDisable(GLES20.GL_CULL_FACE);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glClearColor(0f, 0f, 0f, 1f);
	}

	private int compile(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		// A failed compile is only logged, and the program is still linked and used.
		if (status[0] == 0) {
			Log.e("LevelRenderer", "Shader failed: " + GLES20.glGetShaderInfoLog(shader));
		}
		return shader;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		// Uses the play area's aspect, not the surface's, so the play area stretches over the
		// whole surface.
		Matrix.perspectiveM(projection, 0, 45f, ScreenMetrics.unitWidth / ScreenMetrics.unitHeight, 1f, 100000f);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		Parcel parcel;
		BitmapConsumer consumer;
		float[] view = new float[16];
		// The parcel, capture request and camera are taken together under the lock, so calls from
		// the loop cannot change them mid-frame. The parcel is decoded outside the lock.
		synchronized (this) {
			parcel = pending;
			pending = null;
			consumer = captureConsumer;
			captureConsumer = null;
			advanceScroll();
			// The eye looks down +z from the middle of the surface; flipping y and z keeps x right
			// and y down on screen.
			Matrix.setIdentityM(view, 0);
			Matrix.scaleM(view, 0, 1f, -1f, -1f);
			// Centres the camera on the play area's middle, plus the scroll, minus translateView's
			// offset. viewZ moves the scene along the depth.
			Matrix.translateM(view, 0, -(ScreenMetrics.unitWidth / 2f + scrollX - viewX),
					-(ScreenMetrics.unitHeight / 2f + scrollY - viewY), viewZ);
		}
		if (parcel != null) {
			frame = readLayers(parcel);
			parcel.recycle();
		}
		Matrix.multiplyMM(viewProjection, 0, projection, 0, view, 0);

		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glUseProgram(program);
		GLES20.glEnableVertexAttribArray(posHandle);
		GLES20.glEnableVertexAttribArray(uvHandle);
		for (int i = 0; i < frame.size(); i++) {
			Quad quad = (Quad) frame.get(i);
			Matrix.setIdentityM(model, 0);
			Matrix.translateM(model, 0, quad.x, quad.y, 0f);
			Matrix.rotateM(model, 0, quad.rotation, 0f, 0f, 1f);
			Matrix.scaleM(model, 0, quad.scaleX, quad.scaleY, 1f);
			// Premultiplied blending, matching the textures and the shader's output.
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			drawQuad(quad, quad.alpha);
			// Glow: an additive copy grown by the radius on each side; a radius of 0 or less
			// draws none.
			float quadWidth = Math.abs(quad.vertices[10] - quad.vertices[0]);
			if (quad.glow && quad.glowRadius > 0f && quadWidth > 0f) {
				// E.g. a 100 px wide quad with radius 10 grows by 1.2. Both axes use the width's
				// factor, so 100 x 50 becomes 120 x 60.
				float grow = 1f + 2f * quad.glowRadius / quadWidth;
				float centerX = (quad.vertices[0] + quad.vertices[15]) / 2f;
				float centerY = (quad.vertices[1] + quad.vertices[16]) / 2f;
				// Scales about the quad's own centre, between its diagonal corners 0 and 3, so the
				// glow stays centred on it.
				Matrix.translateM(model, 0, centerX, centerY, 0f);
				Matrix.scaleM(model, 0, grow, grow, 1f);
				Matrix.translateM(model, 0, -centerX, -centerY, 0f);
				GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
				// E.g. alpha 1, intensity 0.8 and spread 2 give 0.4; intensity is capped at 1 and
				// spread floored at 1.
				drawQuad(quad, quad.alpha * Math.min(1f, quad.glowIntensity) / Math.max(1f, quad.glowSpread));
			}
		}
		if (consumer != null) {
			// Reads on this GL thread after all of the frame's draws, before GLSurfaceView swaps
			// the buffer.
			consumer.accept(EngineUtils.readPixels(0, 0, captureWidth, captureHeight));
		}
	}

	private void drawQuad(Quad quad, float alpha) {
		Matrix.multiplyMM(mvp, 0, viewProjection, 0, model, 0);
		GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvp, 0);
		GLES20.glUniform4f(colorHandle, quad.red, quad.green, quad.blue, alpha);
		// An id of -1 draws a flat quad in the record's colour and binds no texture.
		if (quad.drawableId == -1) {
			GLES20.glUniform1f(texturedHandle, 0f);
		} else {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, TexturePool.get(context, quad.drawableId));
			GLES20.glUniform1f(texturedHandle, 1f);
		}
		quadBuffer.clear();
		// Copies exactly 20 floats: a shorter array throws, and any floats past 20 are ignored.
		quadBuffer.put(quad.vertices, 0, 20);
		quadBuffer.position(0);
		// The stride is 20 bytes, one 5-float corner. The position starts at float 0 and the uv at
		// float 3.
		GLES20.glVertexAttribPointer(posHandle, 3, GLES20.GL_FLOAT, false, 20, quadBuffer);
		quadBuffer.position(3);
		GLES20.glVertexAttribPointer(uvHandle, 2, GLES20.GL_FLOAT, false, 20, quadBuffer);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	/**
	 * Reads layer records from the parcel's start to its end: drawable id, 20 vertex floats,
	 * alpha, r, g, b, x, y, rotation, scale x, y, a glow flag and, when it is 1, three glow floats.
	 */
	private static List readLayers(Parcel parcel) {
		List layers = new ArrayList();
		// Reads from 0 whatever position the writer left. Records run until no bytes remain, so
		// the parcel must hold whole records only.
		parcel.setDataPosition(0);
		while (parcel.dataAvail() > 0) {
			Quad quad = new Quad();
			quad.drawableId = parcel.readInt();
			// A length-prefixed array, as Parcel.writeFloatArray writes it.
			quad.vertices = parcel.createFloatArray();
			quad.alpha = parcel.readFloat();
			quad.red = parcel.readFloat();
			quad.green = parcel.readFloat();
			quad.blue = parcel.readFloat();
			quad.x = parcel.readFloat();
			quad.y = parcel.readFloat();
			quad.rotation = parcel.readFloat();
			quad.scaleX = parcel.readFloat();
			quad.scaleY = parcel.readFloat();
			// The three glow floats are there only when the flag is 1, so the writer must follow
			// the same rule.
			quad.glow = parcel.readInt() == 1;
			if (quad.glow) {
				quad.glowRadius = parcel.readFloat();
				quad.glowIntensity = parcel.readFloat();
				quad.glowSpread = parcel.readFloat();
			}
			layers.add(quad);
		}
		// Deeper layers first, each depth in the list's order: the scenery behind the play ground
		// stays behind the bodies, and the HUD and panels in front stay on top.
		Collections.sort(layers, new Comparator() {
			public int compare(Object a, Object b) {
				// Compares b to a to sort by z descending. Equal depths return 0, and the stable
				// sort keeps them in list order.
				return Float.compare(((Quad) b).vertices[2], ((Quad) a).vertices[2]);
			}
		});
		return layers;
	}
}

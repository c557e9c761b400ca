package com.evnetix.lhstacks.engine.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.util.HashMap;

/**
 * GL texture names by drawable id, loaded on first use on the GL thread.
 */
public class TexturePool {
	/**
	 * Keyed by drawable id; a name is valid only in the GL context it was made in, hence clear().
	 */
	private static HashMap textures = new HashMap();

	/**
	 * Must run on the GL thread with a current context; synchronized so two callers cannot load
	 * one drawable twice.
	 */
	public static synchronized int get(Context context, int drawableId) {
		Integer name = (Integer) textures.get(drawableId);
		if (name != null) {
			return name;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Without scaling the bitmap keeps the file's own size, whatever the screen density.
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId, options);
		int[] names = new int[1];
		GLES20.glGenTextures(1, names, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, names[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		// A drawable that is not a bitmap leaves the name empty (it draws transparent).
		if (bitmap != null) {
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			bitmap.recycle();
		}
		// A drawable that fails to decode is cached as well, so it is not decoded again.
		textures.put(drawableId, names[0]);
		return names[0];
	}

	/**
	 * Forgets every texture; the names die with the GL context, so nothing is deleted here.
	 */
	public static synchronized void clear() {
		textures.clear();
	}
}

package com.evnetix.lhstacks.engine;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import org.jbox2d.common.Vec2;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Decodes bitmaps from resources and keeps them: callers hold them through WeakReferences, so the
 * pool is what keeps them alive. A bitmap recycled by a caller is decoded again on its next load.
 */
public class ResourcePool {
	// Key "id:width:height:sampleSize" to Bitmap.
	private static HashMap pool = new HashMap();
	/**
	 * Counters read only by logStats. They change only inside the synchronized methods, since
	 * decode is called from nowhere else.
	 */
	private static int loads = 0;
	private static int hits = 0;

	/**
	 * Loads a resource decoded at 1 / sampleSize of its size and scaled to width x height.
	 */
	public static synchronized Bitmap loadScaledBitmap(Resources res, int id, int width, int height, int sampleSize) {
		// The scaled key has three colons and the plain one two, so the kinds never share a key.
		// E.g. id 7 at 64 x 32, sample 2 gives "7:64:32:2"; unscaled it gives "7::2".
		String key = id + ":" + width + ":" + height + ":" + sampleSize;
		Bitmap bitmap = (Bitmap)pool.get(key);

		// A recycled bitmap counts as a miss and is decoded again under the same key.
		if (bitmap != null && !bitmap.isRecycled()) {
			hits++;
			return bitmap;
		}

		Bitmap decoded = decode(res, id, sampleSize);
		// Only the scaled copy is pooled, under a key that holds its target size.
		bitmap = Bitmap.createScaledBitmap(decoded, width, height, true);
		pool.put(key, bitmap);
		return bitmap;
	}

	/**
	 * Loads a resource decoded at 1 / sampleSize of its size.
	 */
	public static synchronized Bitmap loadBitmap(Resources res, int id, int sampleSize) {
		String key = id + "::" + sampleSize;
		Bitmap bitmap = (Bitmap)pool.get(key);

		if (bitmap != null && !bitmap.isRecycled()) {
			hits++;
			return bitmap;
		}

		bitmap = decode(res, id, sampleSize);
		pool.put(key, bitmap);
		return bitmap;
	}

	/**
	 * Loads the animation-list resource id, its frames scaled to frameWidth x frameHeight and drawn
	 * at position.
	 */
	public static AnimationBitmap loadAnimation(Resources res, int id, Vec2 position, int frameWidth, int frameHeight, int sampleSize) {
		// Not pooled: every call builds a new AnimationBitmap.
		return new AnimationBitmap(res, id, position, frameWidth, frameHeight, sampleSize);
	}

	/**
	 * Logs how many bitmaps the pool holds, their bytes, and its decodes and hits so far.
	 */
	public static synchronized void logStats() {
		long bytes = 0;
		Iterator it = pool.values().iterator();

		while (it.hasNext()) {
			Bitmap bitmap = (Bitmap)it.next();
			// Recycled entries still count in the pool's size but add no bytes.
			if (!bitmap.isRecycled())
				bytes += bitmap.getByteCount();
		}

		Log.d("ResourcePool", pool.size() + " bitmaps, " + bytes + " bytes, " + loads + " decodes, " + hits + " hits");
	}

	private static Bitmap decode(Resources res, int id, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		loads++;
		return BitmapFactory.decodeResource(res, id, options);
	}
}

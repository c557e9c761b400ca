package com.evnetix.lhstacks.engine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The menu's buttons take a touch where they are drawn: after a move, a push-out offset and a lean.
@RunWith(RobolectricTestRunner.class)
public class SpriteTest {
	@Test
	public void theTouchAreaIsWhereTheSpriteIsDrawn() {
		// A 100 by 100 image: at 0, 0 it covers 50, 50; moved to 200, 0 it covers 250, 50 instead.
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		Sprite sprite = new Sprite(new WeakReference(bitmap), 0, 0, 0);
		assertTrue(sprite.touchesPoint(50, 50));

		sprite.setPosition(200, 0);
		assertFalse(sprite.touchesPoint(50, 50));
		assertTrue(sprite.touchesPoint(250, 50));

		// The image's centre 250, 50 pushed 300 down is drawn at 250, 350.
		sprite.setOffset(0, 300);
		assertTrue(sprite.touchesPoint(250, 350));

		// Pushed 20 down and leant 90 degrees about its centre, 250, 50: the image's point 50, 110
		// below the centre is drawn 60 to the left of it.
		sprite.setOffset(0, 20);
		sprite.setRotation(90);
		assertTrue(sprite.touchesPoint(190, 50));
		// The spot the image would cover unleant is no longer touched.
		assertFalse(sprite.touchesPoint(250, 110));
	}
}

/*
 * Describes one textured quad. The constructors build a 20-float vertex array of four corners,
 * each holding x, y, depth, u and v, from the bounds, the depth and texture coordinates taken from
 * an XML item or passed in. Setters only change the pivot, offset, rotation, scale, alpha and
 * color fields. writeState reads those fields, applies any running color fades and writes one
 * record per call. setPosition rewrites the corner positions inside the vertex array in place.
 */
package com.evnetix.lhstacks.engine.gl.layer;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.RectF;
import android.os.Parcel;

import com.evnetix.lhstacks.engine.Dimensions;
import com.evnetix.lhstacks.engine.TimedInterpolator;

import java.io.IOException;

import org.jbox2d.common.Vec2;
import org.xmlpull.v1.XmlPullParserException;

public class SimpleLayer extends Layer {
	protected RectF bounds = null;
	/**
	 * Z value written into every vertex; it also decides whether unset color channels are dimmed
	 * in writeState.
	 */
	protected float depth = Dimensions.heightStepC;
	protected int drawableId = 0;
	protected boolean visible = true;
	/**
	 * Bit 1 keeps the bounds where they were given; bit 2 only matters when bit 1 is clear.
	 */
	protected int alignFlags = 1;
	/**
	 * Four corners of five floats each, so corner k's x and y sit at 5k and 5k+1.
	 */
	protected float vertices[] = null;

	protected Vec2 offset = new Vec2(0.0F, 0.0F);
	/**
	 * The quad's position in each record is pivot plus offset; the pivot stays (0, 0) unless
	 * alignFlags sets it.
	 */
	protected Vec2 pivot = new Vec2(0.0F, 0.0F);
	protected Vec2 scale = new Vec2(1.0F, 1.0F);

	protected float rotation = 0.0F;
	protected float alpha = 1.0F;
	/**
	 * -1 means unset, and writeState then writes a default chosen by depth; setColor with -1
	 * restores that default.
	 */
	protected float red = -1F;
	protected float green = -1F;
	protected float blue = -1F;

	/**
	 * Non-null only while a startMotion fade is pending; writeState copies its value into the
	 * matching channel.
	 */
	protected TimedInterpolator redFader = null;
	protected TimedInterpolator greenFader = null;
	protected TimedInterpolator blueFader = null;

	public SimpleLayer(RectF bounds, float z, Resources resources,
			int drawableResourceId, int drawableDefaultIndex, int alignFlags) {
		this.depth = z;
		this.bounds = new RectF(bounds);
		this.alignFlags = alignFlags;
		// Example with bounds (10, 20, 50, 80). Flags 0 give pivot (30, 50) and recentered bounds
		// (-20, -30, 20, 30). Flags 2 give the same bounds but pivot (0, 0). Flags 1 leave the
		// bounds unchanged and the pivot at (0, 0).
		if ((this.alignFlags & 2) == 0
				&& (this.alignFlags & 1) == 0) {
			pivot = new Vec2(this.bounds.left + this.bounds.width() * 0.5f,
					this.bounds.top + this.bounds.height() * 0.5f);
		}

		if ((this.alignFlags & 1) == 0) {
			this.bounds.offsetTo(-this.bounds.width() * 0.5f,
					-this.bounds.height() * 0.5f);
		}

		int defaultDrawableId = 0;
		Vec2 vert_BL = null, vert_TL = null, vert_BR = null, vert_TR = null;
		XmlResourceParser xmlResourceParser = resources
				.getXml(drawableResourceId);
		boolean xmlFound = false;
		try {
			for (int eventType = xmlResourceParser.getEventType(); eventType != XmlResourceParser.END_DOCUMENT; eventType = xmlResourceParser
					.next()) {
				// Skips everything except the first item tag whose index equals
				// drawableDefaultIndex; the loop breaks after reading it.
				if (eventType != XmlResourceParser.START_TAG
						|| !xmlResourceParser.getName().equals("item")
						|| xmlResourceParser
								.getAttributeIntValue(null, "index", -1) != drawableDefaultIndex) {
					continue;
				}
				defaultDrawableId = xmlResourceParser
						.getAttributeResourceValue(null, "drawable", -1);
				if (defaultDrawableId == -1) {
					throw new RuntimeException(
							"Invalid resourceID (-1) encountered while loading GLESSimpleLayer.");
				}

				// Missing texture coordinates default to the full texture, with v = 1 at the
				// bottom and v = 0 at the top.
				float bl_x = xmlResourceParser.getAttributeFloatValue(null,
						"bottomleftX", 0.0f);
				float bl_y = xmlResourceParser.getAttributeFloatValue(null,
						"bottomleftY", 1f);
				vert_BL = new Vec2(bl_x, bl_y);
				float tl_x = xmlResourceParser.getAttributeFloatValue(null,
						"topleftX", 0.0f);
				float tl_y = xmlResourceParser.getAttributeFloatValue(null,
						"topleftY", 0f);
				vert_TL = new Vec2(tl_x, tl_y);
				float br_x = xmlResourceParser.getAttributeFloatValue(null,
						"bottomrightX", 1f);
				float br_y = xmlResourceParser.getAttributeFloatValue(null,
						"bottomrightY", 1f);
				vert_BR = new Vec2(br_x, br_y);
				float tr_x = xmlResourceParser.getAttributeFloatValue(null,
						"toprightX", 1f);
				float tr_y = xmlResourceParser.getAttributeFloatValue(null,
						"toprightY", 0f);
				vert_TR = new Vec2(tr_x, tr_y);

				xmlFound = true;
				break;
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		xmlResourceParser.close();

		// After a printed parse or read error, no item was read, so this check throws.
		if (!xmlFound) {
			throw new RuntimeException("Invalid xml, could not find item (index = " + drawableDefaultIndex + ") data to instantiate GLESSimpleLayer.");
		}

		drawableId = defaultDrawableId;
		// Corners are stored bottom-left, top-left, bottom-right, top-right; setPosition relies on
		// this order.
		vertices = (new float[] {
				this.bounds.left, this.bounds.bottom, depth,
				vert_BL.x, vert_BL.y,
				this.bounds.left, this.bounds.top, depth,
				vert_TL.x, vert_TL.y,
				this.bounds.right, this.bounds.bottom, depth,
				vert_BR.x, vert_BR.y,
				this.bounds.right, this.bounds.top, depth,
				vert_TR.x, vert_TR.y
		});
	}

	public SimpleLayer(RectF bounds, float depth, int drawableId, int alignFlags) {
		// The default texture coordinates match the XML defaults: bottom-left (0, 1), top-left (0,
		// 0), bottom-right (1, 1), top-right (1, 0).
		this(bounds, new Vec2(0.0F, 1.0F), new Vec2(0.0F, 0.0F), new Vec2(1.0F, 1.0F), new Vec2(1.0F, 0.0F), depth, drawableId, alignFlags);
	}

	public SimpleLayer(RectF bounds, float depth, int drawableId, int alignFlags, boolean setColor) {
		this(bounds, new Vec2(0.0F, 1.0F), new Vec2(0.0F, 0.0F), new Vec2(1.0F, 1.0F), new Vec2(1.0F, 0.0F), depth, drawableId, alignFlags);
		// Passing false fixes all three channels at 1.0, so depth-based dimming never applies;
		// passing true leaves them unset at -1.
		if (!setColor) {
			this.setColor(1.0F, 1.0F, 1.0F);
		}
	}

	public SimpleLayer(RectF bounds, Vec2 blVert, Vec2 tlVert, Vec2 brVert, Vec2 trVert, float depth, int drawableId, int alignFlags) {
		this.bounds = new RectF(bounds);
		this.alignFlags = alignFlags;
		if ((this.alignFlags & 2) == 0
				&& (this.alignFlags & 1) == 0) {
			pivot = new Vec2(this.bounds.left + this.bounds.width() * 0.5f,
					this.bounds.top + this.bounds.height() * 0.5f);
		}

		if ((this.alignFlags & 1) == 0) {
			this.bounds.offsetTo(-this.bounds.width() * 0.5f,
					-this.bounds.height() * 0.5f);
		}

		this.drawableId = drawableId;
		this.depth = depth;
		vertices = (new float[] {
				this.bounds.left, this.bounds.bottom, depth,
				blVert.x, blVert.y,
				this.bounds.left, this.bounds.top, depth,
				tlVert.x, tlVert.y,
				this.bounds.right, this.bounds.bottom, depth,
				brVert.x, brVert.y,
				this.bounds.right, this.bounds.top, depth,
				trVert.x, trVert.y
		});

	}

	// angle is given in radians and stored in degrees
	@Override
	public void setRotation(float angle) {
		rotation = 57.29578F * angle;
	}

	@Override
	public void setOffset(float x, float y) {
		offset.x = x;
		offset.y = y;
	}

	@Override
	public void setColor(float r, float g, float b) {
		red = r;
		green = g;
		blue = b;
	}

	@Override
	public void writeState(Parcel parcel) {
		if (!isDone()) {
			parcel.writeInt(drawableId);
			parcel.writeFloatArray(vertices);
			parcel.writeFloat(alpha);

			// The fader is read once more after it stops, so its final value stays in the channel
			// after the fader is dropped.
			if (redFader != null) {
				red = redFader.getValue();
				if (!redFader.isRunning()) {
					redFader = null;
				}
			}
			if (greenFader != null) {
				green = greenFader.getValue();
				if (!greenFader.isRunning()) {
					greenFader = null;
				}
			}
			if (blueFader != null) {
				blue = blueFader.getValue();
				if (!blueFader.isRunning()) {
					blueFader = null;
				}
			}

			// unset color channels (-1) fall back to a depth based brightness
			if (depth <= Dimensions.heightStepB) {
				parcel.writeFloat(red == -1F ? 1.0F : red);
				parcel.writeFloat(green == -1F ? 1.0F : green);
				parcel.writeFloat(blue == -1F ? 1.0F : blue);
			} else {
				// Deeper layers get darker: brightness falls by 1 over maxHeight for each unit of
				// depth above backgroundDepth + heightStepB.
				float brightness = (Dimensions.backgroundDepth
						+ Dimensions.heightStepB - depth)
						/ Dimensions.maxHeight;
				parcel.writeFloat(red == -1F ? brightness : red);
				parcel.writeFloat(green == -1F ? brightness : green);
				parcel.writeFloat(blue == -1F ? brightness : blue);
			}
			parcel.writeFloat(pivot.x + offset.x);
			parcel.writeFloat(pivot.y + offset.y);
			parcel.writeFloat(rotation);
			parcel.writeFloat(scale.x);
			parcel.writeFloat(scale.y);
			// 0 marks a plain record; GlowLayer writes 1 here and appends its glow values.
			parcel.writeInt(0);
		}
	}

	@Override
	public void startMotion(Vec2 redMotion, Vec2 greenMotion, Vec2 blueMotion, long duration) {
		// All three faders are cleared first, so a null motion stops any earlier fade on that
		// channel and leaves its last value in place.
		redFader = null;
		greenFader = null;
		blueFader = null;
		if (redMotion != null) {
			redFader = new TimedInterpolator();
			// The motion's x and y are passed to reset, together with the duration, as the fade's
			// two values.
			redFader.reset(duration, redMotion.x, redMotion.y);
			redFader.start();
		}
		if (greenMotion != null) {
			greenFader = new TimedInterpolator();
			greenFader.reset(duration, greenMotion.x, greenMotion.y);
			greenFader.start();
		}
		if (blueMotion != null) {
			blueFader = new TimedInterpolator();
			blueFader.reset(duration, blueMotion.x, blueMotion.y);
			blueFader.start();
		}
	}

	@Override
	public void setAlpha(float newAlpha) {
		alpha = newAlpha;
	}

	@Override
	public void setScale(float sx, float sy) {
		scale.x = sx;
		scale.y = sy;
	}

	@Override
	public void rotate(float angle) {
		// Accumulates in degrees like setRotation: rotate((float) Math.PI / 2) adds about 90.
		rotation += 57.29578F * angle;
	}

	@Override
	public void translate(float x, float y) {
		offset.x += x;
		offset.y += y;
	}

	public void setPosition(float x, float y) {
		// offsetTo puts the top-left corner at (x, y) and keeps width and height. Only each
		// corner's x and y change; depth and texture coordinates stay as they were.
		bounds.offsetTo(x, y);

		vertices[0] = bounds.left;
		vertices[1] = bounds.bottom;

		vertices[5] = bounds.left;
		vertices[6] = bounds.top;

		vertices[10] = bounds.right;
		vertices[11] = bounds.bottom;

		vertices[15] = bounds.right;
		vertices[16] = bounds.top;
	}

}

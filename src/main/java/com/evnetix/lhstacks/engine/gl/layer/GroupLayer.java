/*
 * Holds an ordered list of child layers and forwards every transform, color, motion and write call
 * to each child in list order. As a result, writeState emits the children's records one after
 * another into the same parcel. The group never marks itself done; each child decides for itself
 * whether it still writes.
 */
package com.evnetix.lhstacks.engine.gl.layer;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Iterator;

import org.jbox2d.common.Vec2;

public class GroupLayer extends Layer {
	/**
	 * Raw list of Layer objects; its order is the order of the writeState output.
	 */
	protected ArrayList layers = new ArrayList();

	public int getLayerCount() {
		return layers.size();
	}

	public Layer getLayer(int index) {
		return (Layer) layers.get(index);
	}

	/**
	 * Appends to the end, so the layer is written after those already added; returns the layer it
	 * was given.
	 */
	public Layer addLayer(Layer layer) {
		layers.add(layer);
		return layer;
	}

	@Override
	public void setRotation(float angle) {
		Layer layer;
		// The loop body fetches the next child, and the update clause then calls setRotation on
		// it. Each child gets the call exactly once, and an empty list does nothing. The other
		// forwarding methods use the same shape.
		for (Iterator iterator = layers.iterator(); iterator.hasNext(); layer
				.setRotation(angle))
			layer = (Layer) iterator.next();
	}

	@Override
	public void setOffset(float x, float y) {
		Layer layer;
		for (Iterator iterator = layers.iterator(); iterator.hasNext(); layer
				.setOffset(x, y))
			layer = (Layer) iterator.next();
	}

	@Override
	public void setColor(float redIntensity, float greenIntensity,
			float blueIntensity) {
		Layer layer;
		for (Iterator iterator = layers.iterator(); iterator.hasNext(); layer
				.setColor(redIntensity, greenIntensity, blueIntensity))
			layer = (Layer) iterator.next();
	}

	@Override
	public void writeState(Parcel parcel) {
		Layer layer;
		// Done children stay in the list and are still called; SimpleLayer-based children then
		// write nothing.
		for (Iterator iterator = layers.iterator(); iterator.hasNext(); layer
				.writeState(parcel))
			layer = (Layer) iterator.next();
	}

	@Override
	public void startMotion(Vec2 red, Vec2 green, Vec2 blue, long duration) {
		Layer layer;
		for (Iterator iterator = layers.iterator(); iterator.hasNext(); layer
				.startMotion(red, green, blue, duration))
			layer = (Layer) iterator.next();
	}

	@Override
	public void setAlpha(float alpha) {
		Layer layer;
		for (Iterator iterator = layers.iterator(); iterator.hasNext(); layer
				.setAlpha(alpha))
			layer = (Layer) iterator.next();
	}

	@Override
	public void setScale(float sx, float sy) {
		Layer layer;
		for (Iterator iterator = layers.iterator(); iterator.hasNext(); layer
				.setScale(sx, sy))
			layer = (Layer) iterator.next();
	}

	public void addLayerFirst(Layer layer) {
		// Inserting at index 0 makes this layer's record come before all others.
		layers.add(0, layer);
	}

	@Override
	public void rotate(float angle) {
		Layer layer;
		for (Iterator iterator = layers.iterator(); iterator.hasNext(); layer
				.rotate(angle))
			layer = (Layer) iterator.next();
	}

	@Override
	public void translate(float x, float y) {
		Layer layer;
		for (Iterator iterator = layers.iterator(); iterator.hasNext(); layer
				.translate(x, y))
			layer = (Layer) iterator.next();
	}
}

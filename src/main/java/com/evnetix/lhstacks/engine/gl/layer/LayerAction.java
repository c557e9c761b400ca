/*
 * Callback that LayerHolder applies to its wrapped layer before every write.
 */
package com.evnetix.lhstacks.engine.gl.layer;

public abstract class LayerAction {
	public abstract void apply(Layer layer);
}

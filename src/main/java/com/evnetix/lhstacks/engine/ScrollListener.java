/*
 * Receives the clamped scroll offsets RenderThread pushes after each scroll step.
 */
package com.evnetix.lhstacks.engine;

public interface ScrollListener {
	public void setHorizontalOffset(int x);
	public void setVerticalOffset(int y);
}

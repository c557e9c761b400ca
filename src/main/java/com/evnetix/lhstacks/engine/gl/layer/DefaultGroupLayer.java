/*
 * Adds nothing to GroupLayer and behaves exactly like it.
 */
package com.evnetix.lhstacks.engine.gl.layer;

public class DefaultGroupLayer extends GroupLayer {
}

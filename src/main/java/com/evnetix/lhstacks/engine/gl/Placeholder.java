/*
 * Empty class with no fields, methods or constructors declared.
 */
package com.evnetix.lhstacks.engine.gl;

public class Placeholder {
}

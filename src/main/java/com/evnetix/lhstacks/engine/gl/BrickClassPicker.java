/*
 * Chooses which brick class comes next. A pending class is returned once and then cleared. An
 * empty list yields ToolStandardBrick and a single entry is always returned; with more entries,
 * the mode decides how the index moves after each pick.
 */
package com.evnetix.lhstacks.engine.gl;

import com.evnetix.lhstacks.tools.ToolStandardBrick;

import java.util.ArrayList;

public class BrickClassPicker {
	
	/**
	 * Only modes 0 to 3 are handled; any other value makes nextClass return null.
	 */
	private int mode = 0;
	
	private Class pendingClass = null;
	private int index = 0;
	
	private ArrayList classes;

	public BrickClassPicker() {
		mode = 0;
		classes = new ArrayList();
		classes.add(ToolStandardBrick.class);
	}
	
	public Class nextClass() {
		if(pendingClass != null) {
			Class clazz = pendingClass;
			pendingClass = null;
			return clazz;
		} else if(classes.isEmpty()) {
			return ToolStandardBrick.class;
		}
		if(classes.size() == 1) {
			return (Class) classes.get(0);
		}
		switch(mode) {
		case 0: // in order, stopping at the last element
			Class cl = (Class) classes.get(index);
			if(index+1 < classes.size()) {
				index++;
			}
			return cl;
		case 1: // in order, starting over after the last element
			Class cycled = (Class) classes.get(index);
			if(index+1 < classes.size()) {
				index++;
			} else {
				index = 0;
			}
			return cycled;
		case 2: // random next element
			Class current = (Class) classes.get(index);
			index = (int) Math.floor(Math.random() * classes.size());
			return current;
		case 3: // random next element, never the same one twice
			// Repeats until a different index comes up, which needs at least two classes, as the
			// size check above ensures.
			int indexLast = index;
			while((index = (int) Math.floor(Math.random() * classes.size())) == indexLast);
			Class last = (Class) classes.get(indexLast);	
			return last;

		}
		return null;
	}
}

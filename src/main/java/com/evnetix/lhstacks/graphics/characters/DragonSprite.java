/*
 * Maps dragon state ids to AnimatedLayer drawables for StateLayer, lists the known ids, and tells
 * which states count as done. Every layer is built with the same bounds, alpha and trailing
 * arguments. Only the drawable differs.
 */
package com.evnetix.lhstacks.graphics.characters;

import android.content.res.Resources;
import android.graphics.RectF;

import com.evnetix.lhstacks.R;
import com.evnetix.lhstacks.engine.gl.layer.AnimatedLayer;
import com.evnetix.lhstacks.engine.gl.layer.StateLayer;

public class DragonSprite extends StateLayer {

	@Override
	public AnimatedLayer createLayer(Resources res, int curStateId) {
		// Any id not listed, including the starting 0, falls through to the idle drawable.
		switch (curStateId) {
			case 3:
				return new AnimatedLayer(bounds, R.drawable.dragon_fire_start, res, alpha, true, 2);
			case 5:
				return new AnimatedLayer(bounds, R.drawable.dragon_fire_end, res, alpha, true, 2);
			case 4:
				return new AnimatedLayer(bounds, R.drawable.dragon_fire, res, alpha, true, 2);
			case 1:
				return new AnimatedLayer(bounds, R.drawable.dragon_walk, res, alpha, true, 2);
			case 2:
				return new AnimatedLayer(bounds, R.drawable.dragon_charge, res, alpha, true, 2);
			case 6:
				return new AnimatedLayer(bounds, R.drawable.dragon_fire_continuous, res, alpha, true, 2);
            case 30001:
                return new AnimatedLayer(bounds, R.drawable.dragon_unbalanced, res, alpha, true, 2);
			default:
				return new AnimatedLayer(bounds, R.drawable.dragon_idle, res, alpha, true, 2);
		}
	}
	
	@Override
	public int[] getStateIds() {
		// index 0 stays the idle state
		int[] values = new int[8];
		values[1] = 1;
		values[2] = 2;
		values[3] = 3;
		// The array order is not id order: index 4 holds 5 and index 5 holds 4.
		values[4] = 5;
		values[5] = 4;
		values[6] = 6;
		values[7] = 30001;
		return values;
	}
	
	@Override
	public boolean isStateDone(int curStateId) {
		// Only walk (1) and charge (2) report done. All fire states, continuous fire, unbalanced
		// and idle return false.
		switch (curStateId) {
			case 1:
			case 2:
				return true;
			default:
				return false;
		}
	}
	
	public DragonSprite(Resources res, RectF bounds, float alpha) {
		super(res, bounds, alpha);
		
		// State 0 has no case in createLayer, so the sprite starts on the idle drawable.
		setState(0);
	}

}

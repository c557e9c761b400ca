/*
 * Maps the character's state ids to AnimatedLayer drawables for StateLayer, lists the known ids,
 * and tells which states count as done. Ids 1 to 4 are the jump phases and 5 to 8 are the left and
 * right climb poses. Id 9 is the dance, 10 the fall and 30001 unbalanced. Any other id gives the
 * default animation. Every layer shares the sprite's bounds and alpha, and only the drawable
 * changes.
 */
package com.evnetix.lhstacks.graphics.characters;

import android.content.res.Resources;
import android.graphics.RectF;

import com.evnetix.lhstacks.R;
import com.evnetix.lhstacks.engine.gl.layer.AnimatedLayer;
import com.evnetix.lhstacks.engine.gl.layer.StateLayer;

public class LittleHappySprite extends StateLayer {

	@Override
	public AnimatedLayer createLayer(Resources res, int curStateId) {
		// Unlisted ids, including the starting 0, fall to the default littlehappy_anim drawable.
		switch (curStateId) {
			case 1:
				return new AnimatedLayer(bounds, R.drawable.littlehappy_jumpcrouch, res, alpha, true, 2);
			case 2:
				return new AnimatedLayer(bounds, R.drawable.littlehappy_jumprise, res, alpha, true, 2);
            case 3:
				return new AnimatedLayer(bounds, R.drawable.littlehappy_jumpfall, res, alpha, true, 2);
            case 4:
				return new AnimatedLayer(bounds, R.drawable.littlehappy_jumpcomplete, res, alpha, true, 2);
            case 5:
				return new AnimatedLayer(bounds, R.drawable.littlehappy_climb_reachup_left, res, alpha, true, 2);
            case 6:
				return new AnimatedLayer(bounds, R.drawable.littlehappy_climb_reachup_right, res, alpha, true, 2);
            case 7:
				return new AnimatedLayer(bounds, R.drawable.littlehappy_climb_pulldown_left, res, alpha, true, 2);
            case 8:
				return new AnimatedLayer(bounds, R.drawable.littlehappy_climb_pulldown_right, res, alpha, true, 2);
            case 10:
                return new AnimatedLayer(bounds, R.drawable.littlehappy_fall, res, alpha, true, 2);
            case 9:
                return new AnimatedLayer(bounds, R.drawable.littlehappy_dance, res, alpha, true, 2);
			case 30001:
                return new AnimatedLayer(bounds, R.drawable.littlehappy_unbalanced, res, alpha, true, 2);
			default:
				return new AnimatedLayer(bounds, R.drawable.littlehappy_anim, res, alpha, true, 2);
		}
	}
	
	@Override
	public int[] getStateIds() {
		// index 0 stays the idle state
		int[] values = new int[12];
		// The array is filled out of id order: index 1 holds 7, index 5 holds 4 and index 6 holds
		// 1. So an index does not equal its state id.
		values[1] = 7;
		values[2] = 8;
		values[3] = 5;
		values[4] = 6;
        values[5] = 4;
        values[6] = 1;
        values[7] = 3;
        values[8] = 2;
        values[9] = 9;
        values[10] = 10;
        // The last slot holds the shared unbalanced id 30001, which DragonSprite also uses.
        values[11] = 30001;
		return values;
	}
	
	@Override
	public boolean isStateDone(int curStateId) {
		// Jump rise (2), jump fall (3), every climb pose (5 to 8) and fall (10) report done. Jump
		// crouch (1), jump complete (4), dance (9), unbalanced and idle return false.
		switch (curStateId) {
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
                return true;
            default:
                return false;
		}
	}
	
	public LittleHappySprite(Resources res, RectF bounds, float alpha) {
		super(res, bounds, alpha);
		
		// State 0 has no case in createLayer, so the sprite starts on the default animation.
		setState(0);
	}

}

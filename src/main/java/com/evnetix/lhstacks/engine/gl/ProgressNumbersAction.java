package com.evnetix.lhstacks.engine.gl;

import android.graphics.RectF;
import android.os.SystemClock;

import com.evnetix.lhstacks.R;
import com.evnetix.lhstacks.engine.Dimensions;
import com.evnetix.lhstacks.engine.EngineUtils;
import com.evnetix.lhstacks.engine.gl.layer.GlowLayer;
import com.evnetix.lhstacks.engine.gl.layer.GroupLayer;
import com.evnetix.lhstacks.engine.gl.layer.Layer;
import com.evnetix.lhstacks.engine.gl.layer.LayerAction;

/**
 * Fills the result panel's empty group with the distance's digits on the score plate, in the row
 * of the blocks count and at its digit size, and shows them one by one, left to right, 150 ms
 * apart.
 */
class ProgressNumbersAction extends LayerAction {
    final GameLoopThread loop;
    private long startTime = -1;

    ProgressNumbersAction(GameLoopThread loop) {
        this.loop = loop;
    }

    @Override
    public void apply(Layer layer) {
        GroupLayer group = (GroupLayer) layer;
        // First call only: start the clock and lay out every digit hidden; later calls only reveal
        // them.
        if (startTime == -1) {
            startTime = SystemClock.elapsedRealtime();
            RectF panel = loop.resultRect;
            // The digit size follows the panel height; a 400 px tall panel gives 21.15 by 30 px
            // slots.
            RectF slot = new RectF(0, 0, 0.052875f * panel.height(), 0.075f * panel.height());
            slot.offsetTo(panel.right - 0.49f * panel.width(), panel.top + 0.7525f * panel.height());
            // Atlas index is digit + 1, as for the HUD digits.
            int[] digits = EngineUtils.toDigitArray((int) Math.round(loop.game.score));
            for (int i = 0; i < digits.length; i++) {
                Layer digit = group.addLayer(new GlowLayer(slot, Dimensions.maxWidth,
                    loop.context.getResources(), R.drawable.numbers_in_progress_xml, digits[i] + 1, 0,
                    -10000f, 10000f, 1f));
                digit.setAlpha(0f);
                // Each next slot starts at the previous one's right edge, so the digits abut.
                slot.offset(slot.width(), 0);
            }
        }
        // One more digit every 150 ms: at 450 ms shown is 3, so digits 0 to 2 are visible.
        long shown = (SystemClock.elapsedRealtime() - startTime) / 150;
        for (int i = 0; i < group.getLayerCount() && i < shown; i++) {
            group.getLayer(i).setAlpha(1f);
        }
    }
}

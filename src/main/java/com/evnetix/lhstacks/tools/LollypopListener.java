package com.evnetix.lhstacks.tools;

import com.evnetix.lhstacks.engine.gl.layer.GroupLayer;

/**
 * The layer of the pivot a lollypop platform hangs from: the pivot is not drawn, so the group stays
 * empty.
 */
class LollypopListener extends GroupLayer {
}

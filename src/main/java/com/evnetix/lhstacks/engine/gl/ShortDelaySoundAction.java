package com.evnetix.lhstacks.engine.gl;

/**
 * Plays the medal's sound once, 300 ms after the medal is first drawn.
 */
class ShortDelaySoundAction extends DelayedSoundAction {

    ShortDelaySoundAction(GameLoopThread loop) {
        // 300 is the delay in ms after the medal is first drawn.
        super(loop, 300, 10);
    }
}

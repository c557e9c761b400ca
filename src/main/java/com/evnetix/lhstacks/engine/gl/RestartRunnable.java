package com.evnetix.lhstacks.engine.gl;

/**
 * Runnable that replays the level: the view builds it afresh with a new game loop.
 */
class RestartRunnable implements Runnable {
    final GameLoopThread loop;

    RestartRunnable(GameLoopThread loop) {
        this.loop = loop;
    }

    @Override
    public void run() {
        // The level is rebuilt through the view, not by resetting this loop's game.
        this.loop.game.view.reloadLevel(this.loop.context);
    }
}

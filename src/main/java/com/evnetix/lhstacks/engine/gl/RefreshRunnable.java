package com.evnetix.lhstacks.engine.gl;

/**
 * Runnable that resumes the game from the pause menu: back to the state remembered when the menu
 * opened, without replaying the time spent paused.
 */
class RefreshRunnable implements Runnable {
    final GameLoopThread loop;

    RefreshRunnable(GameLoopThread loop) {
        this.loop = loop;
    }

    @Override
    public void run() {
        this.loop.changeState(this.loop.getResumeState());
        // Resetting the timers keeps the paused time from being replayed as game time.
        this.loop.resetTimers();
    }
}

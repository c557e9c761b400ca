/*
 * Posted with a delay from the activity's onStart. If the music service has connected by then, it
 * starts playback when not already playing, then plays the level track; otherwise it does nothing.
 */
package com.evnetix.lhstacks.engine.gl;

import com.evnetix.lhstacks.R;

class MusicStartTask implements Runnable {
    final ActivityGLESLevel activity;

    MusicStartTask(ActivityGLESLevel activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Start the music once the service is connected
        if (activity.musicConnection != null
                && activity.musicConnection.getService() != null) {
            if (! activity.musicConnection.getService().isPlaying()) {
                activity.musicConnection.getService().start();
            }
            // play the level track
            activity.musicConnection.getService().playTrack(R.raw.w5bg);
        }
    }
}

package com.evnetix.lhstacks.engine;

import android.os.SystemClock;

/**
 * Maps wall-clock time since start() to a value between from and to. Progress stays in 0..1 once
 * started, and every read advances the state from SystemClock.
 */
public class TimedInterpolator
{
    // Duration of interpolation in milliseconds.
    private long duration = 1000;
    // Delay before starting in milliseconds.
    private long delay = 0;
    // Hold on end value for this much time after interpolation ends, before considering this interpolation to have ended.
    private long hold = 0;
    // Internal start time stamp.
    private long startTime = -1;
    // Time elapsed internally in milliseconds.
    private long elapsed = 0;
    // Boolean determining whether we're active or not.
    private boolean running = false;
    // Values to interpolate between.
    private float from = 0f;
    private float to = 0f;


    //------------------------------------------------------
    // Update and return progress.
    public float getProgress()
    {
        update();
        // A duration of 0 divides 0 by 0 and gives NaN. Before start() elapsed is 0, so progress
        // is 0.
        return (float)elapsed / (float)duration;
    }


    //-------------------------------------------------------------------------------------
    // Set the minimum and maximum values used in the interpolation.
    public void setRange(float val1, float val2)
    {
        from = val1;
        to = val2;
    }


    //------------------
    // Set duration.
    public void setDuration(long duration) { this.duration = duration; }


    //------------------------------------------------------------
    // Reset to initial state, with given start and end values.
    public void reset(long duration, float from, float to)
    {
        setDuration(duration);
        setRange(from, to);
        running = false;
        // Setting delay to 0 means any earlier setDelay must be called again after reset and
        // before start.
        startTime = -1;
        elapsed = 0;
        delay = 0;
    }


    //-----------------------------------------------
    // Update and retrieve latest interpolated value.
    public float getValue()
    {
        float p = getProgress();
        // Linear blend. For example, with from 10, to 30 and progress 0.25, the value is 15.
        return from + (p * (to - from));
    }


    //-------------------------
    // Set the value for hold.
    public void setHold(long hld)
    {
        hold = hld;
    }


    //----------------------------------
    // Begin interpolation, after any set delay.
    public void start()
    {
        running = true;
        elapsed = 0;
        // startTime lies in the future by delay ms. update() clamps the negative elapsed this
        // gives to 0, so the value holds at from during the delay.
        startTime = SystemClock.elapsedRealtime() + delay;
    }


    //---------------------------------------------------------
    // Delay starting by this much in ms, after start() called.
    public void setDelay(long delay)
    {
        this.delay = delay;
    }


    //--------------------------------
    // Update elapsed time from the system clock.
    public void update()
    {
        // If timer should be active.
        if (running)
        {
            // Update internal timer.
            elapsed = SystemClock.elapsedRealtime() - startTime;
            // Stays negative only while inside the delay window.
            if (elapsed < 0)
                elapsed = 0;

            // Do not allow progress on the timer to exceed 1.0f -- this will mess with our return value!
            if (elapsed >= duration)
            {
                // If we need not hold for further time, set stopped.
                if (elapsed >= duration + hold)
                    running = false;

                // Set at limit, so return value doesn't exceed 1.0f on interpolation.
                elapsed = duration;
            }
        }
    }


    //--------------------------------------------------------
    // Return true once start() has run since construction or the last reset.
    public boolean isStarted()
    {
        return startTime != -1;
    }


    //--------------------------------------------------------
    // Return true if the interpolator is actively running.
    public boolean isRunning()
    {
        // Stays true through the hold period after the value has already reached to.
        update();
        return running;
    }
}

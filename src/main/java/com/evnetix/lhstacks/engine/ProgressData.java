package com.evnetix.lhstacks.engine;

// Stores data which needs to be kept between sessions, encrypted within local storage.
public class ProgressData
{
    // Version tag written at the head of the stored record.
    public static final float VERSION = 1.0f;

    // Adventure progress value.
    private double value = 0;


    // Ctor (defaults).
    public ProgressData()
    {

    }


    // Sets the progress value, clamped to be non-negative.
    public void setValue(double dvalue)
    {
        // Negative input, including -0.0 treated as 0 by the comparison, is stored as 0. NaN
        // passes through unchanged.
        value = (dvalue < 0 ? 0 : dvalue);
    }


    // Returns the currently stored progress value.
    public double getValue()
    {
        return value;
    }
}

package com.evnetix.lhstacks.engine;

import android.util.Log;
import android.view.MotionEvent;

// A buffer used for building up input events between ticks of the main loop.
public class MotionEventBuffer
{
    /**
     * Newest event is at index 0 and oldest at size-1. The array is shifted on every add, so
     * adding costs O(size).
     */
    private MotionEvent[] events; // Backing array, used as a queue, for holding motion events.
    private int size; // Current number of events pending in the buffer.
    private int capacity;// Max events.


    //----------------------------
    // Initialise buffer.
    public MotionEventBuffer()
    {
        // Create our static event array of size "max".
        capacity = 10;
        // The buffer owns the events it holds and recycles any it drops or releases. take() passes
        // ownership to the caller.
        events = new MotionEvent[capacity];
        size = 0; // Initialise to 0, of course.
    }


    //------------------------------------
    // Add an event to the buffer.
    public void add(MotionEvent evt)
    {
        // If events has been freed.
        if (events == null)
            throw new RuntimeException("Attempting to use a MotionEventBuffer after it has been released.");

        // If we have no items.
        if (size == 0)
        {
            events[0] = evt;
            size++;
        }
        // We have other items.
        else
        {
            // If the queue is already full, skip and recycle the item in the last slot.
            if (size == capacity)
            {
                // Recycle last item.
                (events[capacity - 1]).recycle();
                // When full, the oldest queued event (in the last slot) is dropped to make room
                // for the incoming one.
                events[capacity - 1] = null;
                size--;
                Log.d("MotionEventBuffer", "Losing an unprocessed motion event");
            }

            // Move everything in the queue up one step to make room on the bottom (head) of the queue.
            for (int i = (size - 1); i >= 0; i--)
                events[i + 1] = events[i];

            // Place the new event at the head of the queue.
            events[0] = evt;
            // size never exceeds capacity, since a full buffer is first reduced by one.
            size++; // New addition makes count increase by 1.
        }
    }


    //-----------------------------------------------
    // Return true if there are pending motion events.
    public boolean hasPending()
    {
        return (size != 0);
    }


    //-------------------------------------------------------------------------------
    // Retrieve oldest pending event, so that it can be processed (and subsequently, recycled).
    public MotionEvent take()
    {
        // If events has been released.
        if (events == null)
            throw new RuntimeException("Attempting to use a MotionEventBuffer after it has been released.");

        MotionEvent result = null;

        // If we have any items.
        if (size != 0)
        {
            // Takes the oldest event (FIFO). Returns null when the buffer is empty.
            result = events[size - 1];
            events[size - 1] = null; // We no longer have a reference to take's return, so remove this one.
            size--; // One event fewer.
        }

        // Return result, if any.
        return result;
    }


    // Release MotionEvents stored inside of this buffer and null the buffer.
    public void release()
    {
        if(events != null)
        {
            for(int i = 0; i < capacity; i++)
            {
                if(events[i] != null)
                {
                    events[i].recycle();
                    events[i] = null;
                }
            }

            // We no longer need reference to the array.
            events = null;
        }
    }
}

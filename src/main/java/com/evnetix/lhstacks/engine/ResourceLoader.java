package com.evnetix.lhstacks.engine;

import android.content.Context;

import com.evnetix.lhstacks.R;

// Gives the key bytes for stored data, and tracks the music's current track.
public class ResourceLoader
{
    // The track the music service plays, or last played; the world track until a screen sets
    // another.
    public static int backgroundResId = R.raw.w1bg;

    // Returns the AES key bytes for stored data: those of the key file made by
    // EncryptedStorage.createKeyIfMissing.
    public static byte[] loadResourceBytes(Context context)
    {
        // Call this only once EncryptedStorage.createKeyIfMissing has made the key file.
        return EncryptedStorage.readKey(context);
    }
}

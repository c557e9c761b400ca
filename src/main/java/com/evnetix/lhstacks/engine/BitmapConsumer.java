/*
 * Callback type that receives a Bitmap through its one abstract method, accept.
 */
package com.evnetix.lhstacks.engine;

import android.graphics.Bitmap;

public abstract class BitmapConsumer {
    public abstract void accept( Bitmap bitmap );
}

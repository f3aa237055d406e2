/*
 * Receives BitmapTransformTask's rotated bitmap from onPostExecute.
 */
package de.valvono.bitmaploader;

import android.graphics.Bitmap;

public interface BitmapResultListener {
    void onBitmapResult(Bitmap result);
}

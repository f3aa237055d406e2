/*
 * ImageLoaderTask calls loadBitmap in the background and onBitmapLoaded afterwards.
 */
package de.valvono.bitmaploader;

import android.graphics.Bitmap;

public interface BitmapTaskListener {
    void onBitmapLoaded(Bitmap bitmap);

    Bitmap loadBitmap(Integer... sizes);
}

/*
 * Rotates a bitmap off the main thread with ImageUtils.rotateBitmap and hands the result to a
 * BitmapResultListener in onPostExecute, which AsyncTask runs on the UI thread.
 */
package de.valvono.bitmaploader;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import de.valvono.utils.ImageUtils;

public class BitmapTransformTask extends AsyncTask<Integer, Void, Bitmap> {

    private BitmapResultListener listener;
    private Bitmap sourceBitmap;

    public BitmapTransformTask(BitmapResultListener listener, Bitmap sourceBitmap) {
        this.listener = listener;
        this.sourceBitmap = sourceBitmap;
    }

    @Override
    protected Bitmap doInBackground(Integer... degrees) {
        // Only the first execute argument is used, as the rotation value, so execute must get at
        // least one.
        int rotation = degrees[0];
        return ImageUtils.rotateBitmap(sourceBitmap, rotation);
    }

    @Override
    protected void onPostExecute(Bitmap resultBitmap) {
        if (listener != null) {
            listener.onBitmapResult(resultBitmap);
        }
    }
}

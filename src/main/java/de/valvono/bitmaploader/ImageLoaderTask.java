/*
 * Loads a bitmap in the background for one ImageView and delivers it only if that view still
 * points at the same task. The view is expected to show an AsyncDrawable holding the task.
 * taskForView reads that link, shouldLoadInto uses it to skip duplicate work or cancel stale work,
 * and onPostExecute uses it to drop results from superseded tasks. The bitmap comes from
 * BitmapTaskListener.loadBitmap.
 */
package de.valvono.bitmaploader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ImageLoaderTask extends AsyncTask<Integer, Void, Bitmap> {

    private WeakReference<ImageView> imageViewRef;
    private BitmapTaskListener listener;

    private Integer taskId = 0;

    public ImageLoaderTask(BitmapTaskListener listener, WeakReference<ImageView> imageViewRef) {
        this.listener = listener;
        this.imageViewRef = imageViewRef;
    }

    private static ImageLoaderTask taskForView(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getTask();
            }
        }
        return null;
    }

    public static boolean shouldLoadInto(int taskId, ImageView imageView) {
        ImageLoaderTask task = taskForView(imageView);
        if (task != null) {
            Integer runningTaskId = task.getTaskId();
            // Example: if the running id is 5, a request for 5 keeps that task and returns false,
            // while a request for 6 cancels it. Id 0, which a task reports before doInBackground
            // runs, is always cancelled.
            if ((runningTaskId == 0) || (runningTaskId != taskId)) {
                task.cancel(true);
            } else {
                // the same work is already in progress
                return false;
            }
        }
        return true;
    }

    @Override
    protected Bitmap doInBackground(Integer... ids) {
        // Set here, so getTaskId returns 0 until the task starts running.
        taskId = ids[0];

        // The ids passed to execute are not forwarded to loadBitmap.
        if (listener != null)
            return listener.loadBitmap();

        return null;
    }

    public Integer getTaskId() {
        return taskId;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (listener == null)
            return;

        // if task has been cancelled, we return the bitmap as null.
        if (isCancelled()) {
            bitmap = null;
        }
        if (imageViewRef != null && bitmap != null) {
            final ImageView imageView = imageViewRef.get();
            final ImageLoaderTask bitmapWorkerTask = taskForView(imageView);
            // A null or collected view, or a view now showing another task's drawable, fails this
            // check and the bitmap is dropped.
            if (this == bitmapWorkerTask) {
                listener.onBitmapLoaded(bitmap);
            }
        }
    }
}

/*
 * Solid-color placeholder drawable that links an ImageView to its ImageLoaderTask through a weak
 * reference.
 */
package de.valvono.bitmaploader;

import android.graphics.drawable.ColorDrawable;

import java.lang.ref.WeakReference;

public class AsyncDrawable extends ColorDrawable {
    private final WeakReference<ImageLoaderTask> taskRef;

    public AsyncDrawable(int color, ImageLoaderTask task) {
        super(color);
        taskRef = new WeakReference<>(task);
    }

    public ImageLoaderTask getTask() {
        // Null once the task has been garbage collected.
        return taskRef.get();
    }
}

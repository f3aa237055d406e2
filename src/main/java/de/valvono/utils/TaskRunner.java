package de.valvono.utils;

import android.os.Handler;
import android.os.Process;

import de.valvono.AppContextUtils;
import de.valvono.ui2.ActionCallback;

public class TaskRunner {
    /**
     * Executes the specified action asynchronously (that is, it creates a new thread and runs the action within that thread).
     * @param action The action to run in a background thread.
     */
    public static void runInBackground(final ActionCallback action) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (action != null) {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    action.run();
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Post on the main looper runs the action on the main thread; a null action is ignored.
     */
    public static void runOnMainThreadDelayed(final ActionCallback action, long intervalMilliseconds) {
        Handler handler = new Handler(AppContextUtils.getAppContext().getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This raises the priority of the main thread itself, and the change lasts beyond
                // this action.
                Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
                if(action != null) {
                    action.run();
                }
            }
        }, intervalMilliseconds);
    }

    public static void runOnMainThread(ActionCallback action) {
        runOnMainThreadDelayed(action, 0);
    }
}

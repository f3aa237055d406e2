/*
 * Shows a toast from any thread by posting to the host activity's UI thread, using the app
 * context. A host activity must exist, since a null one throws NullPointerException at
 * runOnUiThread.
 */
package de.valvono.utils;

import android.app.Activity;
import android.widget.Toast;

import de.valvono.AppContextUtils;
import de.valvono.appstate.AppState;

public class ToastUtils {
    public static void showToast(final String message, final int duration) {
        Activity activity = AppState.getInstance().getHostActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContextUtils.getAppContext(), message, duration).show();
            }
        });

    }
}

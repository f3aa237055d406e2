/*
 * Wraps LocalBroadcastManager on the app context to register and unregister receivers and to send
 * intents. Every send goes through TaskRunner.runOnMainThreadDelayed, so a broadcast is posted to
 * the main looper even with zero delay and is not delivered during the caller's own call. The
 * action helpers build a plain Intent from an action name, optionally with one int extra.
 */
package de.valvono.utils;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import de.valvono.AppContextUtils;
import de.valvono.ui2.ActionCallback;

public class BroadcastUtils {

    public static void unregisterLocalReceiver(BroadcastReceiver receiver) {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(AppContextUtils.getAppContext())
                .unregisterReceiver(receiver);
    }

    public static void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(AppContextUtils.getAppContext())
                .registerReceiver(receiver, intentFilter);
    }

    public static void sendIntent(Intent intent) {
        sendIntentWithDelay(intent, 0);
    }

    /**
     * The callback holds the same Intent object, so changes made to it before the delay elapses
     * appear in the broadcast that is sent.
     */
    public static void sendIntentWithDelay(final Intent intent, int intervalMilliSeconds) {
        TaskRunner.runOnMainThreadDelayed(new ActionCallback() {
            @Override
            public void run() {
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(AppContextUtils.getAppContext()).sendBroadcast(intent);
            }
        }, intervalMilliSeconds);
    }

    public static void sendAction(String actionName) {
        sendIntent(new Intent(actionName));
    }

    public static void sendActionWithDelay(String actionName, int intervalMilliSeconds) {
        sendIntentWithDelay(new Intent(actionName), intervalMilliSeconds);
    }

    public static void sendActionWithExtra(String actionName, String key, int extra) {
        Intent i = new Intent(actionName);
        i.putExtra(key, extra);
        sendIntent(i);
    }
}

package de.valvono.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Counts the app's created and started activities and follows its resumes to report the
 * transitions of the whole app: coming to the foreground, going to the background and the last
 * activity destroyed. Each answer is set by the callback it belongs to, so a subclass reads it
 * after its super call.
 */
public class BaseLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Created minus destroyed activities; it reaches zero only when the last one is destroyed.
     */
    private int createdActivities = 0;
    /**
     * Started minus stopped activities; zero means no activity of the app is started.
     */
    private int startedActivities = 0;

    private boolean inForeground = false;
    private boolean comingForeground = false;
    private boolean goingToBackground = false;
    private boolean destroyed = false;

    /**
     * Setup with the application context; subclasses extend it, the counting needs none.
     */
    public void onCreate(Context context) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        createdActivities++;
        // A new activity clears an earlier destroyed answer.
        destroyed = false;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        goingToBackground = false;
    }

    /**
     * The first resume after the app was in the background is the one that brings it to the
     * foreground.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        // Moving between the app's own activities resumes one while already in the foreground, so
        // this stays false there.
        comingForeground = !inForeground;
        inForeground = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    /**
     * The app goes to the background when its last started activity stops.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        goingToBackground = startedActivities == 0;
        if (goingToBackground) {
            // Cleared here, so the next resume reports coming to the foreground.
            inForeground = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        createdActivities--;
        destroyed = createdActivities == 0;
    }

    public boolean isAppInForeground() {
        return inForeground;
    }

    public boolean isAppComingForeground() {
        return comingForeground;
    }

    public boolean isAppGoingToBackground() {
        return goingToBackground;
    }

    public boolean isAppDestroyed() {
        return destroyed;
    }
}

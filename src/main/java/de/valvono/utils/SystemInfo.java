/*
 * Static queries about the device and app: language, app label, version, screen size, network
 * state, orientation, tablet flag and process step count. Screen size is read lazily from the host
 * activity's default display and cached in static fields. A zero there means not loaded, so each
 * later call reads it again. Most context-based methods return a default when there is no app
 * context.
 */
package de.valvono.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Display;

import app.resources.IntegerIds;
import de.valvono.AppContextUtils;
import de.valvono.appstate.AppState;
import de.valvono.services.DSDocumentService;

import java.util.Locale;

public class SystemInfo {
    /**
     * Computed once at class load, as 90% of the width at that moment; for example, 1080 gives
     * 972. Static initializers run in textual order, so the screenWidth = 0 and screenHeight = 0
     * initializers below run after this call and clear the sizes it loaded.
     */
    public static final int dialogWidth = (int)(SystemInfo.getScreenWidth() * 0.9f);
    private static int screenWidth = 0;
    private static int screenHeight = 0;

    public static String getLanguage() {
        return  Locale.getDefault().getLanguage();
    }

    /**
     * Returns "" when there is no context or the label lookup throws.
     */
    public static String getAppName() {
        String appName ="";
        Context context = AppContextUtils.getAppContext();
        if (context != null) {
            try {
                appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            }
            catch (Exception e) {
                // ignore silently
            }
        }
        return appName;
    }

    /**
     * Can throw NullPointerException when the package lookup fails, because getPackageInfo then
     * returns null.
     */
    public static String getVersionName() {
        return getPackageInfo().versionName;
    }

    /**
     * Has the same null risk as getVersionName. With no context it gets an empty PackageInfo and
     * returns 0.
     */
    public static int getVersionCode() {
        return getPackageInfo().versionCode;
    }

    public static int getScreenHeight() {
        // Zero stands both for not loaded and for unavailable, so while there is no host activity
        // every call retries the load.
        if (SystemInfo.screenHeight == 0) {
            loadScreenSize();
        }
        return SystemInfo.screenHeight;
    }

    public static int getScreenWidth() {

        if (SystemInfo.screenWidth == 0) {
            loadScreenSize();
        }
        return SystemInfo.screenWidth;
    }

    /**
     * Has three outcomes: the real info, null when the lookup throws, or an empty PackageInfo when
     * there is no context.
     */
    private static PackageInfo getPackageInfo() {
        PackageInfo packageInfo = null;
        Context context = AppContextUtils.getAppContext();
        if (context != null) {
            try {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            }
            catch (Exception e) {
                // ignore silently
            }
        }
        else {
            packageInfo = new PackageInfo();
        }
        return packageInfo;
    }


    /**
     * Steps are counted from zero, so a maximum step index of 4 means 5 steps.
     */
    public static int getProcessStepCount() {
        return DSDocumentService.getMaxProcessStep() + 1;
    }

    /**
     * Checks if the phone is connected to any network (LAN, Wifi, ...)
     * @return true if connected to any network, otherwise false
     */
    public static boolean isNetworkConnected() {
        Context context = AppContextUtils.getAppContext();
        boolean isConnected = false;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // Connected only when an active network exists and reports itself connected.
            isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
        return isConnected;
    }

    /**
     * The Point starts at 0,0, so a missing activity, window manager or display leaves both cached
     * sizes at 0.
     */
    private static void loadScreenSize() {
        Point screenSize = new Point(0, 0);
        Activity activity = AppState.getInstance().getHostActivity();
        if(activity != null && activity.getWindowManager() != null && activity.getWindowManager().getDefaultDisplay() != null) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            display.getSize(screenSize);
        }
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;
    }

    public static boolean isLandscape() {
        Context context = AppContextUtils.getAppContext();
        boolean result = false;
        if (context != null) {
            result = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        return result;
    }

    public static boolean isTablet() {
        Context context = AppContextUtils.getAppContext();
        boolean result = false;
        if (context != null) {
            result = context.getResources().getBoolean(IntegerIds.isTablet);
        }
        return result;
    }

}

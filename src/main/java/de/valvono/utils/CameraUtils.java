/*
 * Static helpers for camera lookup, flash detection, dp-to-pixel conversion and timestamp
 * formatting. findCameraId walks the device cameras through getCameraInfo, which logs lookup
 * failures instead of throwing.
 */
package de.valvono.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;

import de.valvono.AppContextUtils;

import java.util.Calendar;
import java.util.Locale;

public class CameraUtils {

    protected static org.slf4j.Logger logger = DSLogUtils.getLogger(ImageUtils.class);

    /**
     * Returns the id of the first camera whose facing matches, or -1 when none matches or the
     * device reports no cameras.
     */
    public static int findCameraId(int facing) {
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = getCameraInfo(i);
            if (info.facing == facing) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    public static int dpToPx(int dp, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Scales by display density and rounds, e.g. 16 dp at density 2.625 gives 42 px.
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }

    public static String formatDate(long timeStampMillis, String dateFormat) {
        // The German locale only shapes the calendar; the time zone stays the device default.
        Calendar calendar = Calendar.getInstance(Locale.GERMAN);
        calendar.setTimeInMillis(timeStampMillis);
        String date = DateFormat.format(dateFormat, calendar).toString();
        return date;
    }

    public static boolean hasFlash() {
        boolean hasFlash = false;
        Context appContext = AppContextUtils.getAppContext();
        // Without an app context the answer is false rather than an exception.
        if (appContext != null) {
            PackageManager packageManager = appContext.getPackageManager();
            hasFlash = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        }
        return hasFlash;
    }

    public static Camera.CameraInfo getCameraInfo(int cameraId) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(cameraId, cameraInfo);
        } catch (RuntimeException e) {
            logger.error("cannot get camera info = " + e.getMessage());
        }
        return cameraInfo;
    }

    public static String formatTimestampSeconds(long timeStampSeconds, String dateFormat) {
        // Converts seconds to milliseconds, e.g. 90 s becomes 90000 ms, then formats as formatDate
        // does.
        long timeInMS = timeStampSeconds * 1000;
        return CameraUtils.formatDate(timeInMS, dateFormat);
    }
}

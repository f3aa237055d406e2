/*
 * Runs runtime permission requests. request stores the callback under its request code and works
 * out which listed permissions are still missing. For those it shows the rationale dialog, whose
 * OK button starts the system prompt; with nothing missing it reports already granted at once. The
 * platform's answer must be passed to onPermissionsResult, which finds the callback by code,
 * removes it and reports granted or denied.
 */
package de.valvono.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.resources.StringResources;

import de.valvono.utils.DialogUtils;
import de.valvono.utils.ResourceUtils;

import java.util.ArrayList;

public class PermissionHelper {

    private static PermissionHelper instance;

    private PermissionHelper() {
    }

    public static PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    /**
     * Holds at most one pending callback per request code; an entry leaves only when a result for
     * its code arrives or a later request replaces it.
     */
    private SparseArray<PermissionCallback> callbacks = new SparseArray<>();

    /**
     * Looks up and drops the callback registered under requestCode; results for an unknown code
     * are dropped. A single non-granted entry makes the whole request count as denied, and so
     * does an empty grantResults array, as an interrupted request delivers.
     */
    public void onPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        PermissionCallback callback = callbacks.get(requestCode);
        callbacks.remove(requestCode);
        if (callback != null) {
            // For example, [GRANTED] counts as granted, while [GRANTED, DENIED] counts as denied.
            boolean allPermissionsResultsValid = grantResults.length > 0;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsResultsValid = false;
                }
            }
            if (allPermissionsResultsValid) {
                callback.onPermissionsGranted(permissions, grantResults);
            } else {
                callback.onPermissionsDenied(permissions, grantResults);
            }
        }
    }

    /**
     * Only sends the request; the outcome reaches the stored callback only when the activity's
     * result is passed to onPermissionsResult.
     */
    protected void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }


    public void request(final PermissionCallback callback) {
        if (callback != null) {
            final Activity activity = callback.getActivity();
            final int requestCode = callback.getRequestCode();
            // The latest callback for a code replaces an earlier one, so results go to the screen
            // that asked last.
            callbacks.put(requestCode, callback);
            String[] permissions = callback.getPermissions();
            // Only missing permissions are requested: asking for CAMERA and RECORD_AUDIO with
            // CAMERA already granted prompts for RECORD_AUDIO alone.
            ArrayList<String> missingPermissions = new ArrayList<String>();
            for (String permission : permissions) {
                if (!isPermissionGranted(activity, permission)) {
                    missingPermissions.add(permission);
                }
            }


            final String[] permissionsToRequest = missingPermissions.toArray(new String[0]);

            if (permissionsToRequest.length > 0) {
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Thread.currentThread().getId();
                        PermissionHelper.getInstance().requestPermissions(activity, permissionsToRequest, requestCode);
                    }
                };

                // The rationale dialog always comes first; the system prompt appears only after
                // its OK button is pressed.
                DialogUtils.createSingleButtonDialog(callback.getRationale(),
                        ResourceUtils.getString(StringResources.action_ok), okListener);
            } else {
                // The stored callback stays in the map here, since no platform result will arrive
                // to remove it.
                callback.onPermissionsAlreadyGranted();
            }
        }
    }

    public boolean isPermissionGranted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity,
                permission) == PackageManager.PERMISSION_GRANTED;
    }


}

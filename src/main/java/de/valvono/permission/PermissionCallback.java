/*
 * Describes one permission request for PermissionHelper: activity, permissions, the code that keys
 * it, rationale text and the three possible outcomes.
 */
package de.valvono.permission;

import android.app.Activity;

public interface PermissionCallback {

    Activity getActivity();

    int getRequestCode();

    void onPermissionsGranted(String[] permissions, int[] grantResults);

    void onPermissionsDenied(String[] permissions, int[] grantResults);

    void onPermissionsAlreadyGranted();

    String getRationale();

    String[] getPermissions();
}

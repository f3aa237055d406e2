/*
 * Holds one login attempt's credentials and its fragment while a storage permission request is
 * made from LoginFragment.requestStoragePermissionThen. The fresh-grant and already-granted
 * callbacks both post the same StoragePermissionGrantedAction to the main thread, which shows the
 * spinner and starts the login. A denial shows a single-button notice and starts no login, so the
 * held credentials go unused.
 */
package de.evmetor.smartcapture.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.ibm.de.ish.app.barmenia.prod.R;

import de.valvono.appstate.AppState;
import de.valvono.permission.PermissionCallback;
import de.valvono.utils.DialogUtils;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.TaskRunner;

class StoragePermissionRequest implements PermissionCallback {
    final LoginFragment loginFragment;
    final String username;
    final String password;
    final boolean rememberLoginData;

    StoragePermissionRequest(LoginFragment loginFragment, String username, String password, boolean rememberLoginData) {
        this.loginFragment = loginFragment;

        this.username = username;
        this.password = password;
        this.rememberLoginData = rememberLoginData;
    }

    @Override
    public int getRequestCode() {
        // The same code is returned for every instance.
        return 6;
    }

    @Override
    public void onPermissionsGranted(String[] permissions, int[] grantResults) {
        // The grant results are not inspected, so a fresh grant takes the same path as an earlier
        // one.
        onPermissionsAlreadyGranted();
    }

    @Override
    public void onPermissionsAlreadyGranted() {
        // Posted to the main thread because the action shows the spinner.
        TaskRunner.runOnMainThread(new StoragePermissionGrantedAction(this));
    }

    @Override
    public void onPermissionsDenied(String[] permissions, int[] grantResults) {
        DialogUtils.createSingleButtonDialog(ResourceUtils.getString(R.string.external_storage_permission_denied_message),
                ResourceUtils.getString(R.string.action_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    @Override
    public String[] getPermissions() {
        // Only read access to external storage is requested.
        return new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    @Override
    public Activity getActivity() {
        return AppState.getInstance().getHostActivity();
    }

    @Override
    public String getRationale() {
        return ResourceUtils.getString(R.string.external_storage_permission_request_message);
    }
}

/*
 * Starts the login once the storage permission is available: it shows the fragment's loading
 * spinner, then passes the stored username, password and remember flag to the flow navigator.
 */
package de.evmetor.smartcapture.ui;

import app.navigation.FlowNavigator;
import de.valvono.ui2.ActionCallback;

class StoragePermissionGrantedAction implements ActionCallback {
    final StoragePermissionRequest storagePermissionRequest;

    StoragePermissionGrantedAction(StoragePermissionRequest storagePermissionRequest) {
        this.storagePermissionRequest = storagePermissionRequest;
    }

    @Override
    public void run() {
        storagePermissionRequest.loginFragment.showLoadingSpinner();
        FlowNavigator.getInstance().login(storagePermissionRequest.username, storagePermissionRequest.password, storagePermissionRequest.rememberLoginData);
    }
}

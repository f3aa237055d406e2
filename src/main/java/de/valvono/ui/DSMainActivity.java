/*
 * Hosts the main screen. On creation it shows the lock screen when no user is logged in. Otherwise
 * it reopens the document when restored from saved state, or shows the documents list on a fresh
 * start. Each new intent shows the list again, and each resume records the main activity as the
 * launch mode.
 */
package de.valvono.ui;

import android.content.Intent;
import android.os.Bundle;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import de.valvono.appstate.AppState;
import de.valvono.appstate.ScanController;
import de.valvono.base.HostActivity;
import de.valvono.services.DSUserService;

public class DSMainActivity extends HostActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the inherited onCreate already sees the content frame
        // ID.
        contentFrameId = ViewIds.content_frame;
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.ds_activity_main);
        if (!DSUserService.isUserLoggedIn()) {
            ScanController.getInstance().showLockScreen();
        } else {
            // reopen the existing document if app is restored
            if (savedInstanceState != null) {
                ScanController.getInstance().reopenDocument();
            }
            else {
                // A fresh start, with no saved state, goes to the documents list.
                ScanController.getInstance().showDocumentsListedFlagged(false);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ScanController.getInstance().showDocumentsListedFlagged(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The launch mode is recorded before super.onResume runs.
        AppState.getInstance().setLaunchMode(AppState.LaunchMode.MAIN_ACTIVITY);
        super.onResume();
    }
}

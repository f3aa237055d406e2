package de.evmetor.smartcapture.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ibm.de.ish.app.barmenia.prod.R;

import org.slf4j.Logger;

import app.navigation.FlowNavigator;
import de.valvono.appstate.AppState;
import de.valvono.appstate.ScanController;
import de.valvono.base.HostActivity;
import de.valvono.internal.services.DSManagerIntern;
import de.valvono.utils.DSLogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The launcher: shows the start screens (server input, terms of use, login, lock screen or
 * registration) until the main activity opens. It stays below the main activity and gets the
 * intents that send the user back to the login or lock screen. A shared or opened file is put into
 * the import cache, which the main activity offers to import once the user is logged in.
 */
public class StartActivity extends HostActivity {

    private static final Logger LOG = DSLogUtils.getLogger(StartActivity.class);

    /**
     * Set while the intent has not been acted on; it is acted on in onResume, once this activity
     * is the host.
     */
    private boolean intentPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // A recreated activity gets its screen back from the fragment manager.
        intentPending = savedInstanceState == null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in onResume would still return the intent that created the
        // activity.
        setIntent(intent);
        intentPending = true;
    }

    @Override
    protected void onResume() {
        // Set before the base resume, which makes this activity the host.
        AppState.getInstance().setLaunchMode(AppState.LaunchMode.START_ACTIVITY);
        super.onResume();
        if (intentPending) {
            // Cleared before handling, so a later resume without a new intent neither imports nor
            // navigates again.
            intentPending = false;
            handleIntent(getIntent());
        }
    }

    /**
     * The extras set by FlowNavigator.restartStartActivity name the screen; without one the
     * startup decides.
     */
    private void handleIntent(Intent intent) {
        // A viewed file comes as the intent data, a shared one as the EXTRA_STREAM extra; other
        // actions import nothing.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            importFile(intent.getData());
        } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
            importFile((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
        }

        // When both extras are set, the login screen wins over the lock screen.
        if (intent.getBooleanExtra("INTENT_GO_TO_LOGIN_KEY", false)) {
            FlowNavigator.getInstance().showFirstStartScreen();
        } else if (intent.getBooleanExtra("INTENT_GO_TO_LOCK_SCREEN_KEY", false)) {
            FlowNavigator.getInstance().showLockScreen();
        } else {
            FlowNavigator.getInstance().navigateAtStartup();
        }

        // A logged-out user is asked to log in first; after the login the main activity offers
        // the import.
        if (!DSManagerIntern.isImportCacheEmpty()) {
            ScanController.getInstance().showFileImportDialog();
        }
    }

    /**
     * Reads the file into the import cache; a file that cannot be read is not imported.
     */
    private void importFile(Uri uri) {
        try (InputStream input = getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            // Reads in 8192 byte chunks until the end of the stream; the whole file is then held
            // in memory.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                content.write(buffer, 0, count);
            }
            // The last path segment of the uri becomes the file's name in the cache.
            DSManagerIntern.addNewFileToImportCache(uri.getLastPathSegment(), content.toByteArray());
        } catch (IOException e) {
            LOG.error("could not read the file to import: " + uri, e);
        }
    }
}

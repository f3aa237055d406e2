/*
 * Tests how the core's alerts reach the app through the manager: a minimum app version leads to
 * the update page, an incompatible API version to one dialog, a defect flag to the error and reset
 * dialogs, and a sent document to a delayed rating request broadcast. Each test brings up
 * StartActivity through start(), which records its controller and runs the main looper so posted
 * alerts appear. setUp clears the navigator's cached screens, and tearDown destroys the recorded
 * activities in reverse order and clears the process-wide defect flag, so one test's state does
 * not leak into the next. Dialogs are read and pressed through Robolectric's alert dialog shadow.
 */
package de.valvono.internal.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.navigation.AppNavigator;
import app.resources.ViewIds;
import backend.Backend;
import de.evmetor.smartcapture.ui.StartActivity;
import de.evmetor.smartcapture.ui.TermsOfUseWebFragment;
import de.valvono.ServiceLocator;
import de.valvono.appstate.ScanController;
import de.valvono.domain.DSDocument;
import de.valvono.provider.document.server.DocumentServerProvider;
import de.valvono.provider.document.server.DocumentServerProviderBuilder;
import de.valvono.services.DSUserService;
import de.valvono.services.ServiceCallback;
import de.valvono.ui.DocumentJobs;
import de.valvono.utils.BroadcastUtils;
import de.valvono.utils.ResourceUtils;
import nativecore.CoreState;

/** The core's alerts, reaching the app through the manager's callbacks. */
@RunWith(RobolectricTestRunner.class)
public class DSManagerDefaultImplAlertsTest {

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * The app's own launch intent, so the start activity is built as if opened from the launcher.
     */
    private final Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
    /**
     * Controllers in creation order, for tearDown.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

    @Before
    public void setUp() {
        // A new process has no screens cached
        AppNavigator.getInstance().clearStates();
    }

    @After
    public void tearDown() {
        // Last created first, so later screens go before the ones beneath them.
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).pause().stop().destroy();
        }
        // The flag lasts as long as the process
        ScanController.getInstance().defectAlertPending = false;
    }

    @Test
    public void aServerThatNoLongerServesThisVersionLeadsToTheUpdatePage() {
        // The backend requires version "2.0"; the test expects the start to land on the update
        // page.
        Backend.get().setMinimumAppVersion("2.0");
        StartActivity start = start().get();

        // content_frame holds the screen currently shown.
        Fragment shown = start.getSupportFragmentManager().findFragmentById(ViewIds.content_frame);
        WebView page = shown.getView().findViewById(de.valvono.R.id.website_webview);
        assertEquals("file://" + ResourceUtils.getHtmlPath() + "appUpdate/index.html", shadowOf(page).getLastLoadedUrl());
        start.onBackPressed();
        // Back leaves the same fragment in place: the update page cannot be left.
        assertSame(shown, start.getSupportFragmentManager().findFragmentById(ViewIds.content_frame));
        assertTrue(shown instanceof TermsOfUseWebFragment);
    }

    @Test
    public void anIncompatibleServerIsReportedOnce() {
        // The backend reports API version 2; the test expects the incompatible-server dialog.
        Backend.get().setApiVersion(2);
        ActivityController<StartActivity> start = start();
        assertEquals("Incompatible server", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Back in the foreground later
        start.pause().stop();
        // Restart and resume after the stop bring the activity back to the foreground, where the
        // check could run again.
        start.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Still a single dialog shown in the whole test: the report is not repeated.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
    }

    @Test
    public void aDefectAppOffersToDeleteItsData() {
        ((DSManagerDefaultImpl) ServiceLocator.getValvonoManager()).handleAppIsDefect();
        ActivityController<StartActivity> start = start();

        AlertDialog defect = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("App error", shadowOf(defect).getTitle().toString());
        // Confirming the error dialog leads to the reset confirmation.
        press(defect, DialogInterface.BUTTON_POSITIVE);
        AlertDialog reset = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Reset app", shadowOf(reset).getTitle().toString());
        // Declining the reset keeps the user data.
        press(reset, DialogInterface.BUTTON_NEGATIVE);
        ActivityManager activities = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        assertFalse(shadowOf(activities).isApplicationUserDataCleared());

        // Shown again on the next visit of the login screen
        start.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Two confirmations: the first for the error dialog, the second for the reset, which
        // clears the data.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(activities).isApplicationUserDataCleared());
    }

    @Test
    public void aSentDocumentLeadsToTheRatingRequestThreeSecondsLater() {
        // A rating is due after one sent document.
        CoreState.CONFIG_OVERRIDES.put("appRatingAfterDocumentsSent", 1);
        final List<String> requests = new ArrayList<>();
        // Records each rating-request broadcast on the local bus.
        BroadcastUtils.registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                requests.add(intent.getAction());
            }
        }, new IntentFilter(ServiceCallback.MANAGER_SHOULD_SHOW_APP_RATING_DIALOG.toString()));
        Backend.get().addUser("12-34567890-1", "Secret#123");
        DSUserService.login("12-34567890-1", "Secret#123", false, "en", true);
        shadowOf(Looper.getMainLooper()).idle();

        DSDocument document = DocumentJobs.newDocument(1);
        // The upload goes through the backend upload type, which counts as the sent document.
        new DocumentServerProviderBuilder().build().doUploadDocumentWithUploadType(document,
                DocumentServerProvider.UploadType.DOCUMENT_SERVER_PROVIDER_UPLOAD_TYPE_BACKEND);
        // After 2 seconds nothing has been requested yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(requests.isEmpty());

        // Another 2 seconds makes 4 in total, past the 3-second delay, and exactly one request
        // arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, requests.size());
    }

    /**
     * Sets up the activity with the launch intent, records it for tearDown and runs posted work so
     * alerts are already shown when the test reads them.
     */
    private ActivityController<StartActivity> start() {
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class, launch).setup();
        activities.add(start);
        shadowOf(Looper.getMainLooper()).idle();
        return start;
    }

    /**
     * Idling after the click lets the next dialog appear before the caller reads the latest one.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

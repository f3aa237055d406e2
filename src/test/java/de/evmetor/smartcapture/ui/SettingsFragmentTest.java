/*
 * Checks the settings screen of the main activity's side menu. settingsScreen logs a Backend user
 * in through DSUserService, builds MainActivity and opens Settings from the menu. Tests then
 * toggle switches and compare them with the stored settings, hide rows through config overrides,
 * and walk the app reset through its confirmation dialog. setUp and tearDown reset state that
 * outlives a test in the same process: AppNavigator's cached screens, pending started-activity
 * intents and the documents list's upload listener. tearDown uses the controller that
 * settingsScreen stores, so every test calls settingsScreen.
 */
package de.evmetor.smartcapture.ui;

import static de.evmetor.smartcapture.ui.AccountScreens.menu;
import static de.evmetor.smartcapture.ui.AccountScreens.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;


import com.ibm.de.ish.app.barmenia.prod.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.license.LoginPreferences;
import app.navigation.AppNavigator;
import backend.Backend;
import de.valvono.ServiceLocator;
import de.valvono.ValvonoManager;
import de.valvono.internal.services.DSManagerIntern;
import de.valvono.provider.document.server.DocumentServerProviderBuilder;
import de.valvono.provider.document.server.UploadListener;
import de.valvono.services.DSUserService;
import de.valvono.utils.TutorialSettings;
import nativecore.CoreState;

/** The settings screen of the side menu: its switches, entries and the reset of the app. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private static final String USER = "12-34567890-1";
    private static final String PASSWORD = "Secret#123";

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Taken once per test instance from ServiceLocator. The switches are checked against its
     * stored settings.
     */
    private final ValvonoManager manager = ServiceLocator.getValvonoManager();
    private ActivityController<MainActivity> activity;
    /**
     * The documents fragment as the upload listener it is registered as, kept so tearDown can
     * unregister it.
     */
    private UploadListener documentList;

    @Before
    public void setUp() {
        // A new process has no screens cached and has started nothing
        AppNavigator.getInstance().clearStates();
        // Each call removes one queued intent, so the empty loop drains the queue. Later
        // getNextStartedActivity calls then see only activities this test started.
        while (shadowOf(application).getNextStartedActivity() != null) {
            // started by other tests
        }
    }

    @After
    public void tearDown() {
        // Runs the activity through pause, stop and destroy, so its fragments do not carry into
        // the next test.
        activity.pause().stop().destroy();
        // The documents list stays registered with the server provider built last; a new process
        // has none
        new DocumentServerProviderBuilder().build().unRegisterUploadListener(documentList);
    }

    @Test
    public void theSwitchesChangeTheSettingsAndTheEntriesOpenTheirScreens() {
        CoreState.CONFIG_OVERRIDES.put("isStartTutorialEnabled", true);
        CoreState.CONFIG_OVERRIDES.put("isCaptureTutorialEnabled", true);
        MainActivity main = settingsScreen();

        // toggle returns the state before the tap. Cellular data was on, so the manager now
        // reports it off. Automatic capture follows the same pattern, while lock screen and
        // remember login go from off to on.
        assertTrue(toggle(main, R.id.settings_cellular_data_switch));
        assertFalse(manager.isCellularDataUsageEnabled());
        assertTrue(toggle(main, R.id.settings_automatic_capture_switch));
        assertFalse(manager.isScanAutomaticCaptureEnabled());
        assertFalse(toggle(main, R.id.settings_lock_screen_switch));
        assertTrue(DSManagerIntern.isLockScreenActivationByUserEnabled());
        assertFalse(toggle(main, R.id.settings_remember_login_switch));
        assertTrue(LoginPreferences.isRememberUserLoginData());
        // The tutorial switches' starting state is not fixed. The test only checks that the stored
        // toggle equals the negation of the state before the tap.
        boolean startTutorial = toggle(main, R.id.settings_start_tutorial_switch);
        assertEquals(!startTutorial, TutorialSettings.startTutorialToggle.getValue());
        boolean captureTutorial = toggle(main, R.id.settings_capture_tutorial_switch);
        assertEquals(!captureTutorial, TutorialSettings.captureTutorialToggle.getValue());

        main.findViewById(R.id.settings_app_info).performClick();
        ShadowLooper.idleMainLooper();
        // The app info entry shows the version in an alert. It is dismissed before the next entry
        // is tapped.
        assertEquals("Version 1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        main.findViewById(R.id.settings_change_password).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen(main) instanceof ResetPasswordFragment);
    }

    @Test
    public void rowsTheConfigurationDoesNotOfferAreHidden() {
        CoreState.CONFIG_OVERRIDES.put("isTutorialUserSwitchEnabled", false);
        CoreState.CONFIG_OVERRIDES.put("isLockScreenActivationByUserEnabled", false);
        CoreState.CONFIG_OVERRIDES.put("isLoginRememberUserDataEnabled", false);
        CoreState.CONFIG_OVERRIDES.put("isSettingsResetPasswordEnabled", false);
        MainActivity main = settingsScreen();

        // All six rows must be GONE. This includes the fingerprint row, which has no override of
        // its own in this test.
        for (int row : new int[] {R.id.settings_start_tutorial_switch, R.id.settings_capture_tutorial_switch,
                R.id.settings_lock_screen_switch, R.id.settings_fingerprint_switch, R.id.settings_remember_login_switch,
                R.id.settings_change_password}) {
            assertEquals(View.GONE, main.findViewById(row).getVisibility());
        }
        // Rows that no override turns off stay shown.
        assertTrue(main.findViewById(R.id.settings_cellular_data_switch).isShown());
        assertTrue(main.findViewById(R.id.settings_reset_app).isShown());
    }

    @Test
    public void theResetIsAskedFirstAndNeedsTheServerAndASession() {
        MainActivity main = settingsScreen();

        // The negative answer cancels, so no activity is started.
        resetApp(main, DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(application).getNextStartedActivity());

        // Offline, the confirmed reset fails with this alert and the session is kept.
        Backend.get().setOnline(false);
        resetApp(main, DialogInterface.BUTTON_POSITIVE);
        assertEquals("The app could not be reset. Please try again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(DSUserService.isUserLoggedIn());

        Backend.get().setOnline(true);
        // Online, the reset logs out, removes the registration and starts StartActivity with
        // INTENT_GO_TO_LOGIN_KEY set to true.
        resetApp(main, DialogInterface.BUTTON_POSITIVE);
        assertFalse(DSUserService.isUserLoggedIn());
        assertFalse(DSUserService.isRegistered());
        Intent login = shadowOf(application).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("INTENT_GO_TO_LOGIN_KEY", false));

        // Resetting again, now without a session, is refused with its own message.
        resetApp(main, DialogInterface.BUTTON_POSITIVE);
        assertEquals("The app can only be reset while you are logged in.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Logs in directly through DSUserService instead of the login screen. The idle lets posted
     * login work finish before MainActivity is built, and the documents fragment is captured once
     * the activity exists.
     */
    private MainActivity settingsScreen() {
        Backend.get().addUser(USER, PASSWORD);
        DSUserService.login(USER, PASSWORD, false, "en", true);
        ShadowLooper.idleMainLooper();
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = activity.get();
        ShadowLooper.idleMainLooper();
        documentList = AppNavigator.getInstance().getDocumentsFragment();
        menu(main, "Settings");
        assertTrue(screen(main) instanceof SettingsFragment);
        return main;
    }

    /**
     * Returns whether the switch was on before the tap.
     */
    private static boolean toggle(MainActivity main, int id) {
        CompoundButton row = main.findViewById(id);
        boolean before = row.isChecked();
        row.performClick();
        // Fails the test unless a single click flips the checked state.
        assertEquals(!before, row.isChecked());
        return before;
    }

    /**
     * Taps the reset entry and checks the question's title. It then presses the given button and
     * idles, so the answer's work and any follow-up alert run before the caller asserts.
     */
    private static void resetApp(MainActivity main, int answer) {
        main.findViewById(R.id.settings_reset_app).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Reset app", shadowOf(question).getTitle().toString());
        question.getButton(answer).performClick();
        ShadowLooper.idleMainLooper();
    }
}

/*
 * Tests the lock screen through AccountScreens, which brings activities up as Android would and
 * keeps the single-task start activity at the bottom. setUp logs the user in once through the
 * launcher, turns the lock screen on and closes every screen, so each test starts like a new
 * process that remembers the user. A test then launches the start activity, acts on the lock
 * screen and calls follow: null means nothing was started, and the start activity itself means it
 * came back to the front.
 */
package de.evmetor.smartcapture.ui;

import static de.evmetor.smartcapture.ui.AccountScreens.PASSWORD;
import static de.evmetor.smartcapture.ui.AccountScreens.USER;
import static de.evmetor.smartcapture.ui.AccountScreens.alert;
import static de.evmetor.smartcapture.ui.AccountScreens.logIn;
import static de.evmetor.smartcapture.ui.AccountScreens.message;
import static de.evmetor.smartcapture.ui.AccountScreens.press;
import static de.evmetor.smartcapture.ui.AccountScreens.screen;
import static de.evmetor.smartcapture.ui.AccountScreens.tap;
import static de.evmetor.smartcapture.ui.AccountScreens.text;
import static de.evmetor.smartcapture.ui.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ibm.de.ish.app.barmenia.prod.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.license.LoginPreferences;
import app.navigation.AppNavigator;
import backend.Backend;
import de.valvono.ServiceLocator;
import de.valvono.internal.services.DSManagerIntern;
import de.valvono.services.DSUserService;
import nativecore.CoreState;

/**
 * The lock screen of a user who logged in before and turned the lock screen on in the settings:
 * at start, after the configured time away, unlocked with the password or a fingerprint, or left
 * with "not you".
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenFragmentTest {

    /**
     * Field setup runs before setUp: it pauses frame callbacks, clears the navigator and grants
     * storage access.
     */
    private final AccountScreens screens = new AccountScreens();

    @Before
    public void setUp() {
        Backend.get().addUser(USER, PASSWORD);
        logIn(screens.launch(), USER, PASSWORD);
        screens.follow();
        // This is turned on while the main activity is up; close then ends all activities, so each
        // test's launch is a fresh start.
        ServiceLocator.getValvonoManager().setLockScreenActivationByUserEnabled(true);
        screens.close();
    }

    @After
    public void tearDown() {
        screens.close();
    }

    @Test
    public void atStartTheRememberedUserUnlocksWithThePassword() {
        StartActivity start = screens.launch();
        assertTrue(String.valueOf(screen(start)), screen(start) instanceof LockScreenFragment);
        assertEquals(USER, text(start, R.id.username_label));

        type(start, R.id.password_edit_text, "Wrong#1234");
        tap(start, R.id.login_button);
        assertEquals("Wrong username or password.", message(alert()));
        press(alert(), DialogInterface.BUTTON_NEUTRAL);
        // Dismissing the error empties the password field, and follow returning null shows nothing
        // was started.
        assertEquals("", text(start, R.id.password_edit_text));
        assertNull(screens.follow());

        type(start, R.id.password_edit_text, PASSWORD);
        tap(start, R.id.login_button);
        assertTrue(screens.follow() instanceof MainActivity);
    }

    @Test
    public void notYouLogsOutToTheLoginScreen() {
        StartActivity start = screens.launch();

        // "Not you" logs out and forgets the user. The start activity gets a new intent, so follow
        // returns the same instance, now showing the login screen.
        tap(start, R.id.logout_label);

        assertFalse(DSUserService.isUserLoggedIn());
        assertSame(start, screens.follow());
        assertTrue(screen(start) instanceof LoginFragment2);
        assertFalse(DSUserService.isRegistered());
    }

    @Test
    public void aFingerprintUnlocks() {
        // All of this must be set before launch, because the prompt already shows when the lock
        // screen opens: the config switch, a sensor with hardware and one enrolled fingerprint,
        // the permission and the user's preference.
        CoreState.CONFIG_OVERRIDES.put("isLoginFingerprintEnabled", true);
        ShadowFingerprintManager sensor = Shadow.extract(screens.app.getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(screens.app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        LoginPreferences.setFingerprintAuthentication(true);

        StartActivity start = screens.launch();
        DialogFragment prompt = AppNavigator.getInstance().getDialogHelper();
        assertTrue(prompt.getDialog().isShowing());
        assertEquals(View.VISIBLE, start.findViewById(R.id.finger_print_image_button).getVisibility());

        // A failed read only changes the prompt's text and starts nothing.
        sensor.authenticationFails();
        AccountScreens.idle();
        assertEquals("Fingerprint not recognized. Try again.",
                ((TextView) prompt.getDialog().findViewById(R.id.busy_dialog_text)).getText().toString());
        assertNull(screens.follow());

        sensor.authenticationSucceeds();
        // The looper clock moves one second as well as being idled, so work queued with a delay
        // after the success runs too. The stored password then fills the field.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AccountScreens.idle();
        assertEquals(PASSWORD, text(start, R.id.password_edit_text));
        assertTrue(screens.follow() instanceof MainActivity);
    }

    @Test
    public void theAppLocksAfterTheConfiguredTimeAway() {
        StartActivity start = screens.launch();
        type(start, R.id.password_edit_text, PASSWORD);
        tap(start, R.id.login_button);
        Activity main = screens.follow();
        // For example, with 5 configured, an absence of 4 minutes leaves the main activity on top,
        // and the following absence of 5 brings the start activity back.
        int minutes = DSManagerIntern.getLockScreenActivationTimeInMinutes();

        screens.awayFor(minutes - 1);
        assertNull(screens.follow());
        screens.awayFor(minutes);

        // The start activity is single task, so coming back destroys the main activity above it
        // and shows the lock screen for the remembered user.
        assertSame(start, screens.follow());
        assertTrue(main.isDestroyed());
        assertTrue(String.valueOf(screen(start)), screen(start) instanceof LockScreenFragment);
        assertEquals(USER, text(start, R.id.username_label));
    }
}

/*
 * Tests the start activity's login screen with the AccountScreens helpers. Each test launches the
 * launcher activity, types into fields or taps buttons. It then reads the alert on top, the
 * fragment in the content frame, the core's user state, or the activity that follow reports as
 * started. The backend stub sets users, the online state and the latest app version before launch.
 * tearDown closes every activity so the next test finds no cached screens.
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
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.method.PasswordTransformationMethod;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ibm.de.ish.app.barmenia.prod.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import de.valvono.services.DSUserService;

/** The login screen the app starts with: login, its errors, the remembered login data and its links. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragment2Test {

    /**
     * Its constructor grants storage access; the permission test denies it again before launch.
     */
    private final AccountScreens screens = new AccountScreens();

    @After
    public void tearDown() {
        screens.close();
    }

    @Test
    public void theUsersLoginOpensTheDocumentsList() {
        Backend.get().addUser(USER, PASSWORD);
        StartActivity start = screens.launch();

        logIn(start, USER, PASSWORD);

        assertTrue(DSUserService.isUserLoggedIn());
        Activity main = screens.follow();
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        assertTrue(String.valueOf(screen(main)), screen(main) instanceof ToggleSettingFragment);
    }

    @Test
    public void aWrongPasswordAndAnUnknownUserShowTheirTexts() {
        Backend.get().addUser(USER, PASSWORD);
        StartActivity start = screens.launch();

        logIn(start, USER, "Wrong#1234");
        AlertDialog wrong = alert();
        assertEquals("Wrong username or password.", message(wrong));
        press(wrong, DialogInterface.BUTTON_NEUTRAL);
        // Nothing is remembered, so the fields are emptied
        assertEquals("", text(start, R.id.username_edit_text));
        assertEquals("", text(start, R.id.password_edit_text));

        // This number was never added to the backend, so the login fails with its own text and
        // starts nothing.
        logIn(start, "98-7654321-09", PASSWORD);
        assertEquals("User not found.", message(alert()));
        assertFalse(DSUserService.isUserLoggedIn());
        assertNull(screens.follow());
    }

    @Test
    public void offlineTheLoginFailsAndTooManyAttemptsAddAWaitingTime() {
        Backend.get().addUser(USER, PASSWORD);
        Backend.get().setOnline(false);
        StartActivity start = screens.launch();
        // Every attempt up to the allowed count fails with the offline text; only the next one
        // adds the waiting time. With 3 allowed, attempts 1 to 3 show the offline alert and
        // attempt 4 shows the penalty.
        int allowed = DSUserService.getMaximumNumberOfUnAuthorizedLoginsToPenaltyTime();

        for (int attempt = 1; attempt <= allowed; attempt++) {
            logIn(start, USER, PASSWORD);
            assertEquals("You are offline. Please check your internet connection.", message(alert()));
            press(alert(), DialogInterface.BUTTON_NEUTRAL);
        }
        logIn(start, USER, PASSWORD);

        // The message holds a date and time when login is allowed again, plus the seconds left.
        // The pattern checks only the form, since the values depend on the clock.
        assertTrue(message(alert()), message(alert()).matches(
                "Too many failed login attempts\\. You can try again at \\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d \\(\\d+ seconds left\\)\\."));
        assertFalse(DSUserService.isUserLoggedIn());
    }

    @Test
    public void rememberedLoginDataIsAskedForAndFillsTheUserNameAfterLogout() {
        Backend.get().addUser(USER, PASSWORD);
        StartActivity start = screens.launch();
        CheckBox remember = start.findViewById(R.id.remember_login_data_checkbox);

        // Checking the box asks first: the negative button leaves it unchecked, and the positive
        // one checks it.
        remember.performClick();
        AlertDialog ask = alert();
        assertEquals("Should the app remember your login data on this device?", message(ask));
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(remember.isChecked());
        remember.performClick();
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(remember.isChecked());

        logIn(start, USER, PASSWORD);
        Activity main = screens.follow();
        // Logging out from the side menu needs a confirmation. The single-task start activity then
        // gets a new intent, so follow returns the same instance.
        AccountScreens.menu(main, "Log out");
        press(alert(), DialogInterface.BUTTON_POSITIVE);

        Activity login = screens.follow();
        assertSame(start, login);
        assertTrue(screen(login) instanceof LoginFragment2);
        // The remembered login data keeps the user name after logout, but not the password.
        assertEquals(USER, text(login, R.id.username_edit_text));
        assertEquals("", text(login, R.id.password_edit_text));
    }

    @Test
    public void theToggleShowsThePasswordInPlainText() {
        StartActivity start = screens.launch();
        EditText password = start.findViewById(R.id.password_edit_text);
        // No backend user is needed, since the toggle only switches the field's transformation
        // method.
        password.setText(PASSWORD);

        tap(start, R.id.text_input_password_toggle);
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        tap(start, R.id.text_input_password_toggle);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void theStorageIsAskedForBeforeTheFirstLogin() {
        // The permission is denied again before launch. No user is added, because the login stops
        // at the permission.
        shadowOf(screens.app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        StartActivity start = screens.launch();

        logIn(start, USER, PASSWORD);
        AlertDialog rationale = alert();
        assertEquals("The app needs access to your device storage to store your documents.", message(rationale));
        press(rationale, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(start).getLastRequestedPermission().requestedPermissions[0]);

        // Robolectric records the permission request but does not answer it, so the test hands the
        // denial to the activity itself.
        start.onRequestPermissionsResult(6, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {android.content.pm.PackageManager.PERMISSION_DENIED});
        AccountScreens.idle();
        assertEquals("Storage access was denied. You can allow it in the system settings.", message(alert()));
        assertFalse(DSUserService.isUserLoggedIn());
    }

    @Test
    public void aNewerAppVersionOnTheServerShowsTheUpdatePage() {
        Backend.get().addUser(USER, PASSWORD);
        // A newer latest version makes the login end on the update page inside the start activity
        // instead of starting MainActivity.
        Backend.get().setLatestAppVersion("99.0");
        StartActivity start = screens.launch();

        logIn(start, USER, PASSWORD);

        assertTrue(screen(start) instanceof TermsOfUseWebFragment);
        WebView page = screen(start).getView().findViewById(de.valvono.R.id.website_webview);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("/html/appUpdate/index.html"));
        assertNull(screens.follow());
    }

    @Test
    public void forgotPasswordOpensItsWebPage() {
        StartActivity start = screens.launch();

        // Forgot password stays in the start activity and loads its page into the web fragment's
        // WebView.
        tap(start, R.id.forgot_password_button);

        assertTrue(screen(start) instanceof TermsOfUseWebFragment);
        WebView page = screen(start).getView().findViewById(de.valvono.R.id.website_webview);
        assertEquals("https://example.org/password-forgotten", shadowOf(page).getLastLoadedUrl());
    }
}

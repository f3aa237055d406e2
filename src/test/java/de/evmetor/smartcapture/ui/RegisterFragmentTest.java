/*
 * Checks registration started from the login screen's register button. registration launches
 * StartActivity through AccountScreens, taps the button, checks that RegisterFragment is shown,
 * and dismisses the password-hint alert that opens with it. Tests then type into the form and read
 * the outcome from DSUserService, Backend, the next started activity and the error buttons beside
 * each field. The last test sets a config override so the same button opens the registration web
 * page instead. tearDown closes the screens helper.
 */
package de.evmetor.smartcapture.ui;

import static de.evmetor.smartcapture.ui.AccountScreens.PASSWORD;
import static de.evmetor.smartcapture.ui.AccountScreens.alert;
import static de.evmetor.smartcapture.ui.AccountScreens.message;
import static de.evmetor.smartcapture.ui.AccountScreens.press;
import static de.evmetor.smartcapture.ui.AccountScreens.screen;
import static de.evmetor.smartcapture.ui.AccountScreens.tap;
import static de.evmetor.smartcapture.ui.AccountScreens.text;
import static de.evmetor.smartcapture.ui.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import com.ibm.de.ish.app.barmenia.prod.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import de.valvono.services.DSUserService;
import nativecore.CoreState;

/** Registration from the login screen's link: the app's own screen, or the web page when configured. */
@RunWith(RobolectricTestRunner.class)
public class RegisterFragmentTest {

    private final AccountScreens screens = new AccountScreens();

    @After
    public void tearDown() {
        screens.close();
    }

    /** The login screen's link, past the password hints that open with the screen. */
    private StartActivity registration() {
        StartActivity start = screens.launch();
        tap(start, R.id.register_button);
        // Using the shown fragment's string as the assertion message names the wrong screen on
        // failure.
        assertTrue(String.valueOf(screen(start)), screen(start) instanceof RegisterFragment);
        assertEquals("Choose a secure password with letters, digits and special characters.", message(alert()));
        // The hint alert appears as the screen opens. Its neutral button closes it, so each test
        // starts at the empty form.
        press(alert(), DialogInterface.BUTTON_NEUTRAL);
        return start;
    }

    @Test
    public void aNewAccountIsRegisteredAndLoggedIn() {
        StartActivity start = registration();

        type(start, R.id.healthInsuranceNumber, "12345678901");
        // The field formats the number while it is typed. The 11 digits 12345678901 become
        // 12-3456789-01, with hyphens after the 2nd and the 9th digit.
        assertEquals("12-3456789-01", text(start, R.id.healthInsuranceNumber));
        type(start, R.id.password_edit_text, PASSWORD);
        type(start, R.id.password_repeat_edit_text, PASSWORD);
        tap(start, R.id.register_button);

        assertTrue(DSUserService.isUserLoggedIn());
        // The stored user name is the formatted number with its hyphens. Backend accepts that same
        // form with the password.
        assertEquals("12-3456789-01", DSUserService.getLatestUserName());
        assertTrue(screens.follow() instanceof MainActivity);
        assertTrue(Backend.get().login("12-3456789-01", PASSWORD).token != null);
    }

    @Test
    public void invalidInputIsMarkedAndExplained() {
        StartActivity start = registration();

        type(start, R.id.healthInsuranceNumber, "12a3");
        // The non-digit is dropped while typing: 12a3 keeps 1, 2 and 3, shown as 12-3 with the
        // hyphen after the 2nd digit.
        assertEquals("12-3", text(start, R.id.healthInsuranceNumber));
        type(start, R.id.password_edit_text, "short");
        type(start, R.id.password_repeat_edit_text, "other");
        tap(start, R.id.register_button);

        // One alert lists every failed rule, one per line: number, password requirements, then the
        // repeat mismatch.
        assertEquals("Please enter a valid health insurance number.\n"
                + "The password does not meet the requirements.\n"
                + "The passwords do not match.", message(alert()));
        assertEquals(View.VISIBLE, start.findViewById(R.id.healthInsurance_error_button).getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.password_error_button).getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.password_repeat_error_button).getVisibility());
        // After the check, the invalid number is cleared from its field while its error button
        // stays visible. Nothing is registered and no activity starts.
        assertEquals("", text(start, R.id.healthInsuranceNumber));
        assertFalse(DSUserService.isRegistered());
        assertNull(screens.follow());
    }

    @Test
    public void aTakenNumberAndTheOfflineServerAreReported() {
        // The number is already known to Backend, so registering it is refused with the alert
        // below.
        Backend.get().addUser("12-3456789-01", PASSWORD);
        StartActivity start = registration();

        type(start, R.id.healthInsuranceNumber, "12345678901");
        type(start, R.id.password_edit_text, PASSWORD);
        type(start, R.id.password_repeat_edit_text, PASSWORD);
        tap(start, R.id.register_button);
        assertEquals("This health insurance number cannot be registered.", message(alert()));
        press(alert(), DialogInterface.BUTTON_NEUTRAL);

        // The second attempt uses a different number with the server offline. It gets the offline
        // message instead of the refusal, and no session starts.
        Backend.get().setOnline(false);
        type(start, R.id.healthInsuranceNumber, "10987654321");
        type(start, R.id.password_edit_text, PASSWORD);
        type(start, R.id.password_repeat_edit_text, PASSWORD);
        tap(start, R.id.register_button);
        assertEquals("You are offline. Please check your internet connection.", message(alert()));
        assertFalse(DSUserService.isUserLoggedIn());
    }

    @Test
    public void theWebVariantOpensTheRegistrationPage() {
        // The override is put in place before launch, so the start screen is created with it.
        CoreState.CONFIG_OVERRIDES.put("isRegistrationViaWebViewEnabled", true);
        StartActivity start = screens.launch();

        tap(start, R.id.register_button);

        assertTrue(screen(start) instanceof TermsOfUseWebFragment);
        // The web fragment's WebView comes from the de.valvono R class, not the app's own R.
        WebView page = screen(start).getView().findViewById(de.valvono.R.id.website_webview);
        assertEquals("https://example.org/register", shadowOf(page).getLastLoadedUrl());
    }
}

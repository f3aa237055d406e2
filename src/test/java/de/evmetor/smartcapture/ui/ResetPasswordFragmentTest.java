/*
 * Checks changing the password from the settings in the side menu. setUp adds the shared test user
 * to Backend, logs in, opens Settings and taps the change-password entry, so every test starts on
 * ResetPasswordFragment. save fills the current, new and repeated password fields and taps save.
 * Tests then check the alert text, the error button beside each field, the screen shown
 * afterwards, and which password Backend accepts.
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
import static de.evmetor.smartcapture.ui.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.ibm.de.ish.app.barmenia.prod.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** Changing the password from the settings of the side menu. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordFragmentTest {

    /**
     * It differs from PASSWORD, so a Backend login can tell which of the two passwords is active.
     */
    private static final String NEW_PASSWORD = "Better#4567";

    private final AccountScreens screens = new AccountScreens();

    private Activity main;

    @Before
    public void setUp() {
        Backend.get().addUser(USER, PASSWORD);
        logIn(screens.launch(), USER, PASSWORD);
        main = screens.follow();
        AccountScreens.menu(main, "Settings");
        tap(main, R.id.settings_change_password);
        // Fails early, with the shown fragment as the message, if the settings entry did not open
        // the password screen.
        assertTrue(String.valueOf(screen(main)), screen(main) instanceof ResetPasswordFragment);
    }

    @After
    public void tearDown() {
        screens.close();
    }

    /**
     * Types the current password, the new one and its repeat in that order, then taps save once.
     */
    private void save(String current, String password, String repeat) {
        type(main, R.id.old_password_edit_text, current);
        type(main, R.id.new_password_edit_text, password);
        type(main, R.id.new_password_repeat_edit_text, repeat);
        tap(main, R.id.save_password_button);
    }

    @Test
    public void theNewPasswordIsSetAndTheSettingsShowAgain() {
        // Typed as a password, which the keyboard neither shows nor learns
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                ((EditText) main.findViewById(R.id.new_password_edit_text)).getInputType());
        save(PASSWORD, NEW_PASSWORD, NEW_PASSWORD);

        assertEquals("Your password has been changed.", message(alert()));
        press(alert(), DialogInterface.BUTTON_NEUTRAL);
        // After the success alert is dismissed, the settings screen returns. Backend refuses the
        // old password (null token) and accepts the new one.
        assertTrue(String.valueOf(screen(main)), screen(main) instanceof SettingsFragment);
        assertNull(Backend.get().login(USER, PASSWORD).token);
        assertNotNull(Backend.get().login(USER, NEW_PASSWORD).token);
    }

    @Test
    public void invalidPasswordsAndAWrongCurrentOneAreMarked() {
        // abc fails the requirements and differs from abd, which gives the two-line message. The
        // current password is right, so its error button stays INVISIBLE.
        save(PASSWORD, "abc", "abd");
        assertEquals("The password does not meet the requirements.\nThe passwords do not match.", message(alert()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.password_error_button).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.new_password_repeat_error_button).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.old_password_error_button).getVisibility());
        press(alert(), DialogInterface.BUTTON_NEUTRAL);

        // Here the new passwords are valid but the current one is wrong. Only the current-password
        // marker shows, and the earlier new-password marker is hidden again.
        save("Wrong#1234", NEW_PASSWORD, NEW_PASSWORD);
        assertEquals("The current password is wrong.", message(alert()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.old_password_error_button).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.password_error_button).getVisibility());
        press(alert(), DialogInterface.BUTTON_NEUTRAL);

        // Both failed saves leave the screen in place and the original password unchanged on the
        // server.
        assertTrue(screen(main) instanceof ResetPasswordFragment);
        assertNotNull(Backend.get().login(USER, PASSWORD).token);
    }
}

/*
 * Checks logging out from the main activity's side menu against the in-process Backend. setUp adds
 * the shared test user to Backend, launches the start screen, logs in through it and keeps the
 * activity that the login opens. Each test then answers the confirmation alert and reads the
 * session state from DSUserService. tearDown closes the AccountScreens helper after every test.
 */
package de.evmetor.smartcapture.ui;

import static de.evmetor.smartcapture.ui.AccountScreens.PASSWORD;
import static de.evmetor.smartcapture.ui.AccountScreens.USER;
import static de.evmetor.smartcapture.ui.AccountScreens.alert;
import static de.evmetor.smartcapture.ui.AccountScreens.logIn;
import static de.evmetor.smartcapture.ui.AccountScreens.menu;
import static de.evmetor.smartcapture.ui.AccountScreens.message;
import static de.evmetor.smartcapture.ui.AccountScreens.press;
import static de.evmetor.smartcapture.ui.AccountScreens.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import de.valvono.services.DSUserService;

/** Logging out from the side menu of the main activity. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    private final AccountScreens screens = new AccountScreens();

    /**
     * The start activity is kept so that a logout can be checked to return to this same instance
     * rather than to a new one.
     */
    private StartActivity start;

    private Activity main;

    @Before
    public void setUp() {
        // The user must exist in Backend before logIn types the credentials. follow afterwards
        // picks up the activity that the successful login started.
        Backend.get().addUser(USER, PASSWORD);
        start = screens.launch();
        logIn(start, USER, PASSWORD);
        main = screens.follow();
    }

    @After
    public void tearDown() {
        screens.close();
    }

    @Test
    public void theConfirmedLogoutReturnsToTheLoginScreen() {
        menu(main, "Log out");
        assertEquals("Do you really want to log out?", message(alert()));
        // The negative button cancels the logout, so the session must still be active afterwards.
        press(alert(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(DSUserService.isUserLoggedIn());

        menu(main, "Log out");
        press(alert(), DialogInterface.BUTTON_POSITIVE);

        assertFalse(DSUserService.isUserLoggedIn());
        // The test expects the existing StartActivity to come back, the main activity to be
        // destroyed, and the login fragment to be shown. The fragment's string is the failure
        // message.
        assertSame(start, screens.follow());
        assertTrue(main.isDestroyed());
        assertTrue(String.valueOf(screen(start)), screen(start) instanceof LoginFragment2);
    }

    @Test
    public void aLogoutTheServerRefusesShowsTheErrorAndOfflineTheSessionEnds() {
        // The server ended the session on its own
        Backend.get().logout(DSUserService.exportData());

        menu(main, "Log out");
        press(alert(), DialogInterface.BUTTON_POSITIVE);

        // The server no longer knows this session, so the online logout is refused with this
        // error. Confirming the error starts no screen and keeps the local session.
        assertEquals("You could not be logged out. Please try again.", message(alert()));
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        assertNull(screens.follow());
        assertTrue(DSUserService.isUserLoggedIn());

        // With Backend offline, the same confirmed logout ends the session locally and returns to
        // the original start activity.
        Backend.get().setOnline(false);
        menu(main, "Log out");
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(DSUserService.isUserLoggedIn());
        assertSame(start, screens.follow());
    }
}

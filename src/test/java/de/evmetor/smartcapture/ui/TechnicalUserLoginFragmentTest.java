/*
 * Robolectric tests of the automatic start login with the config override
 * "shouldAutoLoginWithTechnicalUser" switched on. Each test launches the start activity through
 * the shared AccountScreens helper, then checks the start screen, the login state and the activity
 * that follows. Whether the backend knows the technical user decides between the two outcomes: the
 * main activity on its toggle setting screen, or an alert and no next activity.
 */
package de.evmetor.smartcapture.ui;

import static de.evmetor.smartcapture.ui.AccountScreens.alert;
import static de.evmetor.smartcapture.ui.AccountScreens.message;
import static de.evmetor.smartcapture.ui.AccountScreens.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import de.valvono.internal.services.DSManagerIntern;
import de.valvono.services.DSUserService;
import nativecore.CoreState;

/** The automatic login with the configured technical user. */
@RunWith(RobolectricTestRunner.class)
public class TechnicalUserLoginFragmentTest {

    private final AccountScreens screens = new AccountScreens();

    @Before
    public void setUp() {
        // Put into the overrides before any screen is launched, so the start already sees it.
        CoreState.CONFIG_OVERRIDES.put("shouldAutoLoginWithTechnicalUser", true);
    }

    @After
    public void tearDown() {
        screens.close();
    }

    @Test
    public void theTechnicalUserIsLoggedInAtStart() {
        // Only this test registers the technical user with the backend; without it the login
        // fails, as the second test shows.
        Backend.get().addUser(DSManagerIntern.getTechnicalUserName(), DSManagerIntern.getTechnicalUserPassword());

        StartActivity start = screens.launch();

        // The message argument prints the fragment actually shown if the check fails.
        assertTrue(String.valueOf(screen(start)), screen(start) instanceof TechnicalUserLoginFragment);
        assertTrue(DSUserService.isUserLoggedIn());
        // follow returns the activity the start opened next, or null when none was opened (checked
        // in the second test).
        Activity main = screens.follow();
        assertTrue(main instanceof MainActivity);
        assertTrue(screen(main) instanceof ToggleSettingFragment);
    }

    @Test
    public void aTechnicalUserTheServerDoesNotKnowGetsTheLoginError() {
        StartActivity start = screens.launch();

        // No user was added, so the backend's not-found answer surfaces as the alert's message.
        assertEquals("User not found.", message(alert()));
        assertFalse(DSUserService.isUserLoggedIn());
        assertNull(screens.follow());
    }
}

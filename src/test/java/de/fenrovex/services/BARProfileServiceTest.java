/*
 * Checks the premium refund values before and after a login. Logged out, the refund is not allowed
 * and its term is empty. After a backend user logs in and the main looper has run, the refund is
 * allowed with a "12 months" term. The order matters, since the first checks need nobody logged
 * in.
 */
package de.fenrovex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import de.valvono.services.DSUserService;

/** The user's premium refund, as the core answers it from its configuration. */
@RunWith(RobolectricTestRunner.class)
public class BARProfileServiceTest {

    @Test
    public void theRefundBelongsToTheLoggedInUser() {
        assertFalse(BARProfileService.isPremiumRefundAllowed());
        assertEquals("", BARProfileService.getPremiumRefundOrderTerm());

        Backend.get().addUser("12-34567890-1", "Secret#123");
        DSUserService.login("12-34567890-1", "Secret#123", false, "en", true);
        // The login finishes through posted main-looper work, which must run before the profile
        // values change.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BARProfileService.isPremiumRefundAllowed());
        assertEquals("12 months", BARProfileService.getPremiumRefundOrderTerm());
    }
}

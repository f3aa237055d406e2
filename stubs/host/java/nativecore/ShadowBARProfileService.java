// A stand-in for the native profile service behind de.fenrovex.services.BARProfileService: the
// logged-in user's premium refund, answered from assets/valvono/config/app-config.json.
package nativecore;

import de.fenrovex.services.BARProfileService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The profile belongs to the logged-in user; without one, no refund is allowed and no term is
 * known.
 */
@Implements(value = BARProfileService.class, isInAndroidSdk = false)
public class ShadowBARProfileService {

    @Implementation
    protected static boolean isPremiumRefundAllowed() {
        CoreState state = CoreState.get();
        return state.loggedIn && state.flag("isPremiumRefundAllowed");
    }

    @Implementation
    protected static String getPremiumRefundOrderTerm() {
        CoreState state = CoreState.get();
        return state.loggedIn ? state.text("getPremiumRefundOrderTerm") : "";
    }
}

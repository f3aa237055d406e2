/*
 * Tests ValvonoManager, taken from ServiceLocator, as an embedding app uses it. Starting from a
 * host activity opens MainActivity and switches on SDK mode, and stop switches it off. The
 * internal service's access token and readiness follow the login and logout, and a push token set
 * on the manager beforehand reaches the backend with the login. Both tests share the locator's
 * manager, so state left by one can be seen in the other.
 */
package de.valvono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;
import de.evmetor.smartcapture.ui.MainActivity;
import de.valvono.base.HostActivity;
import de.valvono.internal.services.DSManagerDefaultImpl;
import de.valvono.services.DSUserService;

/** The SDK's entry points for an app that embeds it. */
@RunWith(RobolectricTestRunner.class)
public class ValvonoManagerTest {

    private static final String USER = "12-34567890-1";
    private static final String PASSWORD = "Secret#123";

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * The locator's manager; the first test casts it to DSManagerDefaultImpl to reach
     * startFromActivity.
     */
    private final ValvonoManager manager = ServiceLocator.getValvonoManager();

    @Test
    public void anEmbeddingAppOpensTheDocumentFlowUntilItStops() {
        // The embedding app's own screen
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
        // Empties the application's queue of started intents, so the next read returns the one
        // started by this test.
        while (shadowOf(application).getNextStartedActivity() != null) {
            // started by other tests
        }

        ((DSManagerDefaultImpl) manager).startFromActivity(host.get());
        // MainActivity is only started once the posted work has run.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(application).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(manager.isRunningInSDKMode());

        // Stopping ends SDK mode.
        manager.stop();
        assertFalse(manager.isRunningInSDKMode());
        // The host is torn down so that it does not stay alive for the next test.
        host.pause().stop().destroy();
    }

    @Test
    public void theAccessTokenIsTheSessionsAndThePushTokenReachesTheServerAtTheLogin() {
        // The app's own push registration at start is done
        shadowOf(Looper.getMainLooper()).idle();
        // Before any login there is neither a token nor readiness.
        InternalService internal = ServiceLocator.getInternalService();
        assertNull(internal.getAccessToken());
        assertFalse(internal.isReady());

        // Set before the login so that the login hands it to the server; the backend keeps it per
        // user.
        manager.setRegisteredPushDeviceToken("host-token");
        Backend.get().addUser(USER, PASSWORD);
        DSUserService.login(USER, PASSWORD, false, "en", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("host-token", Backend.get().pushTokenOf(USER));
        String token = internal.getAccessToken();
        assertNotNull(token);
        assertTrue(internal.isReady());

        DSUserService.logout();
        shadowOf(Looper.getMainLooper()).idle();
        // The logout drops the session's token.
        assertNull(internal.getAccessToken());
    }
}

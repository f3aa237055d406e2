/*
 * Tests DSManagerDefaultImpl's setup, server configuration, lock screen and reset. setUp gives
 * AppState the application context, takes the manager from ServiceLocator, calls its onCreate and
 * registers a local receiver. The receiver appends the actions of the server configuration success
 * and error broadcasts and of the reset broadcast to a list in arrival order. Tests then compare
 * that list and the user service state. tearDown unregisters the receiver so it stops recording
 * after the test. The lock screen test swaps in a fresh manager as activity lifecycle callbacks
 * and advances the main looper's clock to cross the configured background time.
 */
package de.valvono.internal.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.valvono.ServiceLocator;
import de.valvono.action.ActionHandler;
import de.valvono.action.ActionHandlerStack;
import de.valvono.action.ActionState;
import de.valvono.appstate.AppState;
import de.valvono.base.BaseFragment;
import de.valvono.services.DSUserService;
import de.valvono.services.ServiceCallback;
import de.valvono.utils.BroadcastUtils;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The manager's start, server configuration, lock screen and reset, answered by the native core's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DSManagerDefaultImplTest {

    private static final String USER = "12-34567890-1";
    private static final String PASSWORD = "Secret#123";

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Broadcast actions in the order they arrived; tests compare the whole list, so extra
     * broadcasts fail them.
     */
    private final List<String> actions = new ArrayList<>();
    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            actions.add(intent.getAction());
        }
    };
    private DSManagerDefaultImpl manager;

    @Before
    public void setUp() {
        AppState.getInstance().setContext(application);
        manager = (DSManagerDefaultImpl) ServiceLocator.getValvonoManager();
        // Loads the native libraries: a no-op in the instrumented packages
        manager.onCreate(application);
        // Only the three actions the tests check are recorded.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ServiceCallback.SERVER_CONFIGURATION_DATA_SUCCESS.toString());
        filter.addAction(ServiceCallback.SERVER_CONFIGURATION_DATA_ERROR.toString());
        filter.addAction(ServiceCallback.MANAGER_DID_RESET_APP.toString());
        BroadcastUtils.registerLocalReceiver(recorder, filter);
    }

    @After
    public void tearDown() {
        BroadcastUtils.unregisterLocalReceiver(recorder);
    }

    @Test
    public void initializeHandsTheCopiedConfigurationToTheCore() {
        manager.initialize(application.getFilesDir().getPath());

        assertTrue(manager.isInitialized());
        // The SDK folder is the given path plus "/valvono-sdk", for example files dir
        // "/data/files" gives "/data/files/valvono-sdk".
        assertEquals(application.getFilesDir().getPath() + "/valvono-sdk", manager.getSdkPath());
        // The status texts file has been copied into the default product configuration under that
        // folder.
        assertTrue(new File(manager.getSdkPath() + "/assets/config/product/default/" + DSManagerDefaultImpl.STATUS_TEXTS_FILE).isFile());
    }

    @Test
    public void theServerConfigurationNeedsAHost() {
        // ServerConfigFragment passes (protocol, host, port, context path, client)
        DSManagerIntern.saveServerConfigData("https", "", "443", "capture", "client");
        // The empty host in the first call is rejected with the error broadcast; this second call
        // with a host succeeds, giving the order checked below.
        DSManagerIntern.saveServerConfigData("https", "capture.test", "443", "capture", "client");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(ServiceCallback.SERVER_CONFIGURATION_DATA_ERROR.toString(),
                ServiceCallback.SERVER_CONFIGURATION_DATA_SUCCESS.toString()), actions);
        assertTrue(DSManagerIntern.getAccountResultsUrl().startsWith("https://capture.test:443/capture"));
    }

    @Test
    public void theLockScreenFollowsTheConfiguredTimeInTheBackground() {
        final List<ActionState> dispatched = new ArrayList<>();
        // Records each dispatched state and returns the previous result unchanged, so the handler
        // observes states without changing the screen.
        ActionHandlerStack.push(new ActionHandler() {
            @Override
            public BaseFragment handleAction(ActionState state, BaseFragment previousResult) {
                dispatched.add(state);
                return previousResult;
            }
        }, true);
        // A registered user is in place before the lock screen timing is checked.
        DSUserService.registerUser(USER, PASSWORD, PASSWORD, USER, "en");
        // The manager counts the activities it has seen; one made for this test has seen none of
        // the earlier tests' activities.
        application.unregisterActivityLifecycleCallbacks(manager);
        // The fresh manager is set to allow the lock screen and then registered, so it sees only
        // this test's activity.
        manager = new DSManagerDefaultImpl();
        manager.setLockScreenActivationByUserEnabled(true);
        application.registerActivityLifecycleCallbacks(manager);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // The limit is read from the manager instead of being fixed in the test.
        int minutes = manager.getLockScreenActivationTimeInMinutes();

        activity.pause().stop();
        // One minute short of the limit (4 minutes for a limit of 5) must not lock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes - 1));
        activity.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dispatched.contains(ActionState.ACTION_STATE_SHOW_LOCK_SCREEN));

        activity.pause().stop();
        // The full limit in the background locks on return, exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        activity.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Collections.frequency(dispatched, ActionState.ACTION_STATE_SHOW_LOCK_SCREEN));

        // Unregistered so that this manager does not count the activities of later tests.
        application.unregisterActivityLifecycleCallbacks(manager);
    }

    @Test
    public void aResetEndsTheUsersSession() {
        DSUserService.registerUser(USER, PASSWORD, PASSWORD, USER, "en");
        shadowOf(Looper.getMainLooper()).idle();

        // The reset runs partly through posted work, hence the idle before the checks.
        manager.resetData();
        shadowOf(Looper.getMainLooper()).idle();

        // Only the reset broadcast was recorded.
        assertEquals(Arrays.asList(ServiceCallback.MANAGER_DID_RESET_APP.toString()), actions);
        assertFalse(DSUserService.isUserLoggedIn());
        assertFalse(DSUserService.isRegistered());
        // The remembered user name is emptied as well.
        assertEquals("", DSUserService.getLatestUserName());
    }
}

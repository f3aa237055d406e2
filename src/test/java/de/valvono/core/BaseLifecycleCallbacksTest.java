/*
 * Plain JUnit tests of the app-wide foreground, background and destroyed states that
 * BaseLifecycleCallbacks derives from activity callbacks. Every activity and bundle passed is
 * null, so the states follow only the sequence and number of calls. One activity's stop while
 * another is started must not count as going to the background.
 */
package de.valvono.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The whole-app transitions that the manager's lock screen and upload notice rest on. */
public class BaseLifecycleCallbacksTest {

    private final BaseLifecycleCallbacks callbacks = new BaseLifecycleCallbacks();

    @Test
    public void switchingActivitiesIsNoBackgroundButStoppingTheLastOneIs() {
        callbacks.onActivityCreated(null, null);
        callbacks.onActivityStarted(null);
        callbacks.onActivityResumed(null);
        // The first start and resume from no started activity bring the app to the foreground.
        assertTrue(callbacks.isAppComingForeground());

        // A second activity starts before the first one stops.
        callbacks.onActivityCreated(null, null);
        callbacks.onActivityStarted(null);
        callbacks.onActivityResumed(null);
        callbacks.onActivityStopped(null);
        // One activity is still started after this stop, so neither transition is reported and the
        // app stays in the foreground.
        assertFalse(callbacks.isAppComingForeground());
        assertFalse(callbacks.isAppGoingToBackground());
        assertTrue(callbacks.isAppInForeground());

        callbacks.onActivityStopped(null);
        // The last started activity stopped, so the app goes to the background.
        assertTrue(callbacks.isAppGoingToBackground());
        assertFalse(callbacks.isAppInForeground());

        callbacks.onActivityStarted(null);
        callbacks.onActivityResumed(null);
        // Starting again from no started activity counts as coming to the foreground once more.
        assertTrue(callbacks.isAppComingForeground());
    }

    @Test
    public void theAppIsDestroyedWithItsLastActivity() {
        callbacks.onActivityCreated(null, null);
        callbacks.onActivityCreated(null, null);
        callbacks.onActivityDestroyed(null);
        // Two created and one destroyed leave one alive, so the app is not destroyed yet.
        assertFalse(callbacks.isAppDestroyed());
        callbacks.onActivityDestroyed(null);
        assertTrue(callbacks.isAppDestroyed());
    }
}

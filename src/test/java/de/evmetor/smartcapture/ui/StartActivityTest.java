/*
 * Checks the app's first start under Robolectric. The application created from the manifest must
 * be BARApplication, and the package's launcher intent must target StartActivity. Once that
 * activity is set up and the main looper has run, with no account set up in the test, its content
 * frame must show LoginFragment2.
 */
package de.evmetor.smartcapture.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.resources.ViewIds;
import de.fenrovex.app.BARApplication;

/** Opening the app: the manifest's application starts, and the launcher shows the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void launcherShowsTheLoginScreenOnFirstStart() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BARApplication);

        // The intent is resolved through the package manager, as a launcher tap would be, so the
        // manifest's launcher entry is what gets checked.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());

        StartActivity activity = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        // Idling runs posted fragment transactions, so the content frame holds the fragment by the
        // time it is looked up.
        ShadowLooper.idleMainLooper();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(ViewIds.content_frame);
        assertTrue(String.valueOf(shown), shown instanceof LoginFragment2);
    }
}

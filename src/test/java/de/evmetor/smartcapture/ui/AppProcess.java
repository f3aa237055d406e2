package de.evmetor.smartcapture.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.navigation.AppNavigator;
import de.valvono.provider.document.server.DocumentServerProvider;
import de.valvono.provider.document.server.DocumentServerProviderBuilder;
import de.valvono.provider.document.server.UploadListener;

/**
 * The app as a new process finds it: no screens cached and nothing started. The activities a test
 * opens end with it, and their documents lists stop listening to uploads.
 */
final class AppProcess extends ExternalResource {

    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final List<UploadListener> documentLists = new ArrayList<>();

    @Override
    protected void before() {
        AppNavigator.getInstance().clearStates();
        // Every call removes one intent, so started() later holds only this test's activities.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // started by other tests
        }
    }

    @Override
    protected void after() {
        // Activities end in reverse order of opening.
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).pause().stop().destroy();
        }
        // The documents lists stay registered with the server provider built last; a new process
        // has none
        DocumentServerProvider provider = new DocumentServerProviderBuilder().build();
        for (UploadListener list : documentLists) {
            provider.unRegisterUploadListener(list);
        }
        // The fragment for adding to an existing document is unregistered as well, whether or not
        // a test opened it.
        provider.unRegisterUploadListener(AppNavigator.getInstance().getImportExistingDocumentFragment());
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        ShadowLooper.idleMainLooper();
        // Each main activity's documents list is recorded so after() can unregister it from the
        // provider.
        if (controller.get() instanceof MainActivity) {
            documentLists.add(AppNavigator.getInstance().getDocumentsFragment());
        }
        return controller.get();
    }
}

package app.framework.base.startup;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.license.LicenseLoader;
import app.navigation.AppNavigator;
import de.evmetor.smartcapture.push.DocumentPushListener;
import de.evmetor.smartcapture.push.PushManager;
import de.valvono.ServiceLocator;
import de.valvono.ValvonoManager;
import de.valvono.appstate.AppState;
import de.valvono.core.BaseLifecycleCallbacks;
import de.valvono.notification.NotificationHelper;
import de.valvono.utils.SystemInfo;

/**
 * Starts the scanner core with the application: keeps the context, creates the manager and lets
 * it follow the activities, then runs initializeValvono. Subclasses hook into the activity
 * lifecycle through the callbacks below.
 */
public class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because everything below may read the context from the app state.
        AppState.getInstance().setContext(this);
        // The navigator takes the place of the plain app state now, before an activity stores
        // itself there.
        AppNavigator.getInstance();

        // The manager must have the context and its libraries before anything else calls it.
        BaseLifecycleCallbacks manager = (BaseLifecycleCallbacks) ServiceLocator.getValvonoManager();
        manager.onCreate(this);
        // The manager is registered before this application, so its callbacks run first for each
        // activity event.
        registerActivityLifecycleCallbacks(manager);
        registerActivityLifecycleCallbacks(this);

        // Runs after the callbacks are registered; an override that skips super leaves the core
        // uninitialised.
        initializeValvono();
    }

    /**
     * Hands the app's identity to the manager, copies the bundled assets below the app's files
     * folder, sets the licence and registers the document push listener.
     */
    public void initializeValvono() {
        ValvonoManager manager = ServiceLocator.getValvonoManager();
        manager.setApplicationId(getPackageName());
        manager.setCurrentAppVersion(SystemInfo.getVersionName());
        manager.initialize(getFilesDir().getPath());

        // Runs after initialize, once the bundled assets, the licence among them, are copied.
        LicenseLoader.applyLicense();

        PushManager.getInstance().register(new DocumentPushListener(), NotificationHelper.createChannelInfo(getResources()));
    }

    /**
     * The empty callbacks let subclasses override only the events they need.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

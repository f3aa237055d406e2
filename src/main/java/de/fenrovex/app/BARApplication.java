package de.fenrovex.app;

import android.app.Activity;

import app.client.core.factory.CacheInitializer;
import app.navigation.AppNavigator;
import app.framework.base.startup.BaseApplication;
import app.core.AppComponents;

import de.valvono.action.ActionHandlerStack;

/**
 * Application subclass that wires app-specific components into the shared startup, valvono and
 * activity lifecycle hooks.
 */
public class BARApplication
    extends BaseApplication
{
    private void registerComponents()
    {
        // Registers the credentials and dialog factory with the cache initializer; onCreate calls
        // this before the base startup runs.
        CacheInitializer.register(AppComponents.getInstance().getCredentials());
        CacheInitializer.register(AppComponents.getInstance().getDialogFactory());
    }

    @Override
    public void initializeValvono()
    {
        super.initializeValvono();

        // Pushed only after the base valvono setup has completed, so this handler sits on top of
        // whatever the base class registered.
        ActionHandlerStack.push(AppComponents.getInstance().getActionHandler(), true);
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        super.onActivityStarted(activity);

        // Runs on every activity start, so the side menu presenter gets the menu handler again
        // each time an activity becomes visible.
        AppNavigator.getInstance().getSideMenuPresenter().setListener(AppComponents.getInstance().getMenuHandler());
    }

    @Override
    public void onCreate()
    {
        // registered before the base application starts up
        registerComponents();

        super.onCreate();
    }
}

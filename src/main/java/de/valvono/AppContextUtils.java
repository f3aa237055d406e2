package de.valvono;

import android.app.Activity;
import android.content.Context;

import de.valvono.appstate.AppState;

/**
 * Resolves an application Context from AppState, falling back through the sources it holds.
 */
public class AppContextUtils {

    /**
     * Order of lookup: the stored context, then the host activity, then the manager API's
     * context. The result is null when all three are missing.
     */
    public static Context getAppContext() {
        Context context = AppState.getInstance().getContext();
        if (context == null) {
            if (AppState.getInstance().getHostActivity() != null) {
                context = AppState.getInstance().getHostActivity();
            } else if (AppState.getInstance().getManagerApi() != null) {
                context = AppState.getInstance().getManagerApi().getContext();
            }
        }
        return context;
    }

    /**
     * Returns null when no context can be resolved, instead of throwing.
     */
    public static String getAppPackageName() {
        return getAppContext() != null ? getAppContext().getPackageName() : null;
    }

    /**
     * Returns only the host activity, with no fallback, so it can be null even when getAppContext
     * is not.
     */
    public static Activity getCurrentActivity() {
        return AppState.getInstance().getHostActivity();
    }

}

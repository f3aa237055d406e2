package de.valvono.core;

import android.content.Context;

/**
 * Manager API kept in AppState; gives the application context.
 */
public interface DSManagerApi {

    /**
     * Returns the application context, which lives as long as the process.
     */
    Context getContext();
}

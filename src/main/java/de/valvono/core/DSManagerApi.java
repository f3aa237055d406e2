package de.valvono.core;

import android.content.Context;

/**
 * Session store kept in AppState; gives the application context.
 */
public interface DSManagerApi {

    Context getContext();
}

package app.client.core.factory;

import android.app.AlertDialog;

/**
 * Builds the alerts the shared screens show, read back through {@link CacheInitializer}.
 */
public interface DialogFactory {

    /**
     * Shows the message and returns the shown dialog, so the caller can cancel it later.
     */
    AlertDialog showAlert(String message);
}

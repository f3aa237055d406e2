/*
 * Callbacks for a finished document sync or a sync failure.
 */
package de.valvono.provider.document.server;

public interface SyncListener {

    enum SyncError {
        DOCUMENT_PROVIDER_SYNC_ERROR_COMMON
    }

    void onSyncError(SyncError syncError);
    void onSyncFinished();
}

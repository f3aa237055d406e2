/*
 * Declares the inbox provider contract: starting data and PDF downloads, reading all entries and
 * the selected entry, the cached PDF, the unread count, saving an entry and wrapping a body in an
 * HTML template. DownloadStatus holds the integer codes that arrive with download results. View
 * lifecycle events come in through ViewLifecycleListener.
 */
package de.valvono.smartinfo.provider;

import de.valvono.lifecycle.ViewLifecycleListener;
import de.valvono.smartinfo.domain.DSInboxEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public interface DSInboxProvider extends ViewLifecycleListener {

    enum DownloadStatus {
        DID_DOWNLOADED_DATA_WITH_SUCCESS(0),   ///< complete download was successful
        DID_START_DOWNLOADING_DATA(1),         ///< started download (generic callback)
        DID_DOWNLOAD_DATA_WITH_ERROR(2),       ///< an unknown error case
        DID_DOWNLOAD_DATA_WITH_ERROR_SESSION_EXPIRED(3), ///< session has expired
        DID_DOWNLOAD_DATA_WITH_ERROR_OFFLINE_CONNECTION(4);  ///< we are currently in offline mode

        private final int value;

        /**
         * Filled once by the static block from every constant, keyed by its integer code; enum
         * constants are created before that block runs.
         */
        private static Map<Integer, DownloadStatus> valueMap = new HashMap<>();

        static {
            for (DownloadStatus item : DownloadStatus.values()) {
                valueMap.put(item.getValue(), item);
            }
        }

        DownloadStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Looks a status up by code, so 3 gives DID_DOWNLOAD_DATA_WITH_ERROR_SESSION_EXPIRED,
         * while an unknown code such as 7 gives null.
         */
        public static DownloadStatus fromValue(int value) {
            return valueMap.get(value);
        }
    }

    void fetchDataFromServer();

    void doFetchPdf();

    DSInboxEntry getCurrentlySelectedInboxEntry();

    byte[] getPdfFileFromCacheForCurrentEntry();

    ArrayList<DSInboxEntry> getAllInboxEntries();

    void setCurrentlySelectedInboxEntryWithEntry(DSInboxEntry entry);

    String wrapBodyWithHeader(String receivedBody);

    int getUnreadCount();

    void saveInboxEntry(DSInboxEntry someEntry);

}

/*
 * Implements the inbox provider on top of native methods. Construction runs native initialization.
 * initWithBuilder then copies the builder's reference-ID filter and listener and makes this object
 * the static sInstance. Native code reports download results through the two static callbacks,
 * which post to the main thread and forward the decoded status to sInstance's listener.
 * getAllInboxEntries applies the reference-ID filter to the native array, and getUnreadCount
 * counts UNREAD entries in that filtered list.
 */
package de.valvono.smartinfo.provider;

import de.valvono.smartinfo.domain.DSInboxEntry;
import de.valvono.ui2.ActionCallback;
import de.valvono.utils.TaskRunner;

import java.util.ArrayList;
import java.util.Collections;

public class DSInboxProviderImpl implements DSInboxProvider {

    private static DSInboxProviderImpl sInstance;  // instance notified by the static download callbacks
    /**
     * Only read while mReferenceIdActive is true; otherwise it keeps 0 and is ignored.
     */
    private int mReferenceId = 0;
    private boolean mReferenceIdActive = false;
    DSInboxDownloadListener mDownloadListener;

    public native void fetchDataFromServer();

    public native void doFetchPdf();

    private native void initialization();

    private native String getInboxBaseHtmlStringTemplate();

    private native DSInboxEntry[] getInboxEntries();

    public native DSInboxEntry getCurrentlySelectedInboxEntry();

    public native byte[] getPdfFileFromCacheForCurrentEntry();

    public native void setCurrentlySelectedInboxEntryWithEntry(DSInboxEntry entry);

    public native void saveInboxEntry(DSInboxEntry someEntry);

    /**
     * Protected, so instances come from DSInboxProviderBuilder.build, which calls initWithBuilder
     * right after this native initialization.
     */
    protected DSInboxProviderImpl() {
        initialization();
    }

    /**
     * Register download listener
     */
    public void registerDownloadListener(DSInboxDownloadListener downloadListener) {
        this.mDownloadListener = downloadListener;
    }

    /**
     * Unregister download listener
     */
    public void unRegisterDownloadListener() {
        // Both static callbacks check for a null listener, so results arriving after this are
        // dropped.
        mDownloadListener = null;
    }

    public void viewLoaded() {
        // No implementation needed
    }

    public void viewAppeared() {
        // No implementation needed
    }

    public void viewDisappeared() {
        // No implementation needed
    }

    @Override
    public int getUnreadCount() {
        // Counts over the filtered list from getAllInboxEntries. An entry whose read state maps to
        // null is not counted.
        int unreadCount = 0;
        ArrayList<DSInboxEntry> entries = this.getAllInboxEntries();
        for (DSInboxEntry someEntry : entries) {
            if (someEntry.readState() == DSInboxEntry.ReadState.UNREAD) {
                unreadCount++;
            }
        }


        return unreadCount;
    }

    public DSInboxProvider initWithBuilder(DSInboxProviderBuilder builder) {
        // Captured before sInstance is replaced, so the old listener can still be inherited below.
        DSInboxProviderImpl previousInstance = sInstance;
        // Singleton design tactic
        sInstance = this;

        DSInboxDownloadListener downloadListener = builder.getDownloadListener();
        // Remember reference ID for filtering
        mReferenceIdActive = builder.isReferenceIdActive();
        if (builder.isReferenceIdActive()) {
            mReferenceId = builder.getReferenceId();
        }

        if (downloadListener != null) {
            registerDownloadListener(downloadListener);
        }

        // without a new listener the listener of the previous instance is carried over
        if (previousInstance != null && previousInstance.mDownloadListener != null && downloadListener == null) {
            sInstance.mDownloadListener = previousInstance.mDownloadListener;
        }

        return this;
    }

    public ArrayList<DSInboxEntry> getAllInboxEntries() {
        ArrayList<DSInboxEntry> resultArrayList = new ArrayList<>();

        DSInboxEntry arrayOfInboxEntries[] = getInboxEntries();

        // Without a native array the unfiltered branch below finds nothing either.
        if (mReferenceIdActive && arrayOfInboxEntries != null) {
            for (DSInboxEntry someEntry : arrayOfInboxEntries) {
                // For example, with mReferenceId 5, entries with reference IDs 5, 3 and 5 yield
                // two results.
                if (someEntry.getReferenceId() == mReferenceId) {
                    resultArrayList.add(someEntry);
                }
            }

        } else {
            if (arrayOfInboxEntries != null && arrayOfInboxEntries.length > 0) {
                Collections.addAll(resultArrayList, arrayOfInboxEntries);
            }
        }

        return resultArrayList;
    }

    @Override
    public String wrapBodyWithHeader(String receivedBody) {
        // String.replace matches literally, so "$" and the braces need no escaping, and every
        // occurrence of the marker is replaced.
        return getInboxBaseHtmlStringTemplate().replace("{$BODY}", receivedBody);
    }

    public static void dataProviderDidDownloadData(final int receivedStateAsValue) {
        // sInstance and its listener are read when the posted task runs, not when native code
        // calls in. A status code unknown to fromValue reaches the listener as null.
        TaskRunner.runOnMainThread(new ActionCallback() {
            @Override
            public void run() {
                if (sInstance != null && sInstance.mDownloadListener != null) {
                    DownloadStatus state = DownloadStatus.fromValue(receivedStateAsValue);
                    sInstance.mDownloadListener.onDataDownloaded(state);
                }
            }
        });
    }

    /**
     * Same flow as the data callback, but it reports to onPdfDownloaded.
     */
    public static void dataProviderDidDownloadPdf(final int receivedStateAsValue) {
        TaskRunner.runOnMainThread(new ActionCallback() {
            @Override
            public void run() {
                if (sInstance != null && sInstance.mDownloadListener != null) {
                    DownloadStatus state = DownloadStatus.fromValue(receivedStateAsValue);
                    sInstance.mDownloadListener.onPdfDownloaded(state);
                }
            }
        });
    }

}

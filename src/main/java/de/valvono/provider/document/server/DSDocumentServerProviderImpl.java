/*
 * Keeps one current provider instance in a static field and passes upload, status-list download
 * and sync events from static entry points to that instance's registered listeners on the main
 * thread through TaskRunner. Uploads, status-list fetching, view lifecycle calls and class setup
 * are native methods. Listener bookkeeping is plain Java in three lists. An instance becomes
 * current only through initWithBuilder, which also copies the previous instance's listeners, so
 * nothing is delivered until a provider has been built. Every event task reads the static instance
 * when it runs, not when it is posted.
 */
package de.valvono.provider.document.server;

import de.valvono.ui2.ActionCallback;
import de.valvono.domain.DSDocument;
import de.valvono.ui.DocumentsFragment;
import de.valvono.utils.TaskRunner;

import java.util.ArrayList;

public class DSDocumentServerProviderImpl implements DocumentServerProvider {
    /**
     * The instance most recently passed through initWithBuilder. It is null until then, and in
     * that case every static event method does nothing.
     */
    private static DSDocumentServerProviderImpl sInstance;

    /**
     * Listeners are kept in registration order, which is also the notification order. Each list
     * holds an entry at most once, because an equals-based contains check guards every add.
     */
    private ArrayList<DownloadListener> mDownloadListener;
    private ArrayList<SyncListener> mSyncListener;
    private ArrayList<UploadListener> mUploadListener;

    static {
        // Runs the native setup once, when the class is loaded, before any instance exists.
        initialize();
    }

    protected DSDocumentServerProviderImpl() {
        mDownloadListener = new ArrayList<>();
        mSyncListener = new ArrayList<>();
        mUploadListener = new ArrayList<>();
    }

    private static native void initialize();

    public DocumentServerProvider initWithBuilder(DocumentServerProviderBuilder builder) {
        // Kept so its listeners can be copied onto this instance after it takes over the static
        // slot. The old instance's lists are not cleared.
        final DSDocumentServerProviderImpl previousInstance = sInstance;
        sInstance = this;

        final DownloadListener downloadListener = builder.getDownloadListener();
        final UploadListener uploadListener = builder.getUploadListener();
        final SyncListener syncListener = builder.getSyncListener();

        // registerDownloadListener has no null check of its own, so this guard is what keeps an
        // unset builder listener out of the list.
        if (downloadListener != null) {
            registerDownloadListener(downloadListener);
        }

        // Carry over the listeners of the previous instance
        if (previousInstance != null && previousInstance.mDownloadListener != null) {
            // Carried listeners go through the same register methods, so one that the builder
            // already supplied is not added a second time.
            for (DownloadListener carriedListener : previousInstance.mDownloadListener) {
                sInstance.registerDownloadListener(carriedListener);
            }
        }

        if (previousInstance != null && previousInstance.mUploadListener != null) {
            // Each carried upload listener goes through the DocumentsFragment rule. If several
            // carried listeners match it, only the last one stays.
            for (UploadListener carriedListener : previousInstance.mUploadListener) {
                sInstance.registerUploadListener(carriedListener);
            }
        }

        // Registered after the carried-over ones, so the builder's documents list replaces an
        // older one instead of being replaced by it.
        if (uploadListener != null) {
            registerUploadListener(uploadListener);
        }

        // Unlike uploads, the builder's sync listener goes in before the carried ones, and no
        // replacement rule applies to sync listeners.
        if (syncListener != null) {
            registerSyncListener(syncListener);
        }

        if (previousInstance != null && previousInstance.mSyncListener != null) {
            for (SyncListener carriedListener : previousInstance.mSyncListener) {
                sInstance.registerSyncListener(carriedListener);
            }
        }
        return this;
    }

    @Override
    public void registerUploadListener(UploadListener uploadListener) {
        if (uploadListener != null) {
            // Duplicates are found by equals, so registering the same listener again keeps its
            // original position and removes nothing.
            if (!mUploadListener.contains(uploadListener)) {
                // Only one DocumentsFragment listener may be registered at a time
                final ArrayList<UploadListener> replacedListeners = new ArrayList<>();
                final String simpleName = DocumentsFragment.class.getSimpleName();
                // Matching is by a substring of the fully qualified class name. Any class whose
                // name contains DocumentsFragment counts, including nested ones such as
                // DocumentsFragment$1. Any other listener is simply appended.
                if (uploadListener.getClass().getName().contains(simpleName)) {
                    for (final UploadListener registeredListener : mUploadListener) {
                        if (registeredListener.getClass().getName().contains(simpleName)) {
                            replacedListeners.add(registeredListener);
                        }
                    }
                }
                // Removal happens in this second loop because removing from mUploadListener while
                // the loop above iterates over it would throw ConcurrentModificationException.
                for (final UploadListener replacedListener : replacedListeners) {
                    unRegisterUploadListener(replacedListener);
                }
                // Appended at the end, so a new DocumentsFragment listener takes the old one's
                // place but moves to the end of the notification order.
                mUploadListener.add(uploadListener);
            }
        }
    }

    @Override
    public void unRegisterUploadListener(UploadListener uploadListener) {
        // Removes by equals. A listener that was never registered leaves the list unchanged.
        mUploadListener.remove(uploadListener);
    }

    @Override
    public void doUploadDocumentWithUploadType(DSDocument document, UploadType uploadType) {
        // Compared by identity. A null type matches neither branch and starts no upload.
        if (uploadType == UploadType.DOCUMENT_SERVER_PROVIDER_UPLOAD_TYPE_BACKEND) {
            startDocumentUploadToBackend(document);
        } else if (uploadType == UploadType.DOCUMENT_SERVER_PROVIDER_UPLOAD_TYPE_WEBDAV) {
            startDocumentUploadToWebdav(document);
        }
    }

    private native void startDocumentUploadToBackend(DSDocument document);
    private native void startDocumentUploadToWebdav(DSDocument document);

    public native boolean isUploadInProgressForDocument(DSDocument document);

    @Override
    public native void doFetchDocumentsStatusList();

    public void registerDownloadListener(DownloadListener downloadListener) {
        if (!mDownloadListener.contains(downloadListener)) {
            mDownloadListener.add(downloadListener);
        }
    }

    /**
     * Takes no argument and drops every download listener, including any carried over from an
     * earlier instance.
     */
    public void unRegisterDownloadListener() {
        mDownloadListener.clear();
    }

    public void registerSyncListener(SyncListener syncListener) {
        if (syncListener != null) {
            if (!mSyncListener.contains(syncListener)) {
                mSyncListener.add(syncListener);
            }
        }
    }

    /**
     * Like the download variant, this clears every sync listener at once.
     */
    public void unRegisterSyncListener() {
        mSyncListener.clear();
    }

    /**
     * Static entry point. The event is dropped if no instance has been initialised yet; otherwise
     * delivery is posted to the main thread.
     */
    public static void documentProviderDidDownloadDocumentStatusList() {
        if (sInstance != null) {
            if (sInstance.mDownloadListener != null) {
                TaskRunner.runOnMainThread(new ActionCallback() {
                    @Override
                    public void run() {
                        // sInstance is read again inside run. If initWithBuilder swapped in a new
                        // instance before the task ran, the new instance's listeners are the ones
                        // notified.
                        for (DownloadListener downloadListener : DSDocumentServerProviderImpl.sInstance.mDownloadListener) {
                            downloadListener.onDocumentStatusListDownloaded();
                        }
                    }
                });
            }
        }
    }

    public static void documentProviderDidDownloadDocumentStatusListWithError() {
        if (sInstance != null) {
            if (sInstance.mDownloadListener != null) {
                TaskRunner.runOnMainThread(new ActionCallback() {
                    @Override
                    public void run() {
                        for (DownloadListener downloadListener : DSDocumentServerProviderImpl.sInstance.mDownloadListener) {
                            downloadListener.onDownloadError(DownloadListener.DownloadError.DOCUMENT_PROVIDER_DOWNLOAD_ERROR_COMMON);
                        }
                    }
                });
            }
        }
    }

    /**
     * Same path as the common error, but reports the offline value.
     */
    public static void documentProviderDidDownloadDocumentStatusListWithErrorOffline() {
        if (sInstance != null) {
            if (sInstance.mDownloadListener != null) {
                TaskRunner.runOnMainThread(new ActionCallback() {
                    @Override
                    public void run() {
                        for (DownloadListener downloadListener : DSDocumentServerProviderImpl.sInstance.mDownloadListener) {
                            downloadListener.onDownloadError(DownloadListener.DownloadError.DOCUMENT_PROVIDER_DOWNLOAD_ERROR_OFFLINE);
                        }
                    }
                });
            }
        }
    }

    /**
     * documentId is final so that the anonymous callback can capture it for the later main-thread
     * run.
     */
    public static void documentProviderDidStartUploadDocument(final int documentId) {
        if (sInstance != null) {
            if (sInstance.mUploadListener != null) {
                TaskRunner.runOnMainThread(new ActionCallback() {
                    @Override
                    public void run() {
                        for (UploadListener uploadListener : DSDocumentServerProviderImpl.sInstance.mUploadListener) {
                            uploadListener.documentProviderDidStartUploadDocument(documentId);
                        }
                    }
                });
            }
        }
    }

    public static void documentProviderDidSyncDocuments() {
        if (sInstance != null) {
            if (sInstance.mSyncListener != null) {
                TaskRunner.runOnMainThread(new ActionCallback() {
                    @Override
                    public void run() {
                        for (SyncListener syncListener : DSDocumentServerProviderImpl.sInstance.mSyncListener) {
                            syncListener.onSyncFinished();
                        }
                    }
                });
            }
        }
    }

    public static void documentProviderDidSyncDocumentsWithError() {
        if (sInstance != null) {
            if (sInstance.mSyncListener != null) {
                TaskRunner.runOnMainThread(new ActionCallback() {
                    @Override
                    public void run() {
                        for (SyncListener syncListener : DSDocumentServerProviderImpl.sInstance.mSyncListener) {
                            syncListener.onSyncError(SyncListener.SyncError.DOCUMENT_PROVIDER_SYNC_ERROR_COMMON);
                        }
                    }
                });
            }
        }
    }

    public static void documentProviderDidUploadDocument(final int documentId) {
        if (sInstance != null) {
            if (sInstance.mUploadListener != null) {
                TaskRunner.runOnMainThread(new ActionCallback() {
                    @Override
                    public void run() {
                        for (UploadListener uploadListener : DSDocumentServerProviderImpl.sInstance.mUploadListener) {
                            uploadListener.documentProviderDidUploadDocumentSuccessfully(documentId);
                        }
                    }
                });
            }
        }
    }

    public static void documentProviderDidUploadDocumentWithError(final int documentId) {
        if (sInstance != null) {
            if (sInstance.mUploadListener != null) {
                // Upload errors are posted with runOnMainThreadDelayed and 500L, while start,
                // success and page events are posted with plain runOnMainThread.
                TaskRunner.runOnMainThreadDelayed(new ActionCallback() {
                    @Override
                    public void run() {
                        for (UploadListener uploadListener : DSDocumentServerProviderImpl.sInstance.mUploadListener) {
                            uploadListener.documentProviderDidUploadDocumentWithIdAndError(documentId, UploadListener.UploadError.DOCUMENT_PROVIDER_UPLOAD_ERROR_COMMON);
                        }
                    }
                }, 500L);
            }
        }
    }

    /**
     * Same delayed path, carrying the cellular error value.
     */
    public static void documentProviderDidUploadDocumentWithErrorCellular(final int documentId) {
        if (sInstance != null) {
            if (sInstance.mUploadListener != null) {
                TaskRunner.runOnMainThreadDelayed(new ActionCallback() {
                    @Override
                    public void run() {
                        for (UploadListener uploadListener : DSDocumentServerProviderImpl.sInstance.mUploadListener) {
                            uploadListener.documentProviderDidUploadDocumentWithIdAndError(documentId, UploadListener.UploadError.DOCUMENT_PROVIDER_UPLOAD_ERROR_CELLULAR);
                        }
                    }
                }, 500L);
            }
        }
    }

    /**
     * Same delayed path, carrying the conflict error value.
     */
    public static void documentProviderDidUploadDocumentWithErrorConflict(final int documentId) {
        if (sInstance != null) {
            if (sInstance.mUploadListener != null) {
                TaskRunner.runOnMainThreadDelayed(new ActionCallback() {
                    @Override
                    public void run() {
                        for (UploadListener uploadListener : DSDocumentServerProviderImpl.sInstance.mUploadListener) {
                            uploadListener.documentProviderDidUploadDocumentWithIdAndError(documentId, UploadListener.UploadError.DOCUMENT_PROVIDER_UPLOAD_ERROR_CONFLICT);
                        }
                    }
                }, 500L);
            }
        }
    }

    /**
     * Same delayed path, carrying the offline error value.
     */
    public static void documentProviderDidUploadDocumentWithErrorOffline(final int documentId) {
        if (sInstance != null) {
            if (sInstance.mUploadListener != null) {
                TaskRunner.runOnMainThreadDelayed(new ActionCallback() {
                    @Override
                    public void run() {
                        for (UploadListener uploadListener : DSDocumentServerProviderImpl.sInstance.mUploadListener) {
                            uploadListener.documentProviderDidUploadDocumentWithIdAndError(documentId, UploadListener.UploadError.DOCUMENT_PROVIDER_UPLOAD_ERROR_OFFLINE);
                        }
                    }
                }, 500L);
            }
        }
    }

    /**
     * The progress counts are forwarded unchanged. Nothing here checks uploadedPages against
     * totalPages.
     */
    public static void documentProviderDidUploadPage(final int documentId, final int pageId, final int uploadedPages, final int totalPages) {
        if (sInstance != null) {
            if (sInstance.mUploadListener != null) {
                TaskRunner.runOnMainThread(new ActionCallback() {
                    @Override
                    public void run() {
                        for (UploadListener uploadListener : DSDocumentServerProviderImpl.sInstance.mUploadListener) {
                            uploadListener.documentProviderDidUploadPageWithId(documentId, pageId, uploadedPages, totalPages);
                        }
                    }
                });
            }
        }
    }

    /**
     * The three view lifecycle calls required through ViewLifecycleListener are handled in native
     * code.
     */
    @Override
    public native void viewLoaded();

    @Override
    public native void viewAppeared();

    @Override
    public native void viewDisappeared();
}

// A stand-in for the native upload and status sync behind
// de.valvono.provider.document.server.DSDocumentServerProviderImpl: documents go to the backend
// stand-in page by page, and its processing states come back as the documents' histories.
package nativecore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.valvono.domain.DSDocument;
import de.valvono.provider.document.server.DSDocumentServerProviderImpl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import backend.Backend;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An upload is queued at once (status 2, not editable) and then runs step by step on the main
 * looper, after the call returned: the checks and the start, one step per page, the submission.
 * Each end sets the document's status before its callback: sent (4), connection problems (901,
 * also for offline), cellular not allowed (902), blocked or too large (903); a document the server
 * has already (a conflict) gets its sent status back.
 */
@Implements(value = DSDocumentServerProviderImpl.class, isInAndroidSdk = false)
public class ShadowDSDocumentServerProviderImpl {

    @Implementation
    protected static void initialize() {
        // Uploads run on the main looper; there is nothing to start.
    }

    @Implementation
    protected void viewLoaded() {
    }

    @Implementation
    protected void viewAppeared() {
    }

    @Implementation
    protected void viewDisappeared() {
    }

    @Implementation
    protected void startDocumentUploadToBackend(DSDocument dsDocument) {
        final CoreState state = CoreState.get();
        final DocumentRecord document = state.handles.get(dsDocument.nativeObj, DocumentRecord.class);
        document.status = Documents.CREATED_SHOULD_SEND;
        document.uploadRefusal = null;
        state.uploadQueue.add(document.id);
        Callbacks.post(() -> startUpload(state, document));
    }

    private static void startUpload(CoreState state, DocumentRecord document) {
        if (!state.serverReachable()) {
            fail(state, document, Documents.CONNECTION_PROBLEMS);
            DSDocumentServerProviderImpl.documentProviderDidUploadDocumentWithErrorOffline(document.id);
            return;
        }
        if (onCellularNetwork() && !state.cellularDataUsageEnabled) {
            fail(state, document, Documents.CELLULAR_NOT_ALLOWED);
            DSDocumentServerProviderImpl.documentProviderDidUploadDocumentWithErrorCellular(document.id);
            return;
        }
        state.uploadInProgress = true;
        DSDocumentServerProviderImpl.documentProviderDidStartUploadDocument(document.id);
        List<PageRecord> pages = new ArrayList<>(document.pages);
        Backend.Upload upload = Backend.get().createDocument(state.token, document.id, submission(state, document, pages));
        switch (upload.result) {
            case OK:
                Callbacks.post(() -> uploadPage(state, document, upload.globalId, pages, 0));
                break;
            case CONFLICT:
                end(state, document);
                document.globalId = upload.globalId;
                Documents.enterStatus(document, lastSentStatus(document), Documents.now());
                DSDocumentServerProviderImpl.documentProviderDidUploadDocumentWithErrorConflict(document.id);
                break;
            case BLOCKED:
            case TOO_LARGE:
                document.uploadRefusal = upload.result;
                fail(state, document, Documents.UPLOAD_BLOCKED);
                DSDocumentServerProviderImpl.documentProviderDidUploadDocumentWithError(document.id);
                break;
            default:
                fail(state, document, Documents.CONNECTION_PROBLEMS);
                DSDocumentServerProviderImpl.documentProviderDidUploadDocumentWithError(document.id);
                break;
        }
    }

    /**
     * Uploads page index, or submits the document after the last one.
     */
    private static void uploadPage(CoreState state, DocumentRecord document, String globalId, List<PageRecord> pages, int index) {
        if (!state.serverReachable()) {
            fail(state, document, Documents.CONNECTION_PROBLEMS);
            DSDocumentServerProviderImpl.documentProviderDidUploadDocumentWithErrorOffline(document.id);
            return;
        }
        if (index == pages.size()) {
            if (Backend.get().submit(state.token, globalId) != Backend.Result.OK) {
                fail(state, document, Documents.CONNECTION_PROBLEMS);
                DSDocumentServerProviderImpl.documentProviderDidUploadDocumentWithError(document.id);
                return;
            }
            end(state, document);
            document.globalId = globalId;
            Documents.enterStatus(document, Documents.SENT, Documents.now());
            DSDocumentServerProviderImpl.documentProviderDidUploadDocument(document.id);
            if (++state.documentsSent == state.number("appRatingAfterDocumentsSent")) {
                Callbacks.manager().shouldShowAppRatingDialog(state.applicationId);
            }
            return;
        }
        PageRecord page = pages.get(index);
        String type = page.fileType == PageRecord.TYPE_PDF ? "application/pdf" : "image/jpeg";
        if (Backend.get().putPage(state.token, globalId, index, Documents.readBytes(page.file), type) != Backend.Result.OK) {
            fail(state, document, Documents.CONNECTION_PROBLEMS);
            DSDocumentServerProviderImpl.documentProviderDidUploadDocumentWithError(document.id);
            return;
        }
        DSDocumentServerProviderImpl.documentProviderDidUploadPage(document.id, page.id, index + 1, pages.size());
        Callbacks.post(() -> uploadPage(state, document, globalId, pages, index + 1));
    }

    private static void fail(CoreState state, DocumentRecord document, int status) {
        end(state, document);
        Documents.enterStatus(document, status, Documents.now());
    }

    private static void end(CoreState state, DocumentRecord document) {
        state.uploadQueue.remove(document.id);
        state.uploadInProgress = false;
    }

    /**
     * The latest status at or after "sent" that the document reached; "sent" if none.
     */
    private static int lastSentStatus(DocumentRecord document) {
        int status = Documents.SENT;
        for (HistoryRecord history : document.histories) {
            if (Documents.stepOf(history.status) >= 1) {
                status = history.status;
            }
        }
        return status;
    }

    private static Backend.Submission submission(CoreState state, DocumentRecord document, List<PageRecord> pages) {
        ContractRecord contract = ShadowDSContractsProviderImpl.find(state, document.contractId);
        long size = 0;
        for (PageRecord page : pages) {
            size += new File(page.file).length();
        }
        Map<String, String> fields = new HashMap<>(document.fieldValues);
        return new Backend.Submission(contract == null ? null : contract.ipnr, document.remark1, document.remarkIban,
                document.remarkDepositor, fields, pages.size(), size);
    }

    /**
     * The cellular preference applies on a mobile network.
     */
    private static boolean onCellularNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        return network != null && network.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * The server's processing states of the sent documents become their new steps; each one the
     * user has not seen counts as unread.
     */
    @Implementation
    protected void doFetchDocumentsStatusList() {
        final CoreState state = CoreState.get();
        Callbacks.post(() -> {
            if (!state.serverReachable()) {
                DSDocumentServerProviderImpl.documentProviderDidDownloadDocumentStatusListWithErrorOffline();
                return;
            }
            Map<String, DocumentRecord> sent = new HashMap<>();
            for (DocumentRecord document : state.documents.values()) {
                if (document.globalId != null) {
                    sent.put(document.globalId, document);
                }
            }
            Map<String, List<Backend.StatusStep>> statusList = Backend.get().statusList(state.token, sent.keySet());
            if (statusList == null) {
                DSDocumentServerProviderImpl.documentProviderDidDownloadDocumentStatusListWithError();
                return;
            }
            for (Map.Entry<String, List<Backend.StatusStep>> entry : statusList.entrySet()) {
                DocumentRecord document = sent.get(entry.getKey());
                for (Backend.StatusStep step : entry.getValue()) {
                    if (!reached(document, step.status)) {
                        Documents.enterStatus(document, step.status, step.time);
                        document.unreadCount++;
                    }
                }
            }
            DSDocumentServerProviderImpl.documentProviderDidDownloadDocumentStatusList();
        });
    }

    private static boolean reached(DocumentRecord document, int status) {
        for (HistoryRecord history : document.histories) {
            if (history.status == status) {
                return true;
            }
        }
        return false;
    }
}

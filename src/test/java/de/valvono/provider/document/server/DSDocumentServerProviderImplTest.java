/*
 * Sends one document through the server provider under conditions set on the fake backend and on
 * Robolectric's connectivity shadow, then checks which upload error is reported and which status
 * the document is left in. Only the success and error callbacks are recorded, as plain strings in
 * order, and several tests send twice and read the second outcome at index 1. The send helper
 * advances the main looper's clock by one second, because the error callbacks are posted with a
 * delay that a plain idle would not reach. A separate test checks the offline error of the status
 * download, and the state provider is checked through a listener that records only the calls that
 * matter.
 */
package de.valvono.provider.document.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.Backend;
import de.valvono.ServiceLocator;
import de.valvono.appstate.AppState;
import de.valvono.domain.DSDocument;
import de.valvono.domain.DSDocumentHistory;
import de.valvono.internal.services.DSManagerDefaultImpl;
import de.valvono.provider.document.DSDocumentProviderImpl;
import de.valvono.provider.documentstateprovider.DSDocumentStateProvider;
import de.valvono.provider.documentstateprovider.DSDocumentStateProviderListener;
import de.valvono.services.DSUserService;
import de.valvono.ui.DocumentJobs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The upload's error outcomes with the status each leaves, and the status list offline. */
@RunWith(RobolectricTestRunner.class)
public class DSDocumentServerProviderImplTest {

    private static final String USER = "12-34567890-1";
    private static final String PASSWORD = "Secret#123";

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Holds "sent" or an error's enum name per upload, in order, for the whole test.
     */
    private final List<String> events = new ArrayList<>();
    private final UploadListener uploadListener = new UploadListener() {
        @Override
        public void documentProviderDidStartUploadDocument(int documentId) {
        }

        @Override
        public void documentProviderDidUploadDocumentSuccessfully(int documentId) {
            // Start and page-progress callbacks are left empty, so a successful upload adds just
            // this one entry.
            events.add("sent");
        }

        @Override
        public void documentProviderDidUploadDocumentWithIdAndError(int documentId, UploadError uploadError) {
            events.add(uploadError.toString());
        }

        @Override
        public void documentProviderDidUploadPageWithId(int documentId, int pageId, int uploadedPages, int totalPages) {
        }
    };
    private DSManagerDefaultImpl manager;
    private DocumentServerProvider server;
    private DSDocument document;

    @Before
    public void setUp() {
        AppState.getInstance().setContext(application);
        manager = (DSManagerDefaultImpl) ServiceLocator.getValvonoManager();
        manager.onCreate(application);
        manager.initialize(application.getFilesDir().getPath());
        DSUserService.registerUser(USER, PASSWORD, PASSWORD, USER, "en");

        // DocumentJobs supplies the document every test sends; the user must be registered first,
        // since the document belongs to them.
        document = DocumentJobs.newDocument(1);
        server = new DocumentServerProviderBuilder().setUploadListener(uploadListener).build();
        // Lets the registration and document setup finish before any test sends.
        runMainLooper();
    }

    @Test
    public void offlineTheDocumentHasConnectionProblemsUntilItIsSent() {
        Backend.get().setOnline(false);
        send();
        assertEquals(Arrays.asList("DOCUMENT_PROVIDER_UPLOAD_ERROR_OFFLINE"), events);
        // Offline leaves the document in the connection-problems status, which counts as an error
        // state and stays editable.
        assertEquals(DSDocument.DocumentStatus.DSDocumentStatusConnectionProblems.getValue(), document.getStatus());
        assertTrue(document.isInErrorState());
        assertTrue(document.isEditable());

        Backend.get().setOnline(true);
        send();
        // The second send succeeds once the backend is back online; index 0 is still the earlier
        // offline error.
        assertEquals("sent", events.get(1));
        // The error step stays in the history, shown as resolved
        DSDocumentHistory error = document.documentHistories()[1];
        // Index 1 of the history is the connection-problem step recorded by the failed send; it is
        // compared as the raw status code.
        assertEquals(901, error.getStatus());
        List<String> calls = new ArrayList<>();
        new DSDocumentStateProvider(error, recorder(calls)).notifyEnteredScreen();
        // The state provider shows the step's text, lays it out as an error, marks it resolved and
        // disables sending, in this order.
        assertEquals(Arrays.asList("Connection problems", "error", "resolved", "no send"), calls);
    }

    @Test
    public void onMobileDataTheUploadWaitsForTheUsersConsent() {
        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an active, connected mobile network, which is the case the cellular setting
        // applies to.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        manager.setCellularDataUsageEnabled(false);
        send();
        // With cellular usage turned off, the upload fails with the cellular error and does not
        // reach the backend.
        assertEquals(Arrays.asList("DOCUMENT_PROVIDER_UPLOAD_ERROR_CELLULAR"), events);
        assertEquals(DSDocument.DocumentStatus.DSDocumentStatusCellularNotAllowed.getValue(), document.getStatus());

        manager.setCellularDataUsageEnabled(true);
        send();
        // Turning cellular usage on lets the same document go out on the next send.
        assertEquals("sent", events.get(1));
    }

    @Test
    public void theServerRefusesBlockedUsersAndTooLargeDocuments() {
        Backend.get().setUploadBlocked(USER, true);
        send();
        // A blocked user gets the common error from the listener, while the document's status
        // names the actual reason.
        assertEquals(Arrays.asList("DOCUMENT_PROVIDER_UPLOAD_ERROR_COMMON"), events);
        assertEquals(DSDocument.DocumentStatus.DSDocumentStatusUploadBlocked.getValue(), document.getStatus());
        assertTrue(DSDocumentProviderImpl.isDocumentUploadBlockedForDocument(document.getId()));

        Backend.get().setUploadBlocked(USER, false);
        // A 100-byte limit, which the test document is expected to exceed, so the backend refuses
        // it as too large.
        Backend.get().setMaxDocumentBytes(100);
        send();
        assertTrue(DSDocumentProviderImpl.isDocumentUploadTooLargeForDocument(document.getId()));
        // The new failure replaces the earlier one, so the blocked flag is no longer set.
        assertFalse(DSDocumentProviderImpl.isDocumentUploadBlockedForDocument(document.getId()));
    }

    @Test
    public void aDocumentTheServerHasAlreadyStaysSent() {
        send();
        send();
        // The second upload of an already sent document reports a conflict.
        assertEquals(Arrays.asList("sent", "DOCUMENT_PROVIDER_UPLOAD_ERROR_CONFLICT"), events);
        // The conflict leaves the document in the sent status.
        assertEquals(DSDocument.DocumentStatus.DSDocumentStatusSent.getValue(), document.getStatus());
    }

    @Test
    public void offlineTheStatusListReportsItsOfflineError() {
        final List<String> errors = new ArrayList<>();
        DocumentServerProvider statuses = new DocumentServerProviderBuilder().setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadError(DownloadError error) {
                errors.add(error.toString());
            }

            @Override
            public void onDocumentStatusListDownloaded() {
                // Records success as well, so a success would show up as "none" and fail the
                // assertion.
                errors.add("none");
            }
        }).build();
        Backend.get().setOnline(false);
        statuses.doFetchDocumentsStatusList();
        runMainLooper();
        // Exactly one offline error and no success callback.
        assertEquals(Arrays.asList("DOCUMENT_PROVIDER_DOWNLOAD_ERROR_OFFLINE"), errors);
    }

    /**
     * The send button; errors arrive 500 ms late.
     */
    private void send() {
        server.doUploadDocumentWithUploadType(document, DocumentServerProvider.UploadType.DOCUMENT_SERVER_PROVIDER_UPLOAD_TYPE_BACKEND);
        // Advances the clock by one second, past the 500 ms delay of the error callbacks, and runs
        // whatever is due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void runMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the calls the assertions check are recorded; every empty method leaves no trace, so its
     * call order is not tested.
     */
    private static DSDocumentStateProviderListener recorder(final List<String> calls) {
        return new DSDocumentStateProviderListener() {
            @Override
            public void layoutAsMainState() {
                calls.add("main");
            }

            @Override
            public void layoutAsSubState() {
                calls.add("sub");
            }

            @Override
            public void layoutAsErrorState() {
                calls.add("error");
            }

            @Override
            public void showText(String text) {
                // The shown text goes in as it is, so it appears in the list between the layout
                // entries.
                calls.add(text);
            }

            @Override
            public void enableSendButton() {
                calls.add("send");
            }

            @Override
            public void disableSendButton() {
                calls.add("no send");
            }

            @Override
            public void enableCellClick() {
            }

            @Override
            public void disableCellClick() {
            }

            @Override
            public void enableDeleteButton() {
            }

            @Override
            public void disableDeleteButton() {
            }

            @Override
            public void enableItalicTextStyle() {
            }

            @Override
            public void disableItalicTextStyle() {
            }

            @Override
            public void showProgressIndicator() {
            }

            @Override
            public void hideProgressIndicator() {
            }

            @Override
            public void resolveErrorStatus() {
                // Recorded as "resolved", which only an error step whose problem was later
                // overcome produces.
                calls.add("resolved");
            }
        };
    }
}

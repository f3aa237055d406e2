/*
 * Tests the inbox provider against the fake Backend under Robolectric. setUp registers a user and
 * uploads one new document so that messages can refer to its id. Each test then queues messages on
 * Backend, builds providers with DSInboxProviderBuilder, calls fetchDataFromServer and drains the
 * main looper before it asserts. The shared listener appends every DownloadStatus from both its
 * data and its PDF callback to one list, so a test can compare the exact order of events.
 * Providers built later in a test see state left by earlier ones, such as a saved read flag or the
 * selected entry.
 */
package de.valvono.smartinfo.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import de.valvono.ServiceLocator;
import de.valvono.appstate.AppState;
import de.valvono.domain.DSDocument;
import de.valvono.internal.services.DSManagerDefaultImpl;
import de.valvono.provider.document.DocumentProvider;
import de.valvono.provider.document.DocumentProviderBuilder;
import de.valvono.provider.document.server.DocumentServerProvider;
import de.valvono.provider.document.server.DocumentServerProviderBuilder;
import de.valvono.services.DSUserService;
import de.valvono.smartinfo.domain.DSInboxEntry;
import de.valvono.smartinfo.provider.DSInboxProvider.DownloadStatus;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The server's messages: those about one document, read and opened, and a PDF message. */
@RunWith(RobolectricTestRunner.class)
public class DSInboxProviderImplTest {

    /**
     * Serves both as the registration name in setUp and as the recipient of every message queued
     * on Backend.
     */
    private static final String USER = "12-34567890-1";
    private static final String PASSWORD = "Secret#123";

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Statuses in arrival order from both callbacks. The offline test compares the whole list,
     * while the PDF test clears it first and checks only the last element.
     */
    private final List<DownloadStatus> downloads = new ArrayList<>();
    private final DSInboxDownloadListener listener = new DSInboxDownloadListener() {
        @Override
        public void onDataDownloaded(DownloadStatus status) {
            downloads.add(status);
        }

        @Override
        public void onPdfDownloaded(DownloadStatus status) {
            downloads.add(status);
        }
    };
    /**
     * JUnit makes a new instance for each test, so every test gets its own freshly uploaded
     * document.
     */
    private DSDocument document;

    @Before
    public void setUp() {
        // The app context is set before the manager is created and initialised with the path of
        // the app's files directory.
        AppState.getInstance().setContext(application);
        DSManagerDefaultImpl manager = (DSManagerDefaultImpl) ServiceLocator.getValvonoManager();
        manager.onCreate(application);
        manager.initialize(application.getFilesDir().getPath());
        // The user must exist before any provider is built; the inbox is fetched for this user.
        DSUserService.registerUser(USER, PASSWORD, PASSWORD, USER, "en");
        DocumentProvider documents = new DocumentProviderBuilder().build();
        document = documents.createDocument();
        // The upload uses the backend type, so messages that carry this document's id can be
        // matched to it. The first test sees this when the document's update count rises to one.
        new DocumentServerProviderBuilder().build().doUploadDocumentWithUploadType(document,
                DocumentServerProvider.UploadType.DOCUMENT_SERVER_PROVIDER_UPLOAD_TYPE_BACKEND);
        // Runs the upload's work posted to the main thread before any test begins.
        runMainLooper();
    }

    @Test
    public void theMessagesAboutADocumentAreReadAndOpened() {
        // One message carries the document's id and the other carries 0, so a provider filtered by
        // reference id should return only the first.
        Backend.get().addMessage(USER, document.getId(), "invoice", "Your invoice", "We received it", "<p>Invoice 17</p>");
        Backend.get().addMessage(USER, 0, "app_update", "New version", "Please update", "<p>Update</p>");

        // The document's messages tab
        DSInboxProvider inbox = new DSInboxProviderBuilder().setReferenceId(document.getId()).setDownloadListener(listener).build();
        // Results come back through the main looper, so it is drained before anything is checked.
        inbox.fetchDataFromServer();
        runMainLooper();
        // Exactly two events arrive, in this order: start, then success.
        assertEquals(Arrays.asList(DownloadStatus.DID_START_DOWNLOADING_DATA, DownloadStatus.DID_DOWNLOADED_DATA_WITH_SUCCESS), downloads);
        List<DSInboxEntry> entries = inbox.getAllInboxEntries();
        assertEquals(1, entries.size());
        // The category string "invoice" is mapped to InboxCategory.INVOICE.
        assertEquals(DSInboxEntry.InboxCategory.INVOICE, entries.get(0).getCategoryEnum());
        assertEquals(1, inbox.getUnreadCount());
        // A fetched message tied to the document raises that document's update count, here from
        // none to one.
        assertEquals(1, document.getUpdateCount());

        // A tap marks the entry read and selects it for the detail view
        DSInboxEntry entry = entries.get(0);
        // The read state is stored as its numeric value. saveInboxEntry persists it, which is why
        // the unread count falls to 0.
        entry.setReadState(DSInboxEntry.ReadState.READ.getValue());
        inbox.saveInboxEntry(entry);
        // The selection outlives this provider instance: detail, built without a reference id,
        // reads the same entry back.
        inbox.setCurrentlySelectedInboxEntryWithEntry(entry);
        runMainLooper();
        assertEquals(0, inbox.getUnreadCount());

        DSInboxProvider detail = new DSInboxProviderBuilder().build();
        DSInboxEntry selected = detail.getCurrentlySelectedInboxEntry();
        assertEquals("Your invoice", selected.getSubject());
        // Only the content itself is checked, placed verbatim between the body tags that the
        // wrapper adds.
        assertTrue(detail.wrapBodyWithHeader(selected.getContent()).contains("<body><p>Invoice 17</p></body>"));

        // Read stays read after the next download; the whole inbox still has the other message unread
        DSInboxProvider all = new DSInboxProviderBuilder().setDownloadListener(listener).build();
        // Without a reference id, both messages are fetched. The saved read flag survives the new
        // download, so only the update message counts as unread.
        all.fetchDataFromServer();
        runMainLooper();
        assertEquals(2, all.getAllInboxEntries().size());
        assertEquals(1, all.getUnreadCount());
    }

    @Test
    public void aPdfMessageIsDownloadedWhenOpened() {
        // A minimal PDF. ISO-8859-1 maps each character to exactly one byte, so the cached bytes
        // can be compared byte for byte.
        byte[] pdf = "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.ISO_8859_1);
        Backend.get().addPdfMessage(USER, document.getId(), "account_results", "Statement", "Your statement", pdf);
        DSInboxProvider inbox = new DSInboxProviderBuilder().setDownloadListener(listener).build();
        inbox.fetchDataFromServer();
        runMainLooper();
        DSInboxEntry entry = inbox.getAllInboxEntries().get(0);
        // The entry's type holds the MIME type of the served file.
        assertEquals("application/pdf", entry.getType());
        inbox.setCurrentlySelectedInboxEntryWithEntry(entry);
        // The viewer builds its own provider, which keeps the listener
        new DSInboxProviderBuilder().build();

        // Clears the events of the earlier fetch so that only the PDF download's events remain.
        downloads.clear();
        inbox.doFetchPdf();
        runMainLooper();
        // Only the final status is checked, whatever was reported before it.
        assertEquals(DownloadStatus.DID_DOWNLOADED_DATA_WITH_SUCCESS, downloads.get(downloads.size() - 1));
        // The cache for the selected entry holds exactly the bytes the server sent.
        assertArrayEquals(pdf, inbox.getPdfFileFromCacheForCurrentEntry());
    }

    @Test
    public void offlineTheDownloadReportsTheOfflineConnection() {
        // Offline, the start is still reported, but an offline error follows in place of success.
        Backend.get().setOnline(false);
        DSInboxProvider inbox = new DSInboxProviderBuilder().setDownloadListener(listener).build();
        inbox.fetchDataFromServer();
        runMainLooper();
        assertEquals(Arrays.asList(DownloadStatus.DID_START_DOWNLOADING_DATA, DownloadStatus.DID_DOWNLOAD_DATA_WITH_ERROR_OFFLINE_CONNECTION), downloads);
    }

    /**
     * Runs every task that is currently due on Robolectric's paused main looper.
     */
    private static void runMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Drives the document provider the way the screens do: a document is built from scan-session
 * images, filled in, uploaded through the server provider, and then moved on by the fake backend.
 * Every listener appends a short string to the shared events list in the order its callbacks fire,
 * and each test compares that whole list, so both the order and any extra callbacks matter.
 * Asynchronous work runs only when the main looper is idled, so each step that posts work is
 * followed by runMainLooper before its results are asserted. The tests also cover import from
 * files into a new document, and the rule that a document without pages is dropped.
 */
package de.valvono.provider.document;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources.ViewIds;
import backend.Backend;
import de.valvono.ServiceLocator;
import de.valvono.appstate.AppState;
import de.valvono.domain.DSDocument;
import de.valvono.domain.DSDocumentHistory;
import de.valvono.domain.DSField;
import de.valvono.domain.DSPage;
import de.valvono.internal.services.DSManagerDefaultImpl;
import de.valvono.internal.services.DSManagerIntern;
import de.valvono.provider.document.server.DocumentServerProvider;
import de.valvono.provider.document.server.DocumentServerProviderBuilder;
import de.valvono.provider.document.server.DownloadListener;
import de.valvono.provider.document.server.UploadListener;
import de.valvono.services.DSDocumentService;
import de.valvono.services.DSUserService;
import de.valvono.ui.StatusCellLayout;
import nativecore.OpenCvLoader;
import nativecore.ScanSession;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A document made from captured pages, sent, and followed through the server's processing; and a file import. */
@RunWith(RobolectricTestRunner.class)
public class DSDocumentProviderImplTest {

    /**
     * Registered in setUp before every test, so the documents and uploads belong to a logged-in
     * user.
     */
    private static final String USER = "12-34567890-1";
    private static final String PASSWORD = "Secret#123";

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Cleared between phases of a test so that each assertion sees only the callbacks of the step
     * just run.
     */
    private final List<String> events = new ArrayList<>();
    private final DocumentListener documentListener = new DocumentListener() {
        @Override
        public void onAddImageToPageSuccess(DSPage page) {
            // Records the page id, so the expected list must be built from the ids the provider
            // returns later.
            events.add("page " + page.getId());
        }

        @Override
        public void onAddImageToPageError(DSPage page) {
            events.add("page error");
        }

        @Override
        public void onAddAllImagesSuccess() {
            // Fires once per file import; the error variant below is what an import with an empty
            // cache produces.
            events.add("import");
        }

        @Override
        public void onAddAllImagesError() {
            events.add("import error");
        }
    };
    private final UploadListener uploadListener = new UploadListener() {
        @Override
        public void documentProviderDidStartUploadDocument(int documentId) {
            events.add("start " + documentId);
        }

        @Override
        public void documentProviderDidUploadDocumentSuccessfully(int documentId) {
            events.add("sent " + documentId);
        }

        @Override
        public void documentProviderDidUploadDocumentWithIdAndError(int documentId, UploadError uploadError) {
            // Uses the enum's toString, so entries read like
            // "DOCUMENT_PROVIDER_UPLOAD_ERROR_OFFLINE 7".
            events.add(uploadError + " " + documentId);
        }

        @Override
        public void documentProviderDidUploadPageWithId(int documentId, int pageId, int uploadedPages, int totalPages) {
            // Only the counters are recorded, so a two-page upload yields "page 1/2" then "page
            // 2/2" whatever the page ids are.
            events.add("page " + uploadedPages + "/" + totalPages);
        }
    };
    private final DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadError(DownloadError error) {
            events.add(error.toString());
        }

        @Override
        public void onDocumentStatusListDownloaded() {
            // Any open documents list may fire this as well, which is why the upload phase removes
            // these entries before comparing.
            events.add("statuses");
        }
    };

    @Before
    public void setUp() {
        // The application context has to be set before the manager is created and initialized,
        // because they run against it.
        AppState.getInstance().setContext(application);
        DSManagerDefaultImpl manager = (DSManagerDefaultImpl) ServiceLocator.getValvonoManager();
        manager.onCreate(application);
        // Storage is rooted in the Robolectric app's files directory, so every test run starts
        // from that sandbox.
        manager.initialize(application.getFilesDir().getPath());
        DSUserService.registerUser(USER, PASSWORD, PASSWORD, USER, "en");
        // Registration completes through posted callbacks, so the user is logged in only after the
        // looper has run.
        runMainLooper();
        // OpenCV must be loaded before any Mat is built by image() or by the provider.
        OpenCvLoader.ensureLoaded();
    }

    @Test
    public void aDocumentWithTwoPagesIsSentAndMovesOnWithTheServer() {
        // As the documents list and the image editor do it
        DocumentProvider documents = new DocumentProviderBuilder().setListener(documentListener).build();
        documents.setThumbnailSize(300f, 400f);
        // Cancelling before creating means createDocument starts with no document creation in
        // progress.
        documents.cancelCurrentDocumentCreation();
        DSDocument document = documents.createDocument();
        // Pages created by createPage go to the current document, so it must be set before
        // addPage.
        documents.setCurrentDocumentId(document.getId());
        addPage(documents, new Scalar(40, 80, 160));
        // Two distinct fill colours give two separate scan images; each call waits for its page
        // callback.
        addPage(documents, new Scalar(200, 200, 200));
        // The info tab: a field, the remark and a bank account for this document
        DSField field = document.getFieldConfiguration().getFieldGroups()[0].getFields()[0];
        // The first field of the first group is the one the info tab shows first.
        assertEquals("Name of the treated person", field.getTitle());
        field.setValue("Erika Muster");
        DSDocumentService.setRemark1ForCurrentDocument("Dental visit");
        DSUserService.saveAccountInformationWithSaveMode(DSUserService.AccountInformationSaveMode.AccountInformationSaveModeDocument,
                "DE89 3704 0044 0532 0130 00", "Erika Muster");
        // Saves the field value, remark and account just set, so the upload below carries them.
        documents.saveDocument(documents.currentDocument());

        DSPage[] pages = documents.pageListForDocumentWithId(document.getId());
        // Exactly one success callback per page, in creation order, and no error entries.
        assertEquals(Arrays.asList("page " + pages[0].getId(), "page " + pages[1].getId()), events);
        assertEquals(2, document.getPagesCount());
        assertEquals(DSPage.PageType.PAGE_TYPE_IMAGE, pages[0].getPageType());
        Mat thumbnail = pages[0].getThumbnail();
        // The source image is 450 wide, so a 300-wide thumbnail is a downscale to the width set by
        // setThumbnailSize.
        assertEquals(300, thumbnail.cols());
        // The scanned Mat has four channels while the thumbnail has three, so making the thumbnail
        // drops the alpha channel.
        assertEquals(3, thumbnail.channels());
        // The stored page image keeps the full 600-row height of the scan.
        assertEquals(600, pages[1].getImage().rows());
        // A saved but not yet sent document stays in the created-not-sent status and counts as a
        // draft.
        assertEquals(DSDocument.DocumentStatus.DSDocumentStatusCreatedNotSend.getValue(), document.getStatus());
        assertTrue(document.isInDraftState());

        events.clear();
        DocumentServerProvider server = new DocumentServerProviderBuilder().setUploadListener(uploadListener).setDownloadListener(downloadListener).build();
        server.doUploadDocumentWithUploadType(document, DocumentServerProvider.UploadType.DOCUMENT_SERVER_PROVIDER_UPLOAD_TYPE_BACKEND);
        // Before the looper runs, the document is already locked and queued, so the upload is
        // queued first and runs on the main looper.
        assertFalse(document.isEditable());
        assertTrue(DSManagerIntern.isDocumentInUploadQueue());
        runMainLooper();

        int id = document.getId();
        // Documents lists that earlier tests left open fetch the statuses after the upload
        events.removeIf("statuses"::equals);
        // Upload order: start, one progress entry per page, then success, all with the same
        // document id.
        assertEquals(Arrays.asList("start " + id, "page 1/2", "page 2/2", "sent " + id), events);
        assertEquals(DSDocument.DocumentStatus.DSDocumentStatusSent.getValue(), document.getStatus());
        assertEquals("Sent", document.getStatusText());
        // After a successful send the progress step is 1; the fetch below raises it to 3 after two
        // backend steps.
        assertEquals(1, document.getProgressStep());
        assertFalse(DSManagerIntern.isDocumentInUploadQueue());
        // Reads what the fake backend stored, to check that the pages, remark, IBAN and field
        // value all arrived.
        Backend.ReceivedDocument received = Backend.get().receivedDocument(id);
        assertEquals(2, received.pages.size());
        assertEquals("Dental visit", received.submission.remark);
        assertEquals("DE89 3704 0044 0532 0130 00", received.submission.iban);
        // The map holds one entry per filled field, and only the one field was filled.
        assertEquals(Arrays.asList("Erika Muster"), new ArrayList<>(received.submission.fields.values()));

        events.clear();
        // Each advance moves the server-side document one step; two calls give two new history
        // steps for the status fetch to pick up.
        Backend.get().advance(id);
        Backend.get().advance(id);
        server.doFetchDocumentsStatusList();
        runMainLooper();

        // Nothing but the status-list callback fires during the fetch; no upload callbacks repeat.
        assertEquals(Arrays.asList("statuses"), events);
        assertEquals(DSDocument.DocumentStatus.DSDocumentStatusInProgress.getValue(), document.getStatus());
        assertEquals(3, document.getProgressStep());
        // Two unread items, one for each server step reached since the upload.
        assertEquals(2, document.getUnreadCount());
        DSDocumentHistory[] histories = document.documentHistories();
        // The history has five entries; the test expects index 3 to be the step just reached and
        // index 4 a step not yet reached.
        assertEquals(5, histories.length);
        // Compared as the raw status code the history entry stores.
        assertEquals(10001, histories[3].getStatus());
        assertTrue(histories[3].getDateCreated() > 0);
        // A creation date of 0 marks an entry the document has not reached yet.
        assertEquals(0, histories[4].getDateCreated());
        // The status tab's rows are described synchronously by the state provider
        StatusCellLayout cell = new StatusCellLayout(application, histories[3]);
        // No looper run is needed before reading the label, as the cell fills its text while it is
        // being built.
        assertEquals("In progress", ((TextView) cell.findViewById(ViewIds.status_text_label)).getText().toString());

        documents.setCurrentDocumentId(id);
        // Making the document current clears its unread count from 2 to 0.
        assertEquals(0, document.getUnreadCount());
    }

    @Test
    public void importedFilesBecomeTheImageAndPdfPagesOfANewDocument() {
        MatOfByte jpeg = new MatOfByte();
        // The 600 by 450 test image is encoded as JPEG bytes so that the import cache holds real
        // file contents.
        Imgcodecs.imencode(".jpg", image(new Scalar(10, 20, 30)), jpeg);
        // ISO-8859-1 maps every character to one byte, so these bytes are exactly the minimal PDF
        // text.
        byte[] pdf = "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.ISO_8859_1);
        DSManagerIntern.addNewFileToImportCache("scan.jpg", jpeg.toArray());
        // Files are cached in this order, and the pages below come out in the same order, image
        // first, then PDF.
        DSManagerIntern.addNewFileToImportCache("letter.pdf", pdf);

        DocumentProvider documents = new DocumentProviderBuilder().setListener(documentListener).setUseDocumentIdFromSession(true).build();
        documents.createDocumentForFileImport();
        // The import runs on the main looper and reports once for the whole set of files, not once
        // per page.
        runMainLooper();

        assertEquals(Arrays.asList("import"), events);
        // A successful import consumes every cached file.
        assertTrue(DSManagerIntern.isImportCacheEmpty());
        DSPage[] pages = documents.pageListForDocumentWithId(documents.currentDocument().getId());
        assertEquals(DSPage.PageType.PAGE_TYPE_IMAGE, pages[0].getPageType());
        assertEquals(DSPage.PageType.PAGE_TYPE_PDF, pages[1].getPageType());
        // The PDF page keeps the imported bytes unchanged.
        assertArrayEquals(pdf, documents.getPdfPageContent(pages[1].getId()));

        // Nothing left to import into the document
        documents.addFilesToSelectedDocumentForFileImport();
        // The cache was emptied by the first import, so this call has no files to add and reports
        // the import error.
        runMainLooper();
        assertEquals(Arrays.asList("import", "import error"), events);
    }

    @Test
    public void aDocumentLeftWithoutPagesIsDroppedAndDeletedPagesLeaveTheOrder() {
        DocumentProvider documents = new DocumentProviderBuilder().setListener(documentListener).build();
        DSDocument empty = documents.createDocument();
        documents.cancelCurrentDocumentCreation();
        // The first document had no pages, so cancelling its creation removes it from the list.
        assertEquals(0, documents.documentList().length);

        DSDocument document = documents.createDocument();
        documents.setCurrentDocumentId(document.getId());
        addPage(documents, new Scalar(1, 2, 3));
        addPage(documents, new Scalar(4, 5, 6));
        addPage(documents, new Scalar(7, 8, 9));
        // This document has three pages, so cancelling leaves it in the list.
        documents.cancelCurrentDocumentCreation();
        DSPage[] pages = documents.pageListForDocumentWithId(document.getId());
        // Dragged onto the add-page card after the pages
        documents.movePageWithIdToTargetIndex(pages[0].getId(), 3);
        // Deleting page 1 from 1, 2, 0 leaves 2, 0, which is the order checked below.
        documents.deletePageList(new DSPage[] {pages[1]});

        DSPage[] left = documents.pageListForDocumentWithId(document.getId());
        assertEquals(Arrays.asList(pages[2].getId(), pages[0].getId()), Arrays.asList(left[0].getId(), left[1].getId()));
        // Only the document with pages remains.
        assertEquals(1, documents.documentList().length);
        assertTrue(empty.getId() != document.getId());
    }

    /**
     * The image editor's continue button: the scan session's image becomes a page.
     */
    private void addPage(DocumentProvider documents, Scalar colour) {
        // createPage takes its image from the scan session, so it has to be set first.
        ScanSession.setCurrentImage(image(colour));
        documents.createPage();
        // Waits for the posted page creation, so that one page callback has fired before the next
        // page is added.
        runMainLooper();
    }

    private static Mat image(Scalar colour) {
        // 600 rows by 450 columns, four 8-bit channels, every pixel set to the given colour.
        return new Mat(600, 450, org.opencv.core.CvType.CV_8UC4, colour);
    }

    private static void runMainLooper() {
        // Runs every task posted to the main looper that is due now; delayed tasks are not run.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

// A stand-in for the native core's document logic that the document, page, history, state and
// upload shadows share: the wrappers, the status model with its texts, and the page files.
package nativecore;

import de.valvono.domain.DSDocument;
import de.valvono.domain.DSDocumentHistory;
import de.valvono.domain.DSPage;

import org.json.JSONObject;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A document goes through the main steps of MAIN_STEPS, one per step of the progress bar: it is
 * created (1), sent (4), then the server receives it (10000), works on it (10001) and is done
 * (10002); an account result (10500) is a sub-step of the last. Failed uploads add an error step
 * (901, 902, 903). Page images are JPEG files under the SDK path.
 */
final class Documents {

    // Values of DSDocument.DocumentStatus
    static final int INITIALIZED = 0;
    static final int CREATED_NOT_SEND = 1;
    static final int CREATED_SHOULD_SEND = 2;
    static final int SENT = 4;
    static final int CONNECTION_PROBLEMS = 901;
    static final int CELLULAR_NOT_ALLOWED = 902;
    static final int UPLOAD_BLOCKED = 903;
    static final int ACCOUNT_RESULT_AVAILABLE = 10500;

    static final int[] MAIN_STEPS = {CREATED_NOT_SEND, SENT, 10000, 10001, 10002};

    /** Texts in a language the files do not have come in this one. */
    private static final String FALLBACK_LANGUAGE = "en";

    private static final double MAX_THUMBNAIL_SIZE = 512;

    private Documents() {
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    // Wrappers: every one gets a handle of its own

    static DSDocument wrap(CoreState state, DocumentRecord document) {
        return document == null ? null : new DSDocument(state.handles.put(document));
    }

    static DSPage wrap(CoreState state, PageRecord page) {
        return page == null ? null : new DSPage(state.handles.put(page));
    }

    static DSDocumentHistory wrap(CoreState state, HistoryRecord history) {
        return new DSDocumentHistory(state.handles.put(history));
    }

    // The status model

    static boolean isError(int status) {
        return status == CONNECTION_PROBLEMS || status == CELLULAR_NOT_ALLOWED || status == UPLOAD_BLOCKED;
    }

    static boolean isDraft(int status) {
        return status == INITIALIZED || status == CREATED_NOT_SEND || isError(status);
    }

    static boolean isSent(int status) {
        return status == CREATED_SHOULD_SEND || stepOf(status) >= 1;
    }

    /**
     * The index of the main step a status belongs to; -1 for the others.
     */
    static int stepOf(int status) {
        if (status == ACCOUNT_RESULT_AVAILABLE) {
            return MAIN_STEPS.length - 1;
        }
        for (int i = 0; i < MAIN_STEPS.length; i++) {
            if (MAIN_STEPS[i] == status) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The last main step the document reached.
     */
    static int progressStep(DocumentRecord document) {
        int step = 0;
        for (HistoryRecord history : document.histories) {
            step = Math.max(step, stepOf(history.status));
        }
        return step;
    }

    /**
     * Sets the status and records the step: a step the document is still in gets a new last
     * update, a main step it passed already is not added twice.
     */
    static void enterStatus(DocumentRecord document, int status, long time) {
        document.status = status;
        HistoryRecord last = document.histories.get(document.histories.size() - 1);
        if (last.status == status) {
            last.dateLastUpdated = time;
            return;
        }
        for (HistoryRecord history : document.histories) {
            if (history.status == status && !isError(status)) {
                return;
            }
        }
        document.histories.add(new HistoryRecord(document.id, status, time));
    }

    /**
     * The steps reached, followed by the main steps still ahead (with no date).
     */
    static List<HistoryRecord> timeline(DocumentRecord document) {
        List<HistoryRecord> timeline = new ArrayList<>(document.histories);
        for (int step = progressStep(document) + 1; step < MAIN_STEPS.length; step++) {
            timeline.add(new HistoryRecord(document.id, MAIN_STEPS[step], 0));
        }
        return timeline;
    }

    /**
     * An error step is resolved once the document got past it.
     */
    static boolean isResolved(DocumentRecord document, HistoryRecord error) {
        int index = document.histories.indexOf(error);
        for (int i = index + 1; index >= 0 && i < document.histories.size(); i++) {
            if (!isError(document.histories.get(i).status)) {
                return true;
            }
        }
        return false;
    }

    /**
     * From the status texts file, in the language the core was initialized with.
     */
    static String statusText(CoreState state, int status) {
        return localized(state, state.statusTexts).optString(String.valueOf(status));
    }

    /**
     * The texts of a file that holds one object of texts per language.
     */
    static JSONObject localized(CoreState state, JSONObject textsByLanguage) {
        JSONObject texts = textsByLanguage.optJSONObject(state.language);
        return texts != null ? texts : textsByLanguage.optJSONObject(FALLBACK_LANGUAGE);
    }

    // The store

    /**
     * A new document, created now, with no pages; not yet in the store.
     */
    static DocumentRecord newDocument(CoreState state) {
        DocumentRecord document = new DocumentRecord(state.lastDocumentId.incrementAndGet());
        document.dateCreated = now();
        document.status = INITIALIZED;
        document.histories.add(new HistoryRecord(document.id, CREATED_NOT_SEND, document.dateCreated));
        // The user's own account (saved in global mode) is the new document's bank account
        document.remarkIban = state.accountIban;
        document.remarkDepositor = state.accountDepositor;
        return document;
    }

    static void delete(CoreState state, DocumentRecord document) {
        state.documents.remove(document.id);
        for (PageRecord page : document.pages) {
            deleteFiles(page);
        }
        if (state.currentDocumentId == document.id) {
            // The document screens still up read it while they go
            state.deletedCurrentDocument = document;
        }
        if (state.documentInCreationId == document.id) {
            state.documentInCreationId = 0;
        }
    }

    static PageRecord findPage(CoreState state, int pageId) {
        for (DocumentRecord document : state.documents.values()) {
            for (PageRecord page : document.pages) {
                if (page.id == pageId) {
                    return page;
                }
            }
        }
        return null;
    }

    // Page files

    /**
     * Appends the image as a page: a JPEG of it and one of a thumbnail that fits the thumbnail
     * size (at most 512 pixels a side).
     */
    static PageRecord addImagePage(CoreState state, DocumentRecord document, Mat image) {
        OpenCvLoader.ensureLoaded();
        Mat bgr = image;
        if (image.channels() == 4) {
            bgr = new Mat();
            Imgproc.cvtColor(image, bgr, Imgproc.COLOR_BGRA2BGR);
        }
        int id = state.lastPageId.incrementAndGet();
        File directory = pageDirectory(state);
        String file = new File(directory, id + ".jpg").getPath();
        String thumbnail = new File(directory, id + "-thumbnail.jpg").getPath();
        Imgcodecs.imwrite(file, bgr);
        Imgcodecs.imwrite(thumbnail, thumbnail(state, bgr));
        PageRecord page = new PageRecord(id, document.id, PageRecord.TYPE_IMAGE, file, thumbnail);
        document.pages.add(page);
        return page;
    }

    static PageRecord addPdfPage(CoreState state, DocumentRecord document, byte[] pdf) {
        int id = state.lastPageId.incrementAndGet();
        File file = new File(pageDirectory(state), id + ".pdf");
        try {
            Files.write(file.toPath(), pdf);
        } catch (IOException e) {
            throw new IllegalStateException(file.getPath(), e);
        }
        PageRecord page = new PageRecord(id, document.id, PageRecord.TYPE_PDF, file.getPath(), null);
        document.pages.add(page);
        return page;
    }

    /**
     * Adds the import cache's files to the document, PDF files as PDF pages and the others as
     * images, and empties the cache. Adds nothing and answers false when the cache is empty or a
     * file is neither.
     */
    static boolean importFiles(CoreState state, DocumentRecord document) {
        OpenCvLoader.ensureLoaded();
        List<Mat> images = new ArrayList<>();
        for (byte[] file : state.importCache) {
            Mat image = isPdf(file) ? null : Imgcodecs.imdecode(new MatOfByte(file), Imgcodecs.IMREAD_COLOR);
            if (image != null && image.empty()) {
                return false;
            }
            images.add(image);
        }
        if (images.isEmpty()) {
            return false;
        }
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i) == null) {
                addPdfPage(state, document, state.importCache.get(i));
            } else {
                addImagePage(state, document, images.get(i));
            }
        }
        state.importCache.clear();
        return true;
    }

    /**
     * A decoded page file (BGR); empty for a missing file.
     */
    static Mat readImage(String file) {
        OpenCvLoader.ensureLoaded();
        return file == null ? new Mat() : Imgcodecs.imread(file);
    }

    static byte[] readBytes(String file) {
        try {
            return Files.readAllBytes(new File(file).toPath());
        } catch (IOException e) {
            throw new IllegalStateException(file, e);
        }
    }

    static void deleteFiles(PageRecord page) {
        new File(page.file).delete();
        if (page.thumbnail != null) {
            new File(page.thumbnail).delete();
        }
    }

    private static boolean isPdf(byte[] file) {
        return new String(file, 0, Math.min(file.length, 5), StandardCharsets.ISO_8859_1).equals("%PDF-");
    }

    private static Mat thumbnail(CoreState state, Mat image) {
        double width = state.thumbnailWidth > 0 ? Math.min(state.thumbnailWidth, MAX_THUMBNAIL_SIZE) : MAX_THUMBNAIL_SIZE;
        double height = state.thumbnailHeight > 0 ? Math.min(state.thumbnailHeight, MAX_THUMBNAIL_SIZE) : MAX_THUMBNAIL_SIZE;
        double scale = Math.min(1, Math.min(width / image.cols(), height / image.rows()));
        Mat thumbnail = new Mat();
        Imgproc.resize(image, thumbnail, new Size(Math.max(1, Math.round(image.cols() * scale)), Math.max(1, Math.round(image.rows() * scale))),
                0, 0, Imgproc.INTER_AREA);
        return thumbnail;
    }

    private static File pageDirectory(CoreState state) {
        File directory = new File(state.basePath + "/valvono-sdk/store/pages");
        directory.mkdirs();
        return directory;
    }
}

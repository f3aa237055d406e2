/*
 * Robolectric tests of the PDF viewer. Setup builds one document whose page 0 is a grey
 * photographed image and whose page 1 is an imported two-page PDF, then leaves creation mode. One
 * test opens the viewer from the launcher; the other starts it directly with intents carrying PDF
 * bytes, a page id, or both. awaitLoad polls each viewer until the PDF has loaded. The tests check
 * page counts and page aspect ratios, that back finishes the viewer, and that content which is not
 * a PDF leaves it empty but open.
 */
package de.valvono.ui.imagegallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;


import com.github.barteksc.pdfviewer.PDFView;
import com.shockwave.pdfium.util.SizeF;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;

import app.resources.ViewIds;
import de.valvono.domain.DSDocument;
import de.valvono.domain.DSPage;
import de.valvono.internal.services.DSManagerIntern;
import de.valvono.provider.document.DocumentProvider;
import de.valvono.services.DSUserService;
import de.valvono.ui.DocumentJobs;
import nativecore.OpenCvLoader;
import nativecore.ScanSession;

/** Job 23: a tapped PDF page of the document details opens in the PDF viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PdfViewerActivityTest {

    private static final String USER = "12-34567890-1";
    private static final String PASSWORD = "Secret#123";
    /** An A4 page and an A4 page turned sideways. */
    private static final String LETTER = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >> endobj\n"
            + "4 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 842 595] >> endobj\n"
            + "trailer << /Root 1 0 R >>\n%%EOF\n";

    private final Application app = RuntimeEnvironment.getApplication();
    private DocumentProvider documents;
    private DSPage[] pages;

    /**
     * A document of a photographed page and an imported two-page PDF.
     */
    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        DSUserService.registerUser(USER, PASSWORD, PASSWORD, USER, "en");
        ShadowLooper.idleMainLooper();
        OpenCvLoader.ensureLoaded();
        documents = DocumentJobs.documentStore();
        DSDocument document = documents.createDocument();
        documents.setCurrentDocumentId(document.getId());
        // The image page is created first so that it is page 0, ahead of the imported PDF.
        ScanSession.setCurrentImage(new Mat(800, 600, CvType.CV_8UC4, new Scalar(90, 90, 90, 255)));
        documents.createPage();
        ShadowLooper.idleMainLooper();
        // The PDF goes through the import cache, and addFilesToSelectedDocumentForFileImport adds
        // it to the current document as the next page.
        DSManagerIntern.addNewFileToImportCache("letter.pdf", LETTER.getBytes(StandardCharsets.ISO_8859_1));
        documents.addFilesToSelectedDocumentForFileImport();
        ShadowLooper.idleMainLooper();
        documents.cancelCurrentDocumentCreation();
        // pages[0] is the image and pages[1] is the PDF, as the second test relies on.
        pages = documents.pageListForDocumentWithId(document.getId());
    }

    @Test
    public void aTappedPdfPageShowsItsPagesUntilBack() throws Exception {
        // Index 1 is the imported PDF page.
        PdfViewerActivity viewer = (PdfViewerActivity) DocumentJobs.openPageFromLauncher(1);

        PDFView pdfView = viewer.findViewById(ViewIds.pdfView);
        awaitLoad(pdfView);
        assertEquals(2, pdfView.getPageCount());
        SizeF upright = pdfView.getPageSize(0);
        SizeF sideways = pdfView.getPageSize(1);
        // The ratios are 595/842, about 0.707, and 842/595, about 1.415, each within 0.01;
        // checking both shows that each page kept its own orientation.
        assertEquals(595f / 842f, upright.getWidth() / upright.getHeight(), 0.01f);
        assertEquals(842f / 595f, sideways.getWidth() / sideways.getHeight(), 0.01f);

        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void givenBytesComeFirstAndAnythingButAPdfLeavesTheViewerEmpty() throws Exception {
        // This one-page PDF puts its 612 by 792 MediaBox on the Pages node, from which its page
        // inherits it.
        String onePage = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 /MediaBox [0 0 612 792] >> endobj\n"
                + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n";
        // The intent names the stored two-page PDF but also passes this one-page content, so a
        // count of 1 shows the given bytes win.
        PDFView pdfView = open(new Intent(app, PdfViewerActivity.class)
                .putExtra("INTENT_EXTRA_PDF_FILE_CONTENT", onePage.getBytes(StandardCharsets.ISO_8859_1))
                .putExtra("INTENT_EXTRA_PDF_DOCUMENT_PAGE", pages[1].getId()));
        awaitLoad(pdfView);
        assertEquals(1, pdfView.getPageCount());

        // An image page has no PDF content, so nothing is loaded
        pdfView = open(new Intent(app, PdfViewerActivity.class).putExtra("INTENT_EXTRA_PDF_DOCUMENT_PAGE", pages[0].getId()));
        awaitLoad(pdfView);
        assertEquals(0, pdfView.getPageCount());

        // A photo given as the PDF is refused by the renderer
        MatOfByte jpeg = new MatOfByte();
        // An 80 by 60 colour image is encoded as JPEG bytes that are not a PDF.
        Imgcodecs.imencode(".jpg", new Mat(80, 60, CvType.CV_8UC3, new Scalar(1, 2, 3)), jpeg);
        pdfView = open(new Intent(app, PdfViewerActivity.class).putExtra("INTENT_EXTRA_PDF_FILE_CONTENT", jpeg.toArray()));
        awaitLoad(pdfView);
        assertEquals(0, pdfView.getPageCount());
        // The renderer's refusal must leave the viewer open, not finish it.
        assertFalse(((Activity) pdfView.getContext()).isFinishing());
    }

    private static PDFView open(Intent intent) {
        // setup drives the activity through its create, start and resume steps, so its PDFView
        // exists before it is returned.
        return Robolectric.buildActivity(PdfViewerActivity.class, intent).setup().get().findViewById(ViewIds.pdfView);
    }

    /**
     * The viewer opens the PDF off the main thread once it is laid out; waits up to two seconds.
     */
    public static void awaitLoad(PDFView pdfView) throws InterruptedException {
        // Returns as soon as any page has loaded; for a viewer that is expected to stay empty, it
        // always waits the full two seconds.
        for (int i = 0; i < 20 && pdfView.getPageCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
    }
}

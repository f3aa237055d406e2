/*
 * Checks that tapping a PDF message in the inbox opens PdfViewerFragment and loads the PDF's
 * pages. The @Before registers and logs in a user through DSUserService and stores one PDF message
 * in Backend. It then starts StartActivity from the launcher intent, builds MainActivity from the
 * intent StartActivity started, and opens the inbox from the side menu. Each test taps the first
 * row and waits with awaitLoad for the PDFView's asynchronous load before reading its page count.
 * The class runs with Robolectric's native graphics mode and a fixed 360 by 640 dp xhdpi screen.
 */
package de.evmetor.smartcapture.ui;

import static de.evmetor.smartcapture.ui.AccountScreens.menu;
import static de.valvono.ui.imagegallery.ui.PdfViewerActivityTest.awaitLoad;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.PDFView;
import com.ibm.de.ish.app.barmenia.prod.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;

import app.resources.ViewIds;
import backend.Backend;
import de.valvono.services.DSUserService;

/** Job 23: a PDF message of the inbox opens in the PDF viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PdfViewerFragmentTest {

    private static final String USER = "12-34567890-1";
    private static final String PASSWORD = "Secret#123";
    /**
     * A minimal PDF whose page tree names two page objects (Kids 3 and 4, Count 2), which is why
     * the online test expects two pages. It is encoded as ISO-8859-1, so each character becomes
     * exactly one byte.
     */
    private static final String STATEMENT = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 /MediaBox [0 0 595 842] >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n4 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
            + "trailer << /Root 1 0 R >>\n%%EOF\n";

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private RecyclerView inbox;

    /**
     * The logged-in user opens the inbox from the side menu; it holds one PDF message.
     */
    @Before
    public void openTheInbox() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        DSUserService.registerUser(USER, PASSWORD, PASSWORD, USER, "en");
        // Runs the work that registration posted to the main looper before the message is stored
        // and any activity starts.
        ShadowLooper.idleMainLooper();
        Backend.get().addPdfMessage(USER, 0, "invoice", "Your statement", "Statement for March", STATEMENT.getBytes(StandardCharsets.ISO_8859_1));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(StartActivity.class, launch).setup();
        ShadowLooper.idleMainLooper();
        // MainActivity is built from the intent that StartActivity just started, so it receives
        // the same extras a real launch would pass.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        menu(main, app.getString(R.string.title_inbox));
        // The list is kept for the tests. Row 0 is the inbox's only message, the PDF statement.
        inbox = main.findViewById(ViewIds.list);
    }

    @Test
    public void aTappedPdfMessageShowsItsPages() throws InterruptedException {
        inbox.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();

        // The viewer replaces the inbox in the content frame. The toolbar title is taken from the
        // message subject, not from its text.
        Fragment shown = main.getSupportFragmentManager().findFragmentById(ViewIds.content_frame);
        assertTrue(String.valueOf(shown), shown instanceof PdfViewerFragment);
        assertEquals("Your statement", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        PDFView pdfView = shown.getView().findViewById(ViewIds.pdfView);
        // awaitLoad blocks until the PDFView finishes loading, because getPageCount is only
        // meaningful once the document has loaded.
        awaitLoad(pdfView);
        assertEquals(2, pdfView.getPageCount());
    }

    @Test
    public void offlineThePdfIsNotFetchedAndTheViewerStaysEmpty() throws InterruptedException {
        // Going offline before the tap means the PDF cannot be fetched. The viewer fragment still
        // opens, but the loaded view reports zero pages.
        Backend.get().setOnline(false);
        inbox.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();

        Fragment shown = main.getSupportFragmentManager().findFragmentById(ViewIds.content_frame);
        assertTrue(String.valueOf(shown), shown instanceof PdfViewerFragment);
        PDFView pdfView = shown.getView().findViewById(ViewIds.pdfView);
        awaitLoad(pdfView);
        assertEquals(0, pdfView.getPageCount());
    }
}

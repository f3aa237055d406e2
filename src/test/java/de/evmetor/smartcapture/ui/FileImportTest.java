/*
 * Tests files shared into the app under Robolectric. Each test writes a file to the cache
 * directory and opens StartActivity with an ACTION_VIEW or ACTION_SEND intent for it through the
 * AppProcess rule. It then opens MainActivity with the intent the start activity recorded. The
 * main activity's "Import files" alert leads to the import overview, from which a new document or
 * an existing one gets the file; the document provider and the core's import cache show the
 * result.
 */
package de.evmetor.smartcapture.ui;

import static de.evmetor.smartcapture.ui.AccountScreens.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import backend.Backend;
import de.valvono.domain.DSDocument;
import de.valvono.domain.DSPage;
import de.valvono.internal.services.DSManagerIntern;
import de.valvono.provider.document.DocumentProvider;
import de.valvono.provider.document.DocumentProviderBuilder;
import de.valvono.sdk.R;
import de.valvono.services.DSUserService;
import de.valvono.ui.DocumentJobs;
import de.valvono.ui.ImportExistingDocumentFragment;
import de.valvono.ui.ImportOverviewFragment;

/** Files shared into the app: the start activity takes them, the main activity offers their import. */
@RunWith(RobolectricTestRunner.class)
public class FileImportTest {

    private static final String USER = "12-34567890-1";
    private static final String PASSWORD = "Secret#123";

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Before each test the rule clears the navigator's cached screens and drains old start
     * intents. Afterwards it destroys the opened activities and unregisters their documents lists
     * as upload listeners.
     */
    @Rule
    public final AppProcess process = new AppProcess();

    @Before
    public void setUp() {
        // Every test logs in as this user, so the backend must know it before the first activity
        // opens.
        Backend.get().addUser(USER, PASSWORD);
    }

    @Test
    public void aSharedImageBecomesANewDocumentAfterTheLogin() throws Exception {
        // Without a login the start activity answers the shared file with a "Login required"
        // alert, whose neutral button shows the login screen.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(jpegFile()), "image/jpeg");
        StartActivity start = process.open(StartActivity.class, view);
        assertEquals("Login required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen(start) instanceof LoginFragment2);

        // The login screen hears the core's answer and opens the main activity
        DSUserService.login(USER, PASSWORD, false, "en", true);
        ShadowLooper.idleMainLooper();
        // Robolectric only records started activities, so the test pops the intent the login
        // recorded and opens MainActivity with it. The offer that importFiles then finds shows the
        // shared file outlived the login.
        MainActivity main = process.open(MainActivity.class, shadowOf(application).getNextStartedActivity());
        importFiles(main);
        // Nothing to add them to yet
        assertEquals(View.GONE, main.findViewById(R.id.import_with_existing_doc_btn).getVisibility());

        // The import runs in the background, so waitFor polls for the crop screen. Then the
        // provider must hold exactly one document with one image page, and the import cache must
        // be empty.
        main.findViewById(R.id.import_with_new_doc_btn).performClick();
        waitFor(main, CropScreen.class);
        DocumentProvider documents = new DocumentProviderBuilder().build();
        assertEquals(1, documents.documentList().length);
        DSPage[] pages = documents.pageListForDocumentWithId(documents.documentList()[0].getId());
        assertEquals(1, pages.length);
        assertEquals(DSPage.PageType.PAGE_TYPE_IMAGE, pages[0].getPageType());
        assertTrue(DSManagerIntern.isImportCacheEmpty());
    }

    @Test
    public void aPdfSharedWhileLoggedInIsAddedToAnExistingDocument() throws Exception {
        DSUserService.login(USER, PASSWORD, false, "en", true);
        ShadowLooper.idleMainLooper();
        // An existing document makes the existing-document button visible. Afterwards it must hold
        // 2 pages with the PDF at index 1, after its own page.
        DSDocument existing = DocumentJobs.newDocument(1);

        // ACTION_SEND carries the file in EXTRA_STREAM rather than in the data. While logged in,
        // the start activity starts MainActivity directly, as the class name check shows.
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdfFile()));
        process.open(StartActivity.class, send);
        Intent opened = shadowOf(application).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        MainActivity main = process.open(MainActivity.class, opened);
        importFiles(main);

        main.findViewById(R.id.import_with_existing_doc_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen(main) instanceof ImportExistingDocumentFragment);
        RecyclerView list = main.findViewById(R.id.documents_recycler_view);
        list.getChildAt(0).performClick();
        waitFor(main, CropScreen.class);
        DSPage[] pages = new DocumentProviderBuilder().build().pageListForDocumentWithId(existing.getId());
        assertEquals(2, pages.length);
        assertEquals(DSPage.PageType.PAGE_TYPE_PDF, pages[1].getPageType());
    }

    @Test
    public void aFileThatCannotBeReadIsNotOfferedAndCancelDropsTheFiles() throws Exception {
        DSUserService.login(USER, PASSWORD, false, "en", true);
        ShadowLooper.idleMainLooper();
        // This file is never written, so reading it fails. Nothing enters the import cache, and
        // the main activity shows no alert at all.
        Intent missing = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(application.getCacheDir(), "gone.jpg")), "image/jpeg");
        process.open(StartActivity.class, missing);
        assertTrue(DSManagerIntern.isImportCacheEmpty());
        MainActivity main = process.open(MainActivity.class, shadowOf(application).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A readable file opens a second main activity. Its offer is declined with the negative
        // button, which empties the cache and keeps the import overview closed.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(jpegFile()), "image/jpeg");
        process.open(StartActivity.class, view);
        main = process.open(MainActivity.class, shadowOf(application).getNextStartedActivity());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Import files", shadowOf(offer).getTitle().toString());
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(DSManagerIntern.isImportCacheEmpty());
        assertFalse(screen(main) instanceof ImportOverviewFragment);
    }

    /**
     * Answers the main activity's offer with OK.
     */
    private static void importFiles(MainActivity main) {
        // The neutral button accepts the offer, and one looper pass lets the import overview
        // replace the content frame.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Import files", shadowOf(offer).getTitle().toString());
        offer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen(main) instanceof ImportOverviewFragment);
    }

    /**
     * The files are added in the background; the document's pages show when they are.
     */
    private static void waitFor(MainActivity main, Class<? extends Fragment> expected) throws InterruptedException {
        // The background work needs real time, so each round sleeps 20 ms and then runs what it
        // posted to the main looper; 100 rounds allow about 2 seconds. On failure the message
        // names the fragment shown.
        for (int i = 0; i < 100 && !expected.isInstance(screen(main)); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(String.valueOf(screen(main)), expected.isInstance(screen(main)));
    }

    private File jpegFile() throws IOException {
        // A 300 by 400 bitmap of one colour, saved as JPEG at quality 90, gives a decodable image
        // without a fixture. Each call overwrites the same path.
        File file = new File(application.getCacheDir(), "shared.jpg");
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff808080);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private File pdfFile() throws IOException {
        // Only a PDF header and end marker, as ISO-8859-1 bytes; the tests check the page type,
        // not the content.
        File file = new File(application.getCacheDir(), "letter.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        return file;
    }
}

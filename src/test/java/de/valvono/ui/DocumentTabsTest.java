/*
 * Checks the status and messages tabs of a sent document's details on a logged-in main activity,
 * using DocumentJobs and the local Backend. Each test makes a one-page document and sends it with
 * the backend upload type. It then reshows the activity so the list picks up the server state, and
 * opens the document's card. The backend's per-user upload block, its advance call and its
 * messages set what the tabs must show. Row helpers scroll each ListView row into view before
 * reading it, because the list only holds children for the rows on screen.
 */
package de.valvono.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.resources.ViewIds;
import backend.Backend;
import de.evmetor.smartcapture.ui.MainActivity;
import de.evmetor.smartcapture.ui.TermsOfUseWebFragment;
import de.valvono.domain.DSDocument;
import de.valvono.provider.document.server.DocumentServerProvider;
import de.valvono.provider.document.server.DocumentServerProviderBuilder;
import de.valvono.services.DSUserService;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The status and messages tabs of a sent document's details. */
@RunWith(RobolectricTestRunner.class)
public class DocumentTabsTest {

    @After
    public void tearDown() {
        // Destroys the activity after each test so its screens stop listening before the next test
        // logs in; close does nothing when no activity was built.
        DocumentJobs.close();
    }

    @Test
    public void theStatusTabListsTheStepsAndAnErrorMarksItsTitle() {
        MainActivity activity = DocumentJobs.logIn();
        DSDocument document = DocumentJobs.newDocument(1);
        // Blocking before the first send makes the server refuse it, which gives the document the
        // error that the status tab title must mark.
        Backend.get().setUploadBlocked(DocumentJobs.USER, true);
        upload(document);
        // Pausing and resuming lets the list reload document states that changed outside it.
        DocumentJobs.reshow();

        DocumentJobs.card(activity, document).performClick();
        DocumentJobs.idle();
        // Index 1 is the status tab, the same page that setCurrentItem(1) shows further down.
        CharSequence title = tab(activity, 1).getText();
        assertTrue(title.toString().startsWith("STATUS"));
        // The error mark is a single ImageSpan inside the title text, so the title must be Spanned
        // here.
        assertEquals(1, ((Spanned) title).getSpans(0, title.length(), ImageSpan.class).length);

        // Back to the list first, so the card is bound again after the second, unblocked send.
        activity.onBackPressed();
        DocumentJobs.idle();
        Backend.get().setUploadBlocked(DocumentJobs.USER, false);
        upload(document);
        // The server moves the document on, and the fetch pulls the new statuses into the list
        // fragment without a pull to refresh.
        Backend.get().advance(document.getId());
        ((DocumentsFragment) DocumentJobs.shown(activity)).serverProvider.doFetchDocumentsStatusList();
        DocumentJobs.idle();

        DocumentJobs.card(activity, document).performClick();
        DocumentJobs.idle();
        // With the error resolved, the title is plain text again and carries no span.
        assertFalse(tab(activity, 1).getText() instanceof Spanned);
        ((ViewPager) activity.findViewById(ViewIds.document_pager)).setCurrentItem(1);
        DocumentJobs.idle();
        // getDateCreated is in seconds and Date takes milliseconds, hence the factor 1000; the
        // format is a medium date with a short time.
        String created = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(document.getDateCreated() * 1000L));
        assertEquals("Created on " + created, ((TextView) activity.findViewById(ViewIds.document_status_creation_date)).getText().toString());
        assertEquals(Arrays.asList("Created", "Upload blocked", "Sent", "Received", "In progress", "Done"), rows(activity, ViewIds.status_text_label));
        List<String> dates = rows(activity, ViewIds.status_date_label);
        // Index 3 is the received step, which has happened and so has a date; the two later steps
        // have not happened and show "-".
        assertTrue(dates.get(3).matches("\\d\\d\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d"));
        assertEquals(Arrays.asList("-", "-"), dates.subList(4, 6));
        // The error was resolved by the later sending
        ListView list = activity.findViewById(ViewIds.document_status_vertical_list_view);
        // Row 1, the blocked step, is drawn at half opacity because a later send resolved it.
        assertEquals(0.5f, row(list, 1).findViewById(ViewIds.status_text_label).getAlpha(), 0f);
    }

    @Test
    public void theMessagesTabListsTheDocumentsMessagesAndOpensOne() {
        MainActivity activity = DocumentJobs.logIn();
        DSDocument document = DocumentJobs.newDocument(1);
        upload(document);
        // The returned ident finds this message again once it has been opened.
        int ident = Backend.get().addMessage(DocumentJobs.USER, document.getId(), "invoice", "Your invoice", "We received it", "<p>Invoice 17</p>");
        // Document id 0 ties this message to no document, so the document's messages tab must
        // leave it out.
        Backend.get().addMessage(DocumentJobs.USER, 0, "app_update", "New version", "Please update", "<p>Update</p>");
        DocumentJobs.reshow();

        DocumentJobs.card(activity, document).performClick();
        DocumentJobs.idle();
        assertEquals("MESSAGES", tab(activity, 2).getText().toString());
        ((ViewPager) activity.findViewById(ViewIds.document_pager)).setCurrentItem(2);
        DocumentJobs.idle();
        RecyclerView messages = activity.findViewById(ViewIds.list);
        // Only the invoice message belongs to the document.
        assertEquals(1, messages.getAdapter().getItemCount());
        View entry = messages.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Your invoice", ((TextView) entry.findViewById(ViewIds.subject)).getText().toString());

        entry.performClick();
        DocumentJobs.idle();
        // Opening the message marks it read on the server as well as showing it.
        assertTrue(message(ident).read);
        assertTrue(DocumentJobs.shown(activity) instanceof TermsOfUseWebFragment);
        WebView page = DocumentJobs.shown(activity).getView().findViewById(de.valvono.R.id.website_webview);
        // The message HTML reaches the web fragment wrapped in a body element.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<body><p>Invoice 17</p></body>"));
    }

    private static void upload(DSDocument document) {
        // Sends as the app does with the backend upload type, then runs the looper so the result
        // arrives before the test goes on.
        new DocumentServerProviderBuilder().build().doUploadDocumentWithUploadType(document, DocumentServerProvider.UploadType.DOCUMENT_SERVER_PROVIDER_UPLOAD_TYPE_BACKEND);
        DocumentJobs.idle();
    }

    private static Backend.Message message(int ident) {
        // Looks through the logged-in user's server inbox for the ident and returns null when none
        // matches.
        for (Backend.Message message : Backend.get().inbox(DSUserService.exportData())) {
            if (message.ident == ident) {
                return message;
            }
        }
        return null;
    }

    private static TabLayout.Tab tab(MainActivity activity, int index) {
        return ((TabLayout) activity.findViewById(ViewIds.document_tabs)).getTabAt(index);
    }

    /**
     * The status rows' texts, each scrolled into view.
     */
    private static List<String> rows(MainActivity activity, int id) {
        ListView list = activity.findViewById(ViewIds.document_status_vertical_list_view);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static View row(ListView list, int position) {
        // setSelection scrolls the row into view. After idling, the child index is the position
        // minus the first visible position, because children exist only for rows on screen:
        // position 5 with row 2 first on screen is child 3.
        list.setSelection(position);
        DocumentJobs.idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}

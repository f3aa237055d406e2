/*
 * Checks the main activity's documents list end to end: its cards, pull to refresh, opening,
 * sending and deleting a document, the add tile and the start tutorial. Each test logs in through
 * DocumentJobs, makes documents and reshows the activity so the list reloads. It then works the
 * cards, the add tile, the alerts or the tutorial's web pages. Results are read back from the
 * document store, the local Backend, notifications or the views. Entries in
 * CoreState.CONFIG_OVERRIDES and the tutorial settings are set before logIn builds the activity.
 * tearDown closes the activity after every test.
 */
package de.valvono.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.ibm.de.ish.app.barmenia.prod.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.resources.ViewIds;
import backend.Backend;
import de.evmetor.smartcapture.ui.MainActivity;
import de.evmetor.smartcapture.ui.ToggleSettingFragment;
import de.evmetor.smartcapture.ui.UiControllerScreen;
import de.valvono.DSConfigurationUtils;
import de.valvono.domain.DSDocument;
import de.valvono.internal.services.DSManagerIntern;
import de.valvono.provider.document.DocumentProviderBuilder;
import de.valvono.provider.document.server.DocumentServerProvider;
import de.valvono.provider.document.server.DocumentServerProviderBuilder;
import de.valvono.utils.TutorialSettings;
import nativecore.CoreState;

/** The documents list: its cards, pull to refresh, opening, sending and deleting a document, the add tile and the start tutorial. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsFragmentTest {

    @After
    public void tearDown() {
        // Closes the main activity so no listener of this test's screens outlives it.
        DocumentJobs.close();
    }

    @Test
    public void theCardsShowStatusProgressAndNewsAndAnEditableDocumentOpens() throws Exception {
        MainActivity activity = DocumentJobs.logIn();
        DSDocument draft = DocumentJobs.newDocument(3);
        DSDocument sent = DocumentJobs.newDocument(2);
        // Only the second document is sent, and the server then advances it; the first stays a
        // local draft.
        new DocumentServerProviderBuilder().build().doUploadDocumentWithUploadType(sent, DocumentServerProvider.UploadType.DOCUMENT_SERVER_PROVIDER_UPLOAD_TYPE_BACKEND);
        DocumentJobs.idle();
        Backend.get().advance(sent.getId());
        DocumentJobs.reshow();

        // Pulled down, the list asks the server for the statuses
        SwipeRefreshLayout swipe = activity.findViewById(ViewIds.swipe_refresh);
        // With no real swipe gesture, the test turns refreshing on itself and calls the fragment's
        // listener; that listener must turn refreshing off once the statuses have arrived.
        swipe.setRefreshing(true);
        refreshListener(swipe).onRefresh();
        DocumentJobs.idle();
        assertFalse(swipe.isRefreshing());

        View sentCard = DocumentJobs.card(activity, sent);
        // The counter shows the document's page count.
        assertEquals("2", text(sentCard, ViewIds.document_page_counter_color));
        assertEquals("Received", text(sentCard, ViewIds.document_status_label));
        // The received status fills three steps of the card's progress bar, while the draft's
        // created status below fills one.
        assertEquals(3, filledSteps(sentCard.findViewById(ViewIds.divided_progress_bar)));
        assertEquals(View.VISIBLE, sentCard.findViewById(ViewIds.document_badge_label).getVisibility());
        // The badge is visible and shows the document's unread message count.
        assertEquals(String.valueOf(sent.getUnreadCount()), text(sentCard, ViewIds.document_badge_label));
        // A document already sent cannot be sent again from its card.
        assertFalse(sentCard.findViewById(ViewIds.document_button_send).isEnabled());
        View draftCard = DocumentJobs.card(activity, draft);
        assertEquals("3", text(draftCard, ViewIds.document_page_counter_color));
        assertEquals("Created", text(draftCard, ViewIds.document_status_label));
        assertEquals(1, filledSteps(draftCard.findViewById(ViewIds.divided_progress_bar)));

        draftCard.performClick();
        DocumentJobs.idle();
        assertTrue(DocumentJobs.shown(activity) instanceof DocumentPagerFragment);
        // Opening a card also makes the draft the session's current document, not just the shown
        // screen.
        assertEquals(draft.getId(), new DocumentProviderBuilder().setUseDocumentIdFromSession(true).build().currentDocument().getId());
        RecyclerView pages = activity.findViewById(ViewIds.document_infos_recycler);
        // The three pages and the add-page card
        assertEquals(4, pages.getAdapter().getItemCount());
    }

    @Test
    public void aDocumentIsDeletedOnlyOnceConfirmed() {
        MainActivity activity = DocumentJobs.logIn();
        DSDocument first = DocumentJobs.newDocument(1);
        DSDocument second = DocumentJobs.newDocument(2);
        DocumentJobs.reshow();

        DocumentJobs.card(activity, second).findViewById(ViewIds.document_button_delete).performClick();
        DocumentJobs.idle();
        assertEquals("Delete document", DocumentJobs.alertTitle());
        // Cancelling leaves both documents in the store.
        DocumentJobs.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, new DocumentProviderBuilder().build().documentList().length);

        DocumentJobs.card(activity, second).findViewById(ViewIds.document_button_delete).performClick();
        DocumentJobs.idle();
        // Confirming deletes only the document whose card was tapped.
        DocumentJobs.press(DialogInterface.BUTTON_POSITIVE);
        DSDocument[] left = new DocumentProviderBuilder().build().documentList();
        assertEquals(1, left.length);
        assertEquals(first.getId(), left[0].getId());
        RecyclerView list = activity.findViewById(ViewIds.documents_recycler_view);
        // The adapter also counts the add tile, so one document left gives two items.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aDocumentOpenedAndLeftWithBackIsDeletedFromItsCardAndTheAppCloses() {
        MainActivity activity = DocumentJobs.logIn();
        DSDocument document = DocumentJobs.newDocument(1);
        DocumentJobs.reshow();
        DocumentJobs.card(activity, document).performClick();
        DocumentJobs.idle();
        assertTrue(DocumentJobs.shown(activity) instanceof DocumentPagerFragment);
        // Back from the details returns to the list, with the details screen still held below it.
        activity.onBackPressed();
        DocumentJobs.idle();

        DocumentJobs.card(activity, document).findViewById(ViewIds.document_button_delete).performClick();
        DocumentJobs.idle();
        DocumentJobs.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, new DocumentProviderBuilder().build().documentList().length);
        // With the list shown and no document left, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The details left below the list must not outlive their document
        DocumentJobs.close();
    }

    @Test
    public void backAtTheTopOfTheListShownAgainPullToRefreshWorks() {
        MainActivity activity = DocumentJobs.logIn();
        for (int i = 0; i < 3; i++) {
            DocumentJobs.newDocument(1);
        }
        DocumentJobs.reshow();
        RecyclerView list = activity.findViewById(ViewIds.documents_recycler_view);
        // The list is scrolled down before a document is opened, so it is no longer at its top.
        list.scrollBy(0, 100);
        DocumentJobs.idle();
        list.getChildAt(0).performClick();
        DocumentJobs.idle();
        activity.onBackPressed();
        DocumentJobs.idle();

        // The list view is looked up again after back, then scrolled down and back to the top, and
        // pull to refresh must work there again.
        list = activity.findViewById(ViewIds.documents_recycler_view);
        list.scrollBy(0, 50);
        list.scrollBy(0, -50);
        DocumentJobs.idle();
        assertTrue(activity.findViewById(ViewIds.swipe_refresh).isEnabled());
    }

    @Test
    public void theAddTileCreatesADocumentForItsContractOrItsCamera() {
        MainActivity activity = DocumentJobs.logIn();
        // A tap on the add tile creates a document at once and shows the contract selection
        // screen.
        DocumentJobs.addTile(activity).performClick();
        DocumentJobs.idle();
        assertTrue(DocumentJobs.shown(activity) instanceof UiControllerScreen);
        assertEquals(1, new DocumentProviderBuilder().build().documentList().length);

        // Leaving the contracts drops the empty document
        activity.onBackPressed();
        DocumentJobs.idle();
        // Back goes on to the toggle setting screen, and the empty document is removed from the
        // store.
        assertTrue(DocumentJobs.shown(activity) instanceof ToggleSettingFragment);
        assertEquals(0, new DocumentProviderBuilder().build().documentList().length);

        // Without contract selection the camera comes next
        CoreState.CONFIG_OVERRIDES.put("isContractSelectionEnabled", false);
        DocumentJobs.addTile(activity).performClick();
        DocumentJobs.idle();
        // With contract selection switched off, the add tile leads straight to the live scan.
        assertTrue(DocumentJobs.shown(activity) instanceof LiveScanFragment);
    }

    @Test
    public void aConfirmedSendShowsItsProgressAndANotificationInTheBackground() {
        CoreState.CONFIG_OVERRIDES.put("isContractSelectionEnabled", false);
        // A zero delay lets the upload notification appear as soon as the app reports the
        // background.
        CoreState.CONFIG_OVERRIDES.put("uploadInProgressNotificationDelayInSeconds", 0);
        MainActivity activity = DocumentJobs.logIn();
        DSDocument document = DocumentJobs.newDocument(3);
        DocumentJobs.reshow();
        // Back on the list once more: its cards are new ones
        DocumentJobs.reshow();

        View card = DocumentJobs.card(activity, document);
        card.findViewById(ViewIds.document_button_send).performClick();
        DocumentJobs.idle();
        assertEquals("Send document", DocumentJobs.alertTitle());
        // Cancelling the send alert leaves the document in the created status.
        DocumentJobs.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Created", text(DocumentJobs.card(activity, document), ViewIds.document_status_label));

        card = DocumentJobs.card(activity, document);
        card.findViewById(ViewIds.document_button_send).performClick();
        DocumentJobs.idle();
        // Unlike press, this click runs no looper, so the upload can then be run one task at a
        // time.
        DocumentJobs.alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The upload goes on a step at a time; the card shows its progress
        View uploadBar = card.findViewById(ViewIds.upload_progress_bar);
        // At most 20 tasks run, stopping as soon as the progress bar shows, so the upload is still
        // unfinished; the server has not yet received the document.
        for (int task = 0; task < 20 && uploadBar.getVisibility() != View.VISIBLE; task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(View.VISIBLE, uploadBar.getVisibility());
        assertNull(Backend.get().receivedDocument(document.getId()));

        // Left while it runs, the app tells of it in a notification; the manager reports the
        // background as it does once the last activity stopped (its count holds earlier tests' ones)
        DSManagerIntern.applicationDidEnterBackground();
        DocumentJobs.idle();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted for the running upload.
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Upload in progress", shadowOf(notification).getContentTitle().toString());
        assertEquals("Your documents are being sent.", shadowOf(notification).getContentText().toString());
        // A tap on it brings back the main activity
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The upload starts no service.
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());

        // The reshow lets the rest of the upload run; the server then holds all three pages, and
        // the card shows the sent status with its send button disabled.
        DocumentJobs.reshow();
        card = DocumentJobs.card(activity, document);
        assertEquals("Sent", text(card, ViewIds.document_status_label));
        assertEquals(View.VISIBLE, card.findViewById(ViewIds.divided_progress_bar).getVisibility());
        assertFalse(card.findViewById(ViewIds.document_button_send).isEnabled());
        assertEquals(3, Backend.get().receivedDocument(document.getId()).pages.size());
    }

    @Test
    public void aBlockedUploadIsReportedInAnAlert() {
        CoreState.CONFIG_OVERRIDES.put("isContractSelectionEnabled", false);
        MainActivity activity = DocumentJobs.logIn();
        DSDocument document = DocumentJobs.newDocument(1);
        // The server refuses uploads for this user, so the confirmed send must fail.
        Backend.get().setUploadBlocked(DocumentJobs.USER, true);
        DocumentJobs.reshow();

        DocumentJobs.card(activity, document).findViewById(ViewIds.document_button_send).performClick();
        DocumentJobs.idle();
        DocumentJobs.press(DialogInterface.BUTTON_POSITIVE);
        // The refusal is reported in its own alert, the card shows the blocked status, and send
        // stays enabled so the user can try again.
        assertEquals("Upload not possible", DocumentJobs.alertTitle());
        assertEquals("Upload blocked", text(DocumentJobs.card(activity, document), ViewIds.document_status_label));
        assertTrue(DocumentJobs.card(activity, document).findViewById(ViewIds.document_button_send).isEnabled());
    }

    @Test
    public void theStartTutorialPagesOnAndIsHiddenForGood() {
        CoreState.CONFIG_OVERRIDES.put("isStartTutorialEnabled", true);
        // As the settings screen switches it on
        TutorialSettings.startTutorialToggle.setValue(true);
        // Waits until the background copy has put the tutorial pages under the html path, before
        // logIn builds the list that shows them.
        DocumentJobs.awaitHtmlCopy();
        MainActivity activity = DocumentJobs.logIn();

        View tutorial = activity.findViewById(ViewIds.tutorial_holder);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        // The help image is hidden while the tutorial shows.
        assertEquals(View.GONE, activity.findViewById(R.id.help_image_view).getVisibility());
        ViewPager pager = activity.findViewById(ViewIds.web_view_pager);
        // The tutorial has two pages, with the page indicator shown.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.page_indicator_container).getVisibility());
        // The first page's WebView is the first child of the pager's first child view.
        WebView page = (WebView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("sc://tutorial-nextpage"));

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "sc://tutorial-nextpage");
        assertEquals(1, pager.getCurrentItem());
        // hideforever=1 hides the tutorial, shows the help image and turns the tutorial setting
        // off.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "sc://tutorial-start-hide?hideforever=1");
        DocumentJobs.idle();
        assertEquals(View.GONE, tutorial.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.help_image_view).getVisibility());
        assertFalse(TutorialSettings.startTutorialToggle.getValue());
    }

    @Test
    public void theTutorialStaysHiddenWhileItsIntervalRuns() {
        CoreState.CONFIG_OVERRIDES.put("isStartTutorialEnabled", true);
        TutorialSettings.startTutorialToggle.setValue(true);
        // A timestamp of now means the tutorial interval is still running, so the tutorial stays
        // hidden and the documents list shows.
        TutorialSettings.startTutorialTimestamp.markNow();
        DocumentJobs.awaitHtmlCopy();
        MainActivity activity = DocumentJobs.logIn();
        assertEquals(View.GONE, activity.findViewById(ViewIds.tutorial_holder).getVisibility());
        assertNotNull(activity.findViewById(ViewIds.documents_recycler_view));
    }

    private static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout swipe) throws Exception {
        // Reads the listener the fragment set from the layout's private mListener field by
        // reflection.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) listener.get(swipe);
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * The progress bar's steps are every second child, the dividers between them.
     */
    private static int filledSteps(ViewGroup progressBar) {
        int filled = 0;
        // The index moves by 2 so that only steps are checked: with children step, divider, step,
        // divider, step, i is 0, 2 and 4. A step counts as filled when its ColorDrawable
        // background has the configured step color.
        for (int i = 0; i < progressBar.getChildCount(); i += 2) {
            if (((ColorDrawable) progressBar.getChildAt(i).getBackground()).getColor() == DSConfigurationUtils.progressBarStepColor()) {
                filled++;
            }
        }
        return filled;
    }
}

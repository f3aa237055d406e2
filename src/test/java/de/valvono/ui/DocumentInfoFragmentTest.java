/*
 * Tests the info tab of the document details pager end to end through MainActivity. DocumentJobs
 * logs in, creates documents with a given number of pages, shows the list again and opens a
 * document's card, after which the test edits views and presses navbar or contextual-bar actions.
 * Results are checked in the document read back through DocumentProviderBuilder, in field errors,
 * in dialogs from DocumentJobs.alert, and in the fragment that DocumentJobs.shown reports.
 * Backend.advance moves a sent document's server status forward, after which the tab is read-only.
 * Every test ends with DocumentJobs.close.
 */
package de.valvono.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.resources.ViewIds;
import backend.Backend;
import de.evmetor.smartcapture.ui.MainActivity;
import de.evmetor.smartcapture.ui.TermsOfUseWebFragment;
import de.evmetor.smartcapture.ui.ToggleSettingFragment;
import de.valvono.domain.DSDocument;
import de.valvono.domain.DSPage;
import de.valvono.provider.document.DocumentProviderBuilder;
import de.valvono.recyclerview.PageItemTouchCallback;
import de.valvono.services.DSUserService;

import java.lang.reflect.Field;
import java.util.Map;

/** The info tab of a document's details: its fields, bank account and pages, saving, deleting and sending. */
@RunWith(RobolectricTestRunner.class)
public class DocumentInfoFragmentTest {

    /**
     * Saved as the user's own account in two tests. It is written in groups of four, the same form
     * the field shows.
     */
    private static final String IBAN = "DE89 3704 0044 0532 0130 00";

    @After
    public void tearDown() {
        DocumentJobs.close();
    }

    @Test
    public void theDetailsAreEditedAndSaved() throws Exception {
        MainActivity activity = DocumentJobs.logIn();
        // The user's own account, which new documents start with
        DSUserService.saveAccountInformationWithSaveMode(DSUserService.AccountInformationSaveMode.AccountInformationSaveModeGlobal, IBAN, "Erika Muster");
        // Three pages, so that both a move and a deletion can be checked by page id.
        DSDocument document = DocumentJobs.newDocument(3);
        // The page ids in their original order, used to check the order after saving.
        DSPage[] pages = pages(document);
        DocumentJobs.reshow();
        DocumentJobs.card(activity, document).performClick();
        DocumentJobs.idle();

        ((EditText) activity.findViewById(ViewIds.document_infos_comment)).setText("Dental visit");
        EditText iban = activity.findViewById(ViewIds.document_infos_iban);
        // A new document starts with the user's saved account, shown in groups of four.
        assertEquals(IBAN, iban.getText().toString());
        // Typed in lower case without spaces. The field turns it to upper case and groups it in
        // fours, as the next line checks.
        iban.setText("de02120300000000202051");
        assertEquals("DE02 1203 0000 0000 2020 51", iban.getText().toString());
        ((EditText) activity.findViewById(ViewIds.document_infos_receiver)).setText("Max Muster");
        ((EditText) activity.findViewById(ViewIds.field_input_text)).setText("Erika Muster");

        // The first page is dragged behind the third
        RecyclerView grid = activity.findViewById(ViewIds.document_infos_recycler);
        // The callback is a private field, so it is read by reflection.
        PageItemTouchCallback drag = touchCallback(activity);
        assertTrue(drag.isLongPressDragEnabled());
        // Moves page 0 to position 2, so the order becomes 1, 2, 0. The long press below then
        // selects the old page 1, now at position 0, which leaves the old pages 2 and 0.
        drag.onMove(grid, grid.findViewHolderForAdapterPosition(0), grid.findViewHolderForAdapterPosition(2));
        DocumentJobs.idle();
        // The second page is selected by a long press and deleted from the contextual bar
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        DocumentJobs.idle();
        // Deleting from the contextual bar first asks for confirmation in a dialog titled "Delete
        // pages".
        activity.findViewById(ViewIds.ds_document_info_cab_discard).performClick();
        DocumentJobs.idle();
        assertEquals("Delete pages", DocumentJobs.alertTitle());
        DocumentJobs.press(DialogInterface.BUTTON_POSITIVE);

        // Confirming saves the document and returns to the documents list.
        activity.findViewById(ViewIds.navbar_document_confirm).performClick();
        DocumentJobs.idle();
        assertTrue(DocumentJobs.shown(activity) instanceof ToggleSettingFragment);
        // The document is read back from the provider, so the checks see stored values and not
        // just view text.
        DSDocument saved = new DocumentProviderBuilder().build().documentWithId(document.getId());
        assertEquals("Dental visit", saved.getRemark1());
        assertEquals("Max Muster", saved.getRemarkDepositor());
        // As typed; the core checks it without spaces and case
        assertEquals("DE02120300000000202051", saved.getRemarkIban().replace(" ", "").toUpperCase(java.util.Locale.ROOT));
        // The dynamic field's text becomes the value of the first field of the first field group.
        assertEquals("Erika Muster", saved.getFieldConfiguration().getFieldGroups()[0].getFields()[0].getValue());
        DSPage[] left = pages(saved);
        assertEquals(2, left.length);
        assertEquals(pages[2].getId(), left[0].getId());
        assertEquals(pages[0].getId(), left[1].getId());
        // The documents list card shows the saved remark.
        assertEquals("Dental visit", ((TextView) DocumentJobs.card(activity, saved).findViewById(ViewIds.document_comments_label)).getText().toString());
    }

    @Test
    public void wrongEntriesAreMarkedAndTheRemarkIsLimited() {
        MainActivity activity = DocumentJobs.logIn();
        DSUserService.saveAccountInformationWithSaveMode(DSUserService.AccountInformationSaveMode.AccountInformationSaveModeGlobal, IBAN, "Erika Muster");
        DSDocument document = DocumentJobs.newDocument(1);
        DocumentJobs.reshow();
        DocumentJobs.card(activity, document).performClick();
        DocumentJobs.idle();

        EditText remark = activity.findViewById(ViewIds.document_infos_comment);
        StringBuilder longRemark = new StringBuilder();
        // Seven-character chunks until there are at least 120 characters, which makes 126. The
        // field keeps only the first 100.
        while (longRemark.length() < 120) {
            longRemark.append("remark ");
        }
        remark.setText(longRemark);
        assertEquals(100, remark.getText().length());

        EditText iban = activity.findViewById(ViewIds.document_infos_iban);
        EditText depositor = activity.findViewById(ViewIds.document_infos_receiver);
        // With an invalid IBAN, confirming stays on the pager and marks the field with an error.
        iban.setText("DE00 1234 5678");
        activity.findViewById(ViewIds.navbar_document_confirm).performClick();
        DocumentJobs.idle();
        assertEquals("Please enter a valid IBAN.", String.valueOf(iban.getError()));
        assertTrue(DocumentJobs.shown(activity) instanceof DocumentPagerFragment);

        iban.setText(IBAN);
        // A holder made of a single space is rejected like an empty one.
        depositor.setText(" ");
        activity.findViewById(ViewIds.navbar_document_confirm).performClick();
        DocumentJobs.idle();
        assertEquals("Please enter a valid account holder.", String.valueOf(depositor.getError()));

        // A dynamic field needs at least three characters before the document is sent
        depositor.setText("Erika Muster");
        EditText field = activity.findViewById(ViewIds.field_input_text);
        // Two characters are one short of the minimum, so sending marks the field and opens no
        // dialog.
        field.setText("ab");
        activity.findViewById(ViewIds.send_document).performClick();
        DocumentJobs.idle();
        assertEquals("Please enter 3 to 100 characters.", String.valueOf(field.getError()));
        assertNull(DocumentJobs.alert());

        // The send button belongs to the details tab only
        ViewPager pager = activity.findViewById(ViewIds.document_pager);
        // On the second tab, the send button is hidden, and it reappears on the first.
        pager.setCurrentItem(1);
        DocumentJobs.idle();
        assertFalse(activity.findViewById(ViewIds.send_document).isShown());
        pager.setCurrentItem(0);
        DocumentJobs.idle();
        assertTrue(activity.findViewById(ViewIds.send_document).isShown());
    }

    @Test
    public void deletingAllPagesOrTheDocumentAsksFirstAndTheAddCardOpensTheCamera() {
        MainActivity activity = DocumentJobs.logIn();
        // The first document has two pages and the second has one; only the first remains at the
        // end.
        DSDocument first = DocumentJobs.newDocument(2);
        DSDocument second = DocumentJobs.newDocument(1);
        DocumentJobs.reshow();

        DocumentJobs.card(activity, second).performClick();
        DocumentJobs.idle();
        activity.findViewById(ViewIds.navbar_document_delete).performClick();
        DocumentJobs.idle();
        // Cancelling keeps the document and stays on the pager. The second attempt confirms and
        // returns to the list.
        DocumentJobs.press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(DocumentJobs.shown(activity) instanceof DocumentPagerFragment);
        activity.findViewById(ViewIds.navbar_document_delete).performClick();
        DocumentJobs.idle();
        DocumentJobs.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(DocumentJobs.shown(activity) instanceof ToggleSettingFragment);

        // Both pages selected: the whole document goes
        DocumentJobs.card(activity, first).performClick();
        DocumentJobs.idle();
        RecyclerView grid = activity.findViewById(ViewIds.document_infos_recycler);
        // A long press selects page 0 and starts selection mode. In that mode, a plain click
        // toggles a page, and a selected page's thumbnail gets a colour filter.
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        DocumentJobs.idle();
        assertNotNull(thumbnail(grid, 1).getColorFilter());
        // Deselected again, the page is no longer darkened
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        DocumentJobs.idle();
        assertNull(thumbnail(grid, 1).getColorFilter());
        // The third click selects page 1 again, so both pages are selected.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        DocumentJobs.idle();
        activity.findViewById(ViewIds.ds_document_info_cab_discard).performClick();
        DocumentJobs.idle();
        // With every page selected, the dialog warns that the whole document will go. Cancelling
        // keeps it, so one document remains, since the second was deleted earlier.
        assertEquals("Deleting all pages deletes the whole document. Do you want to continue?",
                shadowOf(DocumentJobs.alert()).getMessage().toString());
        DocumentJobs.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, new DocumentProviderBuilder().build().documentList().length);

        // The grid is looked up again. Position 2, after the two pages, is the add-page card,
        // which opens the live scan.
        grid = activity.findViewById(ViewIds.document_infos_recycler);
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        DocumentJobs.idle();
        assertTrue(DocumentJobs.shown(activity) instanceof LiveScanFragment);
    }

    @Test
    public void aSentDocumentIsLockedAndItsAccountResultOpensWithItsHeaders() {
        MainActivity activity = DocumentJobs.logIn();
        DSDocument document = DocumentJobs.newDocument(2);
        DocumentJobs.reshow();
        DocumentJobs.card(activity, document).performClick();
        DocumentJobs.idle();
        activity.findViewById(ViewIds.document_infos_category).performClick();
        DocumentJobs.idle();
        android.widget.ListView contracts = activity.findViewById(ViewIds.contracts_list_view);
        // The document needs a contract before it is sent; row 0 is taken.
        contracts.performItemClick(contracts.getChildAt(0), 0, 0);
        DocumentJobs.idle();
        ((EditText) activity.findViewById(ViewIds.document_infos_comment)).setText("Dental visit");
        ((EditText) activity.findViewById(ViewIds.field_input_text)).setText("Erika Muster");
        // Sending asks for confirmation in a dialog titled "Send document", and confirming returns
        // to the list.
        activity.findViewById(ViewIds.send_document).performClick();
        DocumentJobs.idle();
        assertEquals("Send document", DocumentJobs.alertTitle());
        DocumentJobs.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(DocumentJobs.shown(activity) instanceof ToggleSettingFragment);
        // Four steps move the document's status forward on the server, and the list's server
        // provider then fetches the statuses so the app sees the change.
        for (int step = 0; step < 4; step++) {
            Backend.get().advance(document.getId());
        }
        ((DocumentsFragment) DocumentJobs.shown(activity)).serverProvider.doFetchDocumentsStatusList();
        DocumentJobs.idle();

        DocumentJobs.card(activity, document).performClick();
        DocumentJobs.idle();
        // Once sent, the document's fields are disabled and its send button is hidden.
        assertFalse(activity.findViewById(ViewIds.document_infos_comment).isEnabled());
        assertFalse(activity.findViewById(ViewIds.field_input_text).isEnabled());
        assertFalse(activity.findViewById(ViewIds.send_document).isShown());
        // The pages without the add-page card
        assertEquals(2, ((RecyclerView) activity.findViewById(ViewIds.document_infos_recycler)).getAdapter().getItemCount());
        // The category field no longer leaves the pager.
        activity.findViewById(ViewIds.document_infos_category).performClick();
        DocumentJobs.idle();
        assertTrue(DocumentJobs.shown(activity) instanceof DocumentPagerFragment);

        View accountResults = activity.findViewById(ViewIds.show_account_results);
        assertTrue(accountResults.isShown());
        // The account results open in a web fragment whose request carries Basic authorisation and
        // a device id header.
        accountResults.performClick();
        DocumentJobs.idle();
        assertTrue(DocumentJobs.shown(activity) instanceof TermsOfUseWebFragment);
        WebView page = DocumentJobs.shown(activity).getView().findViewById(de.valvono.R.id.website_webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/account-results"));
        Map<String, String> headers = shadowOf(page).getLastAdditionalHttpHeaders();
        assertTrue(headers.get("Authorization").startsWith("Basic "));
        assertTrue(headers.containsKey("X-ATT-DeviceId"));

        // Back returns to the pager and does not finish the activity.
        activity.onBackPressed();
        DocumentJobs.idle();
        assertTrue(DocumentJobs.shown(activity) instanceof DocumentPagerFragment);
        assertFalse(activity.isFinishing());
    }

    private static DSPage[] pages(DSDocument document) {
        return new DocumentProviderBuilder().build().pageListForDocumentWithId(document.getId());
    }

    /**
     * Reads the private callback from the first child fragment of the shown pager.
     */
    private static PageItemTouchCallback touchCallback(MainActivity activity) throws Exception {
        DocumentInfoFragment info = (DocumentInfoFragment) DocumentJobs.shown(activity).getChildFragmentManager().getFragments().get(0);
        Field callback = DocumentInfoFragment.class.getDeclaredField("mItemTouchHelperCallback");
        callback.setAccessible(true);
        return (PageItemTouchCallback) callback.get(info);
    }

    /**
     * The page's image view, whose colour filter marks the page as selected.
     */
    private static ImageView thumbnail(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(ViewIds.document_page_image_view);
    }
}

/*
 * Drives MainActivity through the DocumentJobs helpers to test the contracts list from two entry
 * points. The add tile of the documents list leads on to the live scan, and the category field of
 * an existing document's details returns to the pager. Each click is followed by
 * DocumentJobs.idle, so posted UI work runs before views are looked up. A third test turns off the
 * built-in contract list and takes the backend offline to reach the timeout and error views.
 */
package de.valvono.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.resources.ViewIds;
import backend.Backend;
import de.evmetor.smartcapture.ui.MainActivity;
import de.evmetor.smartcapture.ui.UiControllerScreen;
import de.valvono.domain.DSContract;
import de.valvono.domain.DSDocument;
import de.valvono.provider.document.DocumentProviderBuilder;
import nativecore.CoreState;

/** Choosing the contract of a document: for a new one before its camera, and from the category field of its details. */
@RunWith(RobolectricTestRunner.class)
public class ContractsFragmentTest {

    /**
     * Runs after every test, including failed ones, so that each test starts with its own login.
     */
    @After
    public void tearDown() {
        DocumentJobs.close();
    }

    @Test
    public void aNewDocumentTakesTheChosenContractToTheCamera() {
        MainActivity activity = DocumentJobs.logIn();
        // The contract is added after login but before the list opens, so the list's fetch
        // includes it.
        Backend.get().addContract(DocumentJobs.USER, "Dental care", "Nr. 100-200", "health", "Since 2020");

        DocumentJobs.addTile(activity).performClick();
        DocumentJobs.idle();
        ListView contracts = activity.findViewById(ViewIds.contracts_list_view);
        // The three contracts the app brings and the user's contract from the server
        assertEquals(4, contracts.getCount());
        // The contract is found by name, because the test does not fix its place among the
        // built-in contracts. The lookup throws an AssertionError naming the contract if it is
        // missing.
        int dental = position(contracts, "Dental care");
        contracts.performItemClick(contracts.getChildAt(dental), dental, dental);
        DocumentJobs.idle();

        assertTrue(DocumentJobs.shown(activity) instanceof LiveScanFragment);
        // The chosen contract is read back from the provider's current document and identified by
        // its ipnr.
        DSContract chosen = new DocumentProviderBuilder().build().currentDocument().contract();
        assertEquals("Nr. 100-200", chosen.getIpnr());
    }

    @Test
    public void theCategoryFieldChoosesAContractAndReturnsToTheDetails() {
        MainActivity activity = DocumentJobs.logIn();
        DSDocument document = DocumentJobs.newDocument(1);
        DocumentJobs.reshow();
        DocumentJobs.card(activity, document).performClick();
        DocumentJobs.idle();
        TextView category = activity.findViewById(ViewIds.document_infos_category);
        // A document from newDocument has no contract yet, so the field shows the placeholder.
        assertEquals("No category selected", category.getText().toString());

        category.performClick();
        DocumentJobs.idle();
        assertTrue(DocumentJobs.shown(activity) instanceof UiControllerScreen);
        ListView contracts = activity.findViewById(ViewIds.contracts_list_view);
        // Row 1 is the second entry. No contract was added on the server in this test, so the
        // entry and the expected label come from the built-in list.
        contracts.performItemClick(contracts.getChildAt(1), 1, 1);
        DocumentJobs.idle();

        assertTrue(DocumentJobs.shown(activity) instanceof DocumentPagerFragment);
        category = activity.findViewById(ViewIds.document_infos_category);
        assertEquals("Lebensversicherung", category.getText().toString());
        // Checks the saved copy of the document read from the provider, not only the label on
        // screen.
        assertEquals(document.getContractId(), new DocumentProviderBuilder().build().documentWithId(document.getId()).contract().getId());
    }

    @Test
    public void offlineTheScreenOffersARetryAndThenTellsOfTheError() {
        // With the built-in list turned off, nothing can be shown offline, so the timeout warning
        // replaces the list.
        CoreState.CONFIG_OVERRIDES.put("isContractDefaultDataListEnabled", false);
        MainActivity activity = DocumentJobs.logIn();
        Backend.get().setOnline(false);
        DocumentJobs.addTile(activity).performClick();
        DocumentJobs.idle();
        View timeout = activity.findViewById(ViewIds.contracts_list_no_timeout_warning);
        assertEquals(View.VISIBLE, timeout.getVisibility());
        assertEquals(View.GONE, activity.findViewById(ViewIds.contracts_list_view).getVisibility());

        // Online again, but the server no longer knows the session
        Backend.reset();
        // The retry reaches the server again, but the reset backend no longer knows the session.
        // The error message then replaces the timeout warning.
        timeout.performClick();
        DocumentJobs.idle();
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.contracts_list_error_message).getVisibility());
        assertEquals(View.GONE, timeout.getVisibility());
    }

    /**
     * A linear search over the adapter's items, each of which is cast to DSContract.
     */
    private static int position(ListView contracts, String name) {
        for (int i = 0; i < contracts.getCount(); i++) {
            if (((DSContract) contracts.getItemAtPosition(i)).getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }
}

/*
 * Checks the inbox and the feedback e-mail entries of the main activity's side menu, plus lookup
 * of the menu logo. setUp gives the shared test user one contract and two HTML messages in Backend
 * and logs in through the start screen. Tests open menu entries and check the inbox rows, the HTML
 * a tapped message loads into the web view, the read flag Backend then reports, and the chooser
 * intent the e-mail entry starts. text reads the string of a TextView found by id inside a given
 * view.
 */
package de.evmetor.smartcapture.ui;

import static de.evmetor.smartcapture.ui.AccountScreens.PASSWORD;
import static de.evmetor.smartcapture.ui.AccountScreens.USER;
import static de.evmetor.smartcapture.ui.AccountScreens.idle;
import static de.evmetor.smartcapture.ui.AccountScreens.logIn;
import static de.evmetor.smartcapture.ui.AccountScreens.menu;
import static de.evmetor.smartcapture.ui.AccountScreens.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ibm.de.ish.app.barmenia.prod.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.resources.ViewIds;
import backend.Backend;
import de.valvono.inbox.InboxFragment;
import de.valvono.menu.DSMenuConfiguration;
import de.valvono.provider.contracts.ContractsProviderBuilder;
import de.valvono.services.DSUserService;
import nativecore.CoreState;

/** The inbox and the feedback e-mail of the main activity's side menu. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    private final AccountScreens screens = new AccountScreens();

    private Activity main;

    @Before
    public void setUp() {
        Backend.get().addUser(USER, PASSWORD);
        // The contract number 4711-0815 reappears at the end of the feedback subject.
        Backend.get().addContract(USER, "Health insurance", "4711-0815", "health", "Tariff A");
        // The two messages differ in category. app_update must be shown with the label App update.
        Backend.get().addMessage(USER, 0, "app_update", "New version", "Please update", "<p>Version 2 is out</p>");
        Backend.get().addMessage(USER, 0, "invoice", "Your invoice", "We received it", "<p>Invoice 17</p>");
        logIn(screens.launch(), USER, PASSWORD);
        main = screens.follow();
    }

    @After
    public void tearDown() {
        screens.close();
    }

    @Test
    public void theInboxListsEveryMessageAndATappedOneIsReadInTheWebView() {
        menu(main, "Inbox");
        assertTrue(screen(main) instanceof InboxFragment);
        RecyclerView list = main.findViewById(ViewIds.list);
        assertEquals(2, list.getAdapter().getItemCount());
        // The update row is found by its subject among the two adapter positions, so the test does
        // not depend on list order.
        View update = null;
        for (int i = 0; i < 2; i++) {
            View entry = list.findViewHolderForAdapterPosition(i).itemView;
            if ("New version".equals(text(entry, ViewIds.subject))) {
                update = entry;
            }
        }
        assertEquals("App update", text(update, ViewIds.category_text));

        update.performClick();
        idle();
        // A tapped message opens in TermsOfUseWebFragment, with its subject as the toolbar title.
        assertTrue(screen(main) instanceof TermsOfUseWebFragment);
        assertEquals("New version", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        WebView page = screen(main).getView().findViewById(de.valvono.R.id.website_webview);
        // The message's HTML is loaded wrapped in a body element through loadDataWithBaseURL.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<body><p>Version 2 is out</p></body>"));
        // Backend is queried with the exported session data. It must report the opened message as
        // read.
        for (Backend.Message message : Backend.get().inbox(DSUserService.exportData())) {
            if ("New version".equals(message.subject)) {
                assertTrue(message.read);
            }
        }
    }

    @Test
    public void theFeedbackMailIsOfferedWithTheFirstContractInItsSubject() {
        // As the contracts screen does, the user's contracts are fetched once
        new ContractsProviderBuilder().build().contractList();
        // Lets the contract fetch finish, so the subject can use the first contract's number.
        idle();
        menu(main, "Send email");
        // The entry starts a chooser that wraps an ACTION_SENDTO mailto intent with no MIME type,
        // and the main activity keeps running.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@example.com", mail.getDataString());
        assertNull(mail.getType());
        assertEquals("SmartCapture feedback 4711-0815", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertFalse(main.isFinishing());
    }

    @Test
    public void aMenuLogoNamedWithoutExtensionIsFound() {
        CoreState.CONFIG_OVERRIDES.put("menuLogoFileName", "logo");
        // The configured name has no file extension, yet a logo is still found.
        assertNotNull(DSMenuConfiguration.getMenuLogo());
    }

    /**
     * Reads the text of the TextView with the given id inside view. It throws if no such view
     * exists.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

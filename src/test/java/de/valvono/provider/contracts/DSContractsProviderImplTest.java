/*
 * Tests ContractsProvider as used by the contracts screen: fetching the user's contracts from the
 * server, merging a default list, selecting a contract for the current document, and the offline
 * and empty cases. setUp sets up the manager with the files folder, registers a user and builds
 * the provider with a listener. The listener records each callback together with the provider's
 * spinner or list flag at that moment, so the event list shows both the order and the state seen
 * by the screen.
 */
package de.valvono.provider.contracts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import de.valvono.ServiceLocator;
import de.valvono.appstate.AppState;
import de.valvono.domain.DSContract;
import de.valvono.domain.DSDocument;
import de.valvono.internal.services.DSManagerDefaultImpl;
import de.valvono.provider.document.DocumentProvider;
import de.valvono.provider.document.DocumentProviderBuilder;
import de.valvono.services.DSUserService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The contracts screen's provider: the user's contracts from the server, the default list, and the selection. */
@RunWith(RobolectricTestRunner.class)
public class DSContractsProviderImplTest {

    private static final String USER = "12-34567890-1";
    private static final String PASSWORD = "Secret#123";

    private final Application application = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    /**
     * Read inside the listener, so the recorded flags are the provider's state when each callback
     * fires.
     */
    private ContractsProvider contracts;

    @Before
    public void setUp() {
        AppState.getInstance().setContext(application);
        DSManagerDefaultImpl manager = (DSManagerDefaultImpl) ServiceLocator.getValvonoManager();
        manager.onCreate(application);
        // The SDK folder must be set up before providers are built.
        manager.initialize(application.getFilesDir().getPath());
        DSUserService.registerUser(USER, PASSWORD, PASSWORD, USER, "en");
        // Lets the registration's posted work finish before the provider is created.
        runMainLooper();
        contracts = new ContractsProviderBuilder().setListener(new ContractsListener() {
            @Override
            public void onContractsDownloadStarted() {
                events.add("started, spinner " + contracts.shouldShowSpinner());
            }

            @Override
            public void onContractsDownloadFinished() {
                events.add("finished, list " + contracts.shouldShowContractList());
            }

            @Override
            public void onContractsDownloadFailed() {
                events.add("failed");
            }
        }).build();
    }

    @Test
    public void theUsersContractsAreFetchedAndOneIsSelectedForTheNewDocument() {
        // The backend answers this user with one contract: name "Household", ipnr "H-100",
        // subtitle "Main residence".
        Backend.get().addContract(USER, "Household", "H-100", "1", "Main residence");
        DocumentProvider documents = new DocumentProviderBuilder().build();
        DSDocument document = documents.createDocument();
        // Made current so that selecting a contract applies to this document.
        documents.setCurrentDocumentId(document.getId());
        assertTrue(contracts.shouldNavigateToContractList());

        // The screen's first look at the list fetches the session's contracts
        assertEquals(0, contracts.contractList().length);
        runMainLooper();

        // The spinner is on when the download starts, and the list is shown once it finishes.
        assertEquals(Arrays.asList("started, spinner true", "finished, list true"), events);
        DSContract[] list = contracts.contractList();
        assertEquals(1, list.length);
        assertEquals("H-100", list[0].getIpnr());
        assertEquals("Main residence", list[0].getSubtitle());

        contracts.doSelectContractId(list[0].getId());
        // Selecting stores the contract's id on the current document.
        assertEquals(list[0].getId(), document.getContractId());
        assertEquals("Household", documents.currentDocument().contract().getName());

        // The default list comes in on every visit of the screen, without duplicates
        for (int i = 0; i < 2; i++) {
            contracts.importContractList(new DSContract[] {new DSContract("Liability", "L-1", "1"), new DSContract("Life", "L-2", "2")});
        }
        // One fetched contract plus the two defaults make 3; the second import adds nothing.
        assertEquals(3, contracts.contractList().length);
    }

    @Test
    public void withoutContractsTheScreenOffersARetryOfflineAndAWarningOnline() {
        // Offline, the fetch fails and the screen offers the timeout info instead of the list.
        Backend.get().setOnline(false);
        contracts.doFetchContractList();
        runMainLooper();
        assertEquals(Arrays.asList("started, spinner true", "failed"), events);
        assertTrue(contracts.shouldShowTimeoutInfo());
        assertFalse(contracts.shouldShowContractList());

        Backend.get().setOnline(true);
        contracts.doFetchContractList();
        runMainLooper();
        assertFalse(contracts.shouldShowTimeoutInfo());
        // Online but with no contracts for the user, the timeout info is gone and the no-contracts
        // warning shows.
        assertTrue(contracts.shouldShowNoContractsWarning());
    }

    /**
     * Runs the posted main-looper work that fetches and callbacks depend on.
     */
    private static void runMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

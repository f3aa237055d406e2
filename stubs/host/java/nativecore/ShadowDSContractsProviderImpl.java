// A stand-in for the native contract store behind de.valvono.provider.contracts.DSContractsProviderImpl:
// the contracts the app imports and those fetched from the backend, and the current document's
// selection.
package nativecore;

import de.valvono.domain.DSContract;
import de.valvono.provider.contracts.DSContractsProviderImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import backend.Backend;

import java.util.List;

/**
 * Contracts are merged by their number (ipnr), so repeated imports and fetches add no duplicates.
 * A fetch runs after the call returned; its flags are set before each callback. The first
 * contractList() of a session fetches the session's contracts.
 */
@Implements(value = DSContractsProviderImpl.class, isInAndroidSdk = false)
public class ShadowDSContractsProviderImpl {

    @Implementation
    protected static void initialize() {
        // The contracts live in CoreState; there is nothing to start.
    }

    /**
     * Offline, the user is offered a retry (the timeout info); an invalid session is an error.
     */
    @Implementation
    protected void doFetchContractList() {
        final CoreState state = CoreState.get();
        state.contractFetch = ContractRecord.Fetch.RUNNING;
        state.contractsFetchedForToken = state.token;
        DSContractsProviderImpl.didStartDownloadingContracts();
        Callbacks.post(() -> {
            if (!state.serverReachable()) {
                state.contractFetch = ContractRecord.Fetch.OFFLINE;
                DSContractsProviderImpl.didFinishDownloadingContractsWithError();
                return;
            }
            List<Backend.Contract> contracts = Backend.get().contracts(state.token);
            if (contracts == null) {
                state.contractFetch = ContractRecord.Fetch.FAILED;
                DSContractsProviderImpl.didFinishDownloadingContractsWithError();
                return;
            }
            for (Backend.Contract contract : contracts) {
                ContractRecord record = new ContractRecord();
                record.name = contract.name;
                record.ipnr = contract.ipnr;
                record.type = contract.type;
                record.subtitle = contract.subtitle;
                merge(state, record);
            }
            state.contractFetch = ContractRecord.Fetch.DONE;
            DSContractsProviderImpl.didFinishDownloadingContractsSuccessfully();
        });
    }

    @Implementation
    protected void importContractList(DSContract[] contracts) {
        CoreState state = CoreState.get();
        for (DSContract contract : contracts) {
            merge(state, state.handles.get(contract.nativeObj, ContractRecord.class));
        }
    }

    @Implementation
    protected DSContract[] contractList() {
        CoreState state = CoreState.get();
        if (state.token != null && !state.token.equals(state.contractsFetchedForToken)) {
            doFetchContractList();
        }
        DSContract[] result = new DSContract[state.contracts.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = wrap(state, state.contracts.get(i));
        }
        return result;
    }

    @Implementation
    protected boolean shouldShowSpinner() {
        return CoreState.get().contractFetch == ContractRecord.Fetch.RUNNING;
    }

    // Errors and the empty-list warning matter only while there is no contract to show

    @Implementation
    protected boolean shouldShowErrorMessage() {
        CoreState state = CoreState.get();
        return state.contractFetch == ContractRecord.Fetch.FAILED && state.contracts.isEmpty();
    }

    @Implementation
    protected boolean shouldShowNoContractsWarning() {
        CoreState state = CoreState.get();
        return state.contractFetch == ContractRecord.Fetch.DONE && state.contracts.isEmpty();
    }

    @Implementation
    protected boolean shouldShowTimeoutInfo() {
        CoreState state = CoreState.get();
        return state.contractFetch == ContractRecord.Fetch.OFFLINE && state.contracts.isEmpty();
    }

    @Implementation
    protected boolean shouldShowContractList() {
        return !CoreState.get().contracts.isEmpty();
    }

    /**
     * With contract selection on, a new document gets its contract before the camera.
     */
    @Implementation
    protected boolean shouldNavigateToContractList() {
        return CoreState.get().flag("isContractSelectionEnabled");
    }

    @Implementation
    protected void doSelectContractId(long contractId) {
        CoreState.get().currentDocument().contractId = contractId;
    }

    static DSContract wrap(CoreState state, ContractRecord contract) {
        return contract == null ? null : new DSContract(state.handles.put(contract));
    }

    /**
     * The stored contract with this id; null for -1 (none).
     */
    static ContractRecord find(CoreState state, long contractId) {
        for (ContractRecord contract : state.contracts) {
            if (contract.id == contractId) {
                return contract;
            }
        }
        return null;
    }

    /**
     * A contract with a known number updates the stored one; a new one is stored under a new id.
     */
    private static void merge(CoreState state, ContractRecord contract) {
        for (ContractRecord stored : state.contracts) {
            if (stored.ipnr.equals(contract.ipnr)) {
                stored.name = contract.name;
                stored.type = contract.type;
                stored.subtitle = contract.subtitle;
                return;
            }
        }
        ContractRecord stored = new ContractRecord();
        stored.id = ++state.lastContractId;
        stored.name = contract.name;
        stored.ipnr = contract.ipnr;
        stored.type = contract.type;
        stored.subtitle = contract.subtitle;
        state.contracts.add(stored);
    }
}

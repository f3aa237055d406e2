/*
 * Contract-list contract with a fetch and import side, a read side, should* queries about what the
 * view shows, and the view lifecycle hooks it inherits.
 */
package de.valvono.provider.contracts;

import de.valvono.domain.DSContract;
import de.valvono.lifecycle.ViewLifecycleListener;

public interface ContractsProvider extends ViewLifecycleListener {

    enum ContractSaveResult {
        CONTRACTS_PROVIDER_SAVE_SUCCESS(0),
        CONTRACTS_PROVIDER_SAVE_INVALID_IPNR(1);

        private final int code;

        private ContractSaveResult(int code) {
            this.code = code;
        }

        /**
         * Linear scan by code: 0 gives SUCCESS, 1 gives INVALID_IPNR, and any other code gives
         * null.
         */
        public static ContractSaveResult fromCode(int code) {
            for (ContractSaveResult e : ContractSaveResult.values()) {
                if (code == e.code) {
                    return e;
                }
            }
            return null;
        }
    }

    /**
     * Returns the provider so initialization can be chained after construction.
     */
    ContractsProvider initWithBuilder(ContractsProviderBuilder builder);
    void doFetchContractList();
    void importContractList(DSContract[] contracts);
    DSContract[] contractList();
    boolean shouldShowTimeoutInfo();
    boolean shouldShowSpinner();
    boolean shouldShowErrorMessage();
    boolean shouldShowNoContractsWarning();
    boolean shouldShowContractList();
    boolean shouldNavigateToContractList();
    void doSelectContractId(long contractId);
}

/*
 * Shows a selectable list of contracts and switches between list, loading, empty, timeout and
 * error states, as the contracts provider reports them. onCreate builds the provider with this
 * fragment as its listener, may import three fixed contracts, and creates the adapter;
 * onCreateView binds the views that the show* helpers later toggle. Provider download callbacks
 * and onResume all lead to reloadContractsList, which refreshes the adapter and then picks one
 * state through updateContractsView. Tapping a row stores the contract id in the provider and
 * hands control to ScanController, and the back key first dispatches a cancel action.
 */
package de.valvono.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import de.valvono.DSConfigurationUtils;
import de.valvono.action.ActionHandlerStack;
import de.valvono.action.ActionState;
import de.valvono.adapter.ContractListAdapter;
import de.valvono.appstate.AppState;
import de.valvono.appstate.ScanController;
import de.valvono.base.BaseFragment;
import de.valvono.domain.DSContract;
import de.valvono.provider.contracts.ContractsListener;
import de.valvono.provider.contracts.ContractsProvider;
import de.valvono.provider.contracts.ContractsProviderBuilder;
import de.valvono.ui.components.MultiLineLabel;
import de.valvono.ui.components.circularProgressViewDialog.ProgressDialogController;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.ToolbarStyler;

import java.util.ArrayList;
import java.util.List;

public class ContractsFragment extends BaseFragment implements ContractsListener {

    /**
     * Created in onCreate with no data; it fills itself in reloadContracts, and its count decides
     * between spinner and list while the provider is loading.
     */
    public ContractListAdapter contractListAdapter;
    public ListView contractsListView;

    public MultiLineLabel contractsInfoLabel;
    public MultiLineLabel noContractsWarningLabel;
    public MultiLineLabel errorMessageLabel;

    public MultiLineLabel timeoutWarningLabel;
    /**
     * Built in onCreate with this fragment as listener, so its download events arrive in the
     * onContractsDownload* methods; it also receives the selected id and retry requests.
     */
    public ContractsProvider contractsProvider;

    /**
     * Maps the tapped row back to its DSContract by adapter position and stores its id as the
     * selection in the provider before ScanController is told a contract was chosen.
     */
    protected AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DSContract contract = (DSContract) contractListAdapter.getItem(position);
            contractsProvider.doSelectContractId(contract.getId());
            LOG.info("selected contract with id=" + contract.getId());
            ScanController.getInstance().onContractSelectedRequested();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is not called, and the clear there is what leaves this
        // screen with an empty toolbar menu.
        setHasOptionsMenu(true);

        ContractsProviderBuilder contractsProviderBuilder = new ContractsProviderBuilder();
        contractsProviderBuilder.setListener(this);
        contractsProvider = contractsProviderBuilder.build();

        // When the configuration enables it, three fixed sample contracts with ids "1", "2" and
        // "3" are imported into the provider before its list is first read.
        if (DSConfigurationUtils.isContractDefaultDataListEnabled()) {
            LOG.info("contract default data list is enabled, importing contracts");
            final DSContract[] localContracts = new DSContract[3];
            localContracts[0] = new DSContract("Haftpflicht", "Vers-Nr.: 854321649", "1");
            localContracts[1] = new DSContract("Lebensversicherung", "Vers-Nr.: 672984922", "2");
            localContracts[2] = new DSContract("Private Krankenversicherung", "Vers-Nr.: 475321694", "3");
            contractsProvider.importContractList(localContracts);
        }

        // contractsList is filled here but is not passed to the adapter, which loads its own data
        // in reloadContracts.
        DSContract[] contractsArray = contractsProvider.contractList();
        List<DSContract> contractsList = new ArrayList<>();
        for (DSContract contract : contractsArray) {
            contractsList.add(contract);
        }

        // The adapter gets no data here; its contents come from reloadContracts, which first runs
        // in onResume.
        contractListAdapter = new ContractListAdapter();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // to the container itself.
        View rootView = inflater.inflate(LayoutIds.ds_fragment_contracts, container, false);
        contractsListView = rootView.findViewById(ViewIds.contracts_list_view);
        contractsInfoLabel = rootView.findViewById(ViewIds.contracts_info_label);
        noContractsWarningLabel = rootView.findViewById(ViewIds.contracts_list_no_contracts_warning);
        errorMessageLabel =  rootView.findViewById(ViewIds.contracts_list_error_message);
        timeoutWarningLabel = rootView.findViewById(ViewIds.contracts_list_no_timeout_warning);

        contractsListView.setAdapter(contractListAdapter);
        contractsListView.setClickable(true);
        contractsListView.setOnItemClickListener(onItemClickListener);

        // Tapping the timeout warning retries by asking the provider to fetch the contract list
        // again.
        timeoutWarningLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contractsProvider.doFetchContractList();
            }
        });

        return rootView;

    }

    /**
     * A started download only re-evaluates which state to show; adapter data stays as it is until
     * the download finishes or fails.
     */
    @Override
    public void onContractsDownloadStarted() {
        updateContractsView();
    }

    /**
     * Failure and success take the same path: the adapter is reloaded and the provider's flags
     * then decide between error, timeout, empty or list.
     */
    @Override
    public void onContractsDownloadFailed() {
        reloadContractsList();
    }

    @Override
    public void onContractsDownloadFinished() {
        reloadContractsList();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes items added by the activity or other fragments, so the contracts screen shows no
        // menu actions.
        menu.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHardwareBackPressed() {
        // The cancel action is dispatched before the base class handles the back press.
        ActionHandlerStack.dispatch(ActionState.ACTION_STATE_CONTRACT_SELECTION_CANCELED);
        super.onHardwareBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so contracts changed while the screen was hidden appear, then
        // tells the host activity and sets the toolbar title.
        reloadContractsList();
        AppState.getInstance().getHostActivity().onContractsScreenShown();
        ToolbarStyler.getInstance().setTitleText(ResourceUtils.getString(StringResources.title_contracts));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Each show* helper sets all five views explicitly, so only the chosen state is visible
     * whatever was shown before; all but the spinner helper hide the progress dialog.
     */
    private void showContractsList() {
        LOG.info("showing contracts list");
        ProgressDialogController.hideProgressDialog();
        contractsListView.setVisibility(View.VISIBLE);
        contractsInfoLabel.setVisibility(View.VISIBLE);
        timeoutWarningLabel.setVisibility(View.GONE);
        noContractsWarningLabel.setVisibility(View.GONE);
        errorMessageLabel.setVisibility(View.GONE);
    }

    private void showLoadingSpinner() {
        LOG.info("showing loading spinner for contracts request");
        // The spinner is a progress dialog rather than a view in this layout, so every view in the
        // layout is hidden while it shows.
        ProgressDialogController.showProgressDialog(ResourceUtils.getString(StringResources.title_loading_spinner), ResourceUtils.getString(StringResources.contracts_list_downloading_info));
        contractsListView.setVisibility(View.GONE);
        contractsInfoLabel.setVisibility(View.GONE);
        timeoutWarningLabel.setVisibility(View.GONE);
        noContractsWarningLabel.setVisibility(View.GONE);
        errorMessageLabel.setVisibility(View.GONE);
    }

    private void showNoContractsWarning() {
        LOG.info("showing no contracts warning for empty contracts list");
        ProgressDialogController.hideProgressDialog();
        contractsListView.setVisibility(View.GONE);
        contractsInfoLabel.setVisibility(View.GONE);
        timeoutWarningLabel.setVisibility(View.GONE);
        noContractsWarningLabel.setVisibility(View.VISIBLE);
        errorMessageLabel.setVisibility(View.GONE);
    }

    private void showTimeoutWarning() {
        LOG.info("showing timeout warning for contracts request");
        ProgressDialogController.hideProgressDialog();
        contractsListView.setVisibility(View.GONE);
        contractsInfoLabel.setVisibility(View.GONE);
        timeoutWarningLabel.setVisibility(View.VISIBLE);
        noContractsWarningLabel.setVisibility(View.GONE);
        errorMessageLabel.setVisibility(View.GONE);
    }

    private void showErrorMessage() {
        LOG.info("showing contracts list");
        ProgressDialogController.hideProgressDialog();
        contractsListView.setVisibility(View.GONE);
        contractsInfoLabel.setVisibility(View.GONE);
        timeoutWarningLabel.setVisibility(View.GONE);
        noContractsWarningLabel.setVisibility(View.GONE);
        errorMessageLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Checks the provider flags in fixed priority: spinner, error, no contracts, timeout, list;
     * the first true one wins. While loading, an adapter with items keeps the list visible, e.g. 2
     * contracts already loaded show the list instead of the spinner, while 0 items show the
     * spinner. If no flag is true only a warning is logged and the views keep their previous
     * visibility.
     */
    private void updateContractsView() {
        if (contractsProvider.shouldShowSpinner()) {
            if (contractListAdapter.getCount() <= 0) {
                showLoadingSpinner();
            } else {
                showContractsList();
            }
        } else if (contractsProvider.shouldShowErrorMessage()) {
            showErrorMessage();
        }
        else if (contractsProvider.shouldShowNoContractsWarning()) {
            showNoContractsWarning();
        } else if (contractsProvider.shouldShowTimeoutInfo()) {
            showTimeoutWarning();
        } else if (contractsProvider.shouldShowContractList()) {
            showContractsList();
        } else {
            LOG.warn("neither loading spinner, no contracts warning, timeout info nor contracts list has been shown!");
        }
    }

    /**
     * invalidateViews makes the visible rows redraw with the reloaded data before the visible
     * state is recalculated.
     */
    protected void reloadContractsList() {
        contractListAdapter.reloadContracts();
        contractsListView.invalidateViews();

        updateContractsView();
    }


}

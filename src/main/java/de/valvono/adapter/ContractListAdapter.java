/*
 * Supplies contracts to an Android list. The contracts are fetched from a contracts provider into
 * a local list at construction and again on reloadContracts, and getView fills one selection cell
 * per contract. The observer methods ignore observers, so a reload does not notify the list on its
 * own. showNameFirst chooses how title and hint are shown, and editMode chooses which of the two
 * action buttons is active.
 */
package de.valvono.adapter;

import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListAdapter;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import de.valvono.DSConfigurationUtils;
import de.valvono.appstate.AppState;
import de.valvono.domain.DSContract;
import de.valvono.provider.contracts.ContractsProvider;
import de.valvono.provider.contracts.ContractsProviderBuilder;
import de.valvono.ui.components.Label;
import de.valvono.utils.DSLogUtils;

import java.util.ArrayList;
import java.util.Collections;

public class ContractListAdapter implements ListAdapter {

    protected static final org.slf4j.Logger logger = DSLogUtils.getLogger(ContractListAdapter.class);

    protected ContractsProvider contractsProvider;

    /**
     * Initialized here and only cleared and refilled in this class, so the null checks in getCount
     * and getItem do not trigger from this class's own code.
     */
    protected ArrayList<DSContract> contracts = new ArrayList<DSContract>();

    /**
     * These view fields are reassigned on every getView call, so they refer only to the row filled
     * most recently.
     */
    protected View cellView;

    protected Label titleLabel;

    protected Label hintLabel;

    protected boolean showNameFirst = true;

    protected boolean editMode = false;

    protected ImageButton selectButton;

    protected ImageButton editButton;

    public ContractListAdapter() {
        this.loadContracts();
    }

    private void loadContracts() {
        // A new provider is built on each load and replaces the previous one.
        this.contractsProvider = new ContractsProviderBuilder().build();
        DSContract[] contractList = contractsProvider.contractList();

        // Clearing first keeps a reload from duplicating entries.
        contracts.clear();
        Collections.addAll(contracts, contractList);
        logger.debug( "contracts list size is = " + contracts.size());
    }

    public void reloadContracts() {
        this.loadContracts();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public int getCount() {
        return (this.contracts != null) ? this.contracts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (this.contracts == null || position < 0 || position >= this.contracts.size())
            return null;
        return this.contracts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, which fits hasStableIds returning false.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled view is reused as it is; only a missing one is inflated, with no parent.
        if (convertView == null)
            convertView = AppState.getInstance().getHostActivity().getLayoutInflater().inflate(LayoutIds
                    .ds_cell_selection_control, null);

        cellView = convertView.findViewById(ViewIds.top_border);
        titleLabel = convertView.findViewById(ViewIds.selection_title_text_view);
        hintLabel = convertView.findViewById(ViewIds.selection_hint_text_view);
        selectButton = convertView.findViewById(ViewIds.selection_action_button);
        editButton = convertView.findViewById(ViewIds.selection_action_button_edit_mode);

        titleLabel.setGravity(Gravity.CENTER_VERTICAL);
        hintLabel.setTextColor(DSConfigurationUtils.settingsEntryHintLabelTextColor());
        selectButton.setColorFilter(DSConfigurationUtils.contractListNextButton());
        editButton.setColorFilter(DSConfigurationUtils.contractListNextButton());

        int colorLine = DSConfigurationUtils.contractListHorizontalLine();
        cellView.setBackgroundColor(colorLine);

        DSContract contract = this.contracts.get(position);
        // In name-first mode the title is the name, and the hint is the ipnr unless a non-empty
        // subtitle replaces it.
        if (this.showNameFirst) {
            titleLabel.setText(contract.getName());
            hintLabel.setText(contract.getIpnr());

            if (contract.getSubtitle() != null && !contract.getSubtitle().isEmpty()) {
                hintLabel.setText(contract.getSubtitle());
            }

        } else {
            // Otherwise the title is the name, or the ipnr when the name is null or blank, and the
            // hint is hidden. For example, a name of three spaces shows the ipnr.
            if (contract.getName() != null && !contract.getName().trim().isEmpty()) {
                titleLabel.setText(contract.getName());
            } else {
                titleLabel.setText(contract.getIpnr());
            }

            hintLabel.setVisibility(View.GONE);
        }

        // Exactly one button is visible and enabled. The other is INVISIBLE, so it keeps its space
        // and the row layout does not shift.
        if (editMode) {
            selectButton.setVisibility(View.INVISIBLE);
            selectButton.setEnabled(false);
            editButton.setVisibility(View.VISIBLE);
            editButton.setEnabled(true);

        } else {
            editButton.setVisibility(View.INVISIBLE);
            editButton.setEnabled(false);
            selectButton.setVisibility(View.VISIBLE);
            selectButton.setEnabled(true);
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}

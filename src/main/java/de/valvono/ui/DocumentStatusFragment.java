/*
 * Shows the status tab of the session's current document: its creation date and a history list fed
 * by DocumentHistoryAdapter. The constructor loads the document and starts a
 * DSDocumentStateProvider with this fragment as listener. That provider may call
 * enableDeleteButton or disableDeleteButton before any menu exists, so the delete choice is stored
 * in mDeleteEnabled and applied again in onCreateOptionsMenu. Delete, back and home actions are
 * handed to the parent DocumentPagerFragment.
 */
package de.valvono.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import de.valvono.DSConfigurationUtils;
import de.valvono.adapter.DocumentHistoryAdapter;
import de.valvono.base.BaseFragment;
import de.valvono.domain.DSDocument;
import de.valvono.provider.document.DocumentProvider;
import de.valvono.provider.document.DocumentProviderBuilder;
import de.valvono.provider.documentstateprovider.DSDocumentStateProvider;
import de.valvono.provider.documentstateprovider.DSDocumentStateProviderListener;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.ToolbarStyler;

import java.text.DateFormat;
import java.util.Date;

public class DocumentStatusFragment extends BaseFragment implements DSDocumentStateProviderListener {
    private MenuItem mMenuItemDeleteDocument;
    // The state provider's last word on deleting, kept for a menu made after it.
    private boolean mDeleteEnabled = true;

    public DSDocument mCurrentDocument;
    public DocumentProvider mDocumentProvider;

    public TextView mDocumentStatusCreationDateTextView;
    public ListView mDocumentStatusListView;

    public DocumentHistoryAdapter mDocumentStatusAdapter;


    /**
     * The state provider is notified here, before onCreateView and onCreateOptionsMenu, so its
     * callbacks can arrive before any view or menu item exists.
     */
    public DocumentStatusFragment(){

        DocumentProviderBuilder documentProviderBuilder = new DocumentProviderBuilder();
        documentProviderBuilder.setUseDocumentIdFromSession(true);
        mDocumentProvider = documentProviderBuilder.build();

        // Dereferenced right below, so the constructor needs currentDocument() to return a
        // document.
        mCurrentDocument = mDocumentProvider.currentDocument();

        DSDocumentStateProvider stateProvider = new DSDocumentStateProvider(mCurrentDocument.getCurrentDocumentHistory(),this);

        stateProvider.notifyEnteredScreen();

    }

    @Override
    public TabTitle getTabTitle() {
        TabTitle tabTitle;
        // A document in error state gets an error-icon title; any other gets the plain upper-case
        // title.
        if(mCurrentDocument.isInErrorState()){
            tabTitle = new IconTabTitle(ResourceUtils.getString(StringResources.document_tabbar_item_status), DrawableIds.error_icon);
        }else{
            tabTitle = new UpperCaseTabTitle(ResourceUtils.getString(StringResources.document_tabbar_item_status));
        }

        return tabTitle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutIds.ds_fragment_document_status, container, false);

        view.setBackgroundColor(DSConfigurationUtils.commonViewBackgroundColor());

        setHasOptionsMenu(true);


        mDocumentStatusAdapter = new DocumentHistoryAdapter(mCurrentDocument);

        mDocumentStatusListView = view.findViewById(ViewIds.document_status_vertical_list_view);
        mDocumentStatusListView.setAdapter(mDocumentStatusAdapter);

        mDocumentStatusListView.setClickable(false);

        mDocumentStatusCreationDateTextView = view.findViewById(ViewIds.document_status_creation_date);

        mDocumentStatusCreationDateTextView.setTextColor(DSConfigurationUtils.documentStatusPageHintColor());

        DateFormat shortTimeDateFormat = DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM,DateFormat.SHORT);

        // The creation time is in seconds and is multiplied by 1000L to get milliseconds, which
        // keeps the product in long arithmetic. The format uses a medium date and a short time in
        // the default locale.
        mDocumentStatusCreationDateTextView.setText(String.format(ResourceUtils.getString(StringResources.document_status_creation_date),
                shortTimeDateFormat.format(new Date(mCurrentDocument.getDateCreated() * 1000L))));

        return view;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemID = item.getItemId();
        // The delete and unmatched branches fall through to invalidateOptionsMenu and return true.
        // The home branch saves and returns false, which leaves the event to other handlers.
        if (itemID == ViewIds.navbar_document_delete) {

            ((DocumentPagerFragment) getParentFragment()).confirmDelete();

        } else if (itemID == android.R.id.home) {

            LOG.debug("Go back");
            ((DocumentPagerFragment) getParentFragment()).saveDocument();
            return false;

        } else {
            LOG.debug("default");
        }


        getActivity().invalidateOptionsMenu();
        return true;
    }

    private void hideIrrelevantMenuItems(Menu menu) {
        if(menu == null) {
            return;
        }

        // The confirm action from the shared document menu is always hidden on this tab.
        MenuItem confirmDocumentItem 	= menu.findItem(ViewIds.navbar_document_confirm);
        hideMenuItem(confirmDocumentItem);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.ds_document_menu, menu);

        mMenuItemDeleteDocument = menu.findItem(ViewIds.navbar_document_delete);

        ToolbarStyler.getInstance().applyMenuTitleColor(mMenuItemDeleteDocument);

        // Applies the last delete state reported by the state provider, including one that arrived
        // before this menu existed.
        if (mDeleteEnabled) {
            showMenuItem(mMenuItemDeleteDocument);
        } else {
            hideMenuItem(mMenuItemDeleteDocument);
        }
        hideIrrelevantMenuItems(menu);
    }

    @Override
    public void onHardwareBackPressed(){
        ((DocumentPagerFragment) getParentFragment()).saveDocument();
    }

    /**
     * Always asks for the documents list on back press; onHardwareBackPressed saves the document
     * through the parent first.
     */
    @Override
    public boolean shouldShowMyDocumentsOnBackPressed(){
        return true;
    }

    /**
     * This listener callback and the others with empty bodies leave the screen unchanged; only the
     * delete-button callbacks act here.
     */
    @Override
    public void layoutAsMainState() {

    }

    @Override
    public void layoutAsSubState() {

    }

    @Override
    public void layoutAsErrorState() {

    }

    @Override
    public void showText(String text) {

    }

    @Override
    public void disableSendButton() {

    }

    @Override
    public void disableCellClick() {

    }

    @Override
    public void disableDeleteButton() {
        // The item is null until onCreateOptionsMenu runs, which then hides it.
        mDeleteEnabled = false;
        hideMenuItem(mMenuItemDeleteDocument);
    }

    @Override
    public void enableItalicTextStyle() {

    }

    @Override
    public void disableItalicTextStyle() {

    }

    @Override
    public void showProgressIndicator() {

    }

    @Override
    public void hideProgressIndicator() {

    }

    @Override
    public void resolveErrorStatus() {

    }

    @Override
    public void enableDeleteButton() {
        // Stored as well as applied, so a menu inflated later also shows the item.
        mDeleteEnabled = true;
        showMenuItem(mMenuItemDeleteDocument);
    }

    @Override
    public void enableSendButton() {

    }

    @Override
    public void enableCellClick() {

    }
}

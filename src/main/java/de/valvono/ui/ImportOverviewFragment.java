/*
 * Offers the two ways to import a file: into a new document or into an existing one. Each button
 * dispatches an action state through ActionHandlerStack, and that state moves the flow on. The
 * existing-document button is hidden when no stored document passes StatusDocumentFilter, the
 * filter ImportExistingDocumentFragment uses for its list. So that button appears only when that
 * list would have entries. On resume the fragment sets the title, refreshes the host activity and
 * clears the keep-screen-on flag.
 */
package de.valvono.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.valvono.action.ActionHandlerStack;
import de.valvono.action.ActionState;
import de.valvono.adapter.StatusDocumentFilter;
import de.valvono.domain.DSDocument;
import de.valvono.base.BaseFragment;
import de.valvono.provider.document.DocumentProviderBuilder;
import de.valvono.sdk.R;
import de.valvono.appstate.AppState;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.ToolbarStyler;

public class ImportOverviewFragment extends BaseFragment {

    // --- OVERRIDDEN METHODS

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.ds_fragment_import_overview, container, false);
        final View newDocumentButton = rootView.findViewById(R.id.import_with_new_doc_btn);
        final View existingDocumentButton = rootView.findViewById(R.id.import_with_existing_doc_btn);
        newDocumentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionHandlerStack.dispatch(ActionState.ACTION_STATE_DOCUMENT_CREATED);
            }
        });
        existingDocumentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionHandlerStack.dispatch(ActionState.ACTION_STATE_DOCUMENTS_LISTED);
            }
        });
        //hide "import with an existing document button" if there are no documents to import
        final DSDocument[] documents = new DocumentProviderBuilder().build().documentList();
        if (new StatusDocumentFilter().filter(documents).isEmpty()) {
            existingDocumentButton.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ToolbarStyler.getInstance().setTitleText(ResourceUtils.getString(R.string.title_my_documents));
        AppState.getInstance().getHostActivity().refresh();
        // Clears any keep-screen-on flag left on the window, so the screen can turn off on this
        // overview again.
        AppState.getInstance().getHostActivity().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}

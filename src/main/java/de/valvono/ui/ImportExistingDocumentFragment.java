/*
 * Lists the stored documents a file can be imported into. It reuses the DocumentsFragment list but
 * hides the tutorial and the options menu, and sets its own toolbar title. It builds the items
 * only from documents that pass StatusDocumentFilter.
 */
package de.valvono.ui;

import android.os.Bundle;

import de.valvono.adapter.documents.DocumentItem;
import de.valvono.adapter.documents.DocumentType;
import de.valvono.adapter.StatusDocumentFilter;
import de.valvono.domain.DSDocument;
import de.valvono.sdk.R;
import de.valvono.appstate.AppState;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.ToolbarStyler;

import java.util.ArrayList;
import java.util.List;

public class ImportExistingDocumentFragment extends DocumentsFragment {

    @Override
    protected boolean shouldShowTutorial() {
        return false;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The options menu is turned off again on every resume, after the parent's onResume.
        setHasOptionsMenu(false);
        ToolbarStyler.getInstance().setTitleText(ResourceUtils.getString(R.string.title_file_import_choose_existing_document));
        AppState.getInstance().getHostActivity().refresh();
    }

    @Override
    List<DocumentItem> buildDocumentItems() {
        final List<DocumentItem> result = new ArrayList<>();
        final DSDocument[] documents = documentProvider.documentList();
        for (final DSDocument document : new StatusDocumentFilter().filter(documents)) {
            // Each document is wrapped as a default document item that shares the fragment's
            // server provider.
            final DocumentItem documentItem = new DocumentItem(document, serverProvider, DocumentType.DEFAULT_DOCUMENT, false, false);
            result.add(documentItem);
        }
        return result;
    }
}

/*
 * Drives the file import flow. It passes contract listing down to the handler beneath it on the
 * stack and shows the import fragments. It runs document creation, or the addition of files to a
 * chosen document, through TaskRunner behind a progress dialog. Its document provider is built
 * with this handler as listener, so the provider's completion callbacks return here. On success
 * the dialog closes, this handler pops itself and the document pager is shown. An error only
 * closes the dialog.
 */
package de.valvono.action;

import app.resources.StringResources;

import de.valvono.appstate.AppState;
import de.valvono.appstate.ScanController;
import de.valvono.base.BaseFragment;
import de.valvono.ui2.ActionCallback;
import de.valvono.domain.DSPage;
import de.valvono.provider.document.DocumentListener;
import de.valvono.provider.document.DocumentProvider;
import de.valvono.provider.document.DocumentProviderBuilder;
import de.valvono.ui.components.circularProgressViewDialog.ProgressDialogController;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.TaskRunner;

/**
 * Handles actions of the file import flow.
 */
public class FileImportActionHandler extends DefaultActionHandler implements DocumentListener {


    /**
     * Built once per handler and used by the tasks that handleAction starts.
     */
    private final DocumentProvider documentService;

    public FileImportActionHandler() {
        DocumentProviderBuilder builder = new DocumentProviderBuilder();
        builder.setUseDocumentIdFromSession(true);
        // Registering this instance as listener routes the provider's image callbacks, including
        // the all-images success and error, back to this class.
        builder.setListener(this);
        documentService = builder.build();
    }

    @Override
    public BaseFragment handleAction(ActionState actionState, BaseFragment result) {
        currentResult = result;
        BaseFragment baseFragment = null;

        switch (actionState) {
            case ACTION_STATE_CONTRACTS_LISTED:
                ActionHandler previousHandler = ActionHandlerStack.getPreviousHandler(this);
                // The delegate's return value is ignored, and this handler returns the fragment it
                // was given.
                previousHandler.handleAction(actionState, currentResult);
                break;
            case ACTION_STATE_CONTRACT_SELECTED:
                ActionHandlerStack.pop();
                ScanController.getInstance().showDocumentSelected();
                break;
            case ACTION_STATE_DOCUMENTS_LISTED:
                baseFragment = AppState.getInstance().getImportExistingDocumentFragment();
                showResult(baseFragment, true);
                break;
            case ACTION_STATE_DOCUMENT_SELECTED:
                // In this class the dialog is hidden only by the two all-images callbacks.
                ProgressDialogController.showProgressDialog(ResourceUtils.getString(StringResources.title_loading_spinner),
                        ResourceUtils.getString(StringResources.file_import_loading_existing_document_message));
                ActionCallback existingProcess = new ActionCallback() {
                    @Override
                    public void run() {
                        documentService.addFilesToSelectedDocumentForFileImport();
                    }
                };
                // This branch returns currentResult unchanged; the pager is shown later from
                // onAddAllImagesSuccess.
                TaskRunner.runInBackground(existingProcess);
                break;
            case ACTION_STATE_DOCUMENT_CREATED:
                ProgressDialogController.showProgressDialog(ResourceUtils.getString(StringResources.title_loading_spinner),
                        ResourceUtils.getString(StringResources.file_import_loading_new_document_message));
                ActionCallback newProcess = new ActionCallback() {
                    @Override
                    public void run() {
                        documentService.createDocumentForFileImport();
                    }
                };
                // Same pattern as the document-selected branch, but a new document is created for
                // the imported files.
                TaskRunner.runInBackground(newProcess);
                break;
            case ACTION_STATE_IMAGE_SCANNED:
                baseFragment = AppState.getInstance().getImportOverviewFragment();
                showResult(baseFragment, true);
                break;
        }
        return currentResult;
    }

    @Override
    public void onAddImageToPageSuccess(DSPage dsPage) {

    }

    @Override
    public void onAddImageToPageError(DSPage dsPage) {

    }

    @Override
    public void onAddAllImagesError() {
        ProgressDialogController.hideProgressDialog();
    }

    @Override
    public void onAddAllImagesSuccess() {
        ProgressDialogController.hideProgressDialog();
        // The import flow is done, so this handler is removed before the document pager is shown.
        ActionHandlerStack.pop();

        // The document pager keeps its selection; showFragment does not add it to the back stack.
        AppState.getInstance().getDocumentPagerFragment().setPreserveSelection(true);
        showResult(AppState.getInstance().getDocumentPagerFragment(), false);
    }
}

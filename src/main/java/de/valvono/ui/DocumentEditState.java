/*
 * Holds the editing state behind the document screen: it pairs a DocumentProvider, which supplies
 * and saves the current document, with a DocumentServerProvider that uploads it. init() must run
 * first, because both providers are null until then. The UI stores the remark, IBAN and depositor
 * through setters, and validateAccount() later applies them. validateAccount() turns them into an
 * EnumSet of SaveResult flags. saveAndSync() runs that validation and then saves through the
 * provider. The document itself is fetched from the provider on every call, never cached here.
 */
package de.valvono.ui;

import de.valvono.domain.DSDocument;
import de.valvono.provider.document.DocumentProvider;
import de.valvono.provider.document.DocumentProviderBuilder;
import de.valvono.provider.document.server.DocumentServerProvider;
import de.valvono.provider.document.server.DocumentServerProviderBuilder;
import de.valvono.services.DSDocumentService;
import de.valvono.services.DSUserService;
import de.valvono.appstate.ScanController;

import java.util.EnumSet;

public class DocumentEditState {

    /**
     * Null until init(); currentDocument() and every method that uses it need it to be set.
     */
    private DocumentProvider documentProvider;

    private DocumentServerProvider serverProvider;

    /**
     * validateAccount returns these as combined flags, e.g. FAILURE together with IBAN_INVALID, or
     * SUCCESS together with IBAN_UPDATED.
     */
    public enum SaveResult {
        SUCCESS, FAILURE, IBAN_UPDATED, IBAN_INVALID, DEPOSITOR_INVALID
    }

    /**
     * Stays null until setRemark1 is called; validateAccount only forwards it once it is non-null.
     */
    private String remark1;

    /**
     * Null means the field was never set; validateAccount treats one null and one set value as
     * invalid input.
     */
    private String depositor, iban;

    public void requestAddPage() {
        ScanController.getInstance().onAddPageRequested();
    }

    public void setRemark1(String text) {
        // A null argument becomes "", so any call to this setter makes validateAccount forward a
        // remark.
        remark1 = text != null ? text : "";
    }

    public void deleteCurrentDocument() {
        documentProvider.deleteDocument(currentDocument());
    }

    public void setDepositor(String depositor) {
        this.depositor = depositor;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public boolean isInSentOrErrorState() {
        return currentDocument().isInSentState() || currentDocument().isInErrorState();
    }

    public DSDocument currentDocument() {
        return documentProvider.currentDocument();
    }

    public DocumentProvider getDocumentProvider() {
        return documentProvider;
    }

    public boolean hasContract() {
        // -1 is the contract id that marks a document with no contract.
        return currentDocument().getContractId() != -1L;
    }

    public void init() {
        DocumentProviderBuilder documentProviderBuilder = new DocumentProviderBuilder();
        // The provider is told to take the id of its current document from the session.
        documentProviderBuilder.setUseDocumentIdFromSession(true);
        documentProvider = documentProviderBuilder.build();
        DocumentServerProviderBuilder serverProviderBuilder = new DocumentServerProviderBuilder();
        serverProvider = serverProviderBuilder.build();
    }

    public boolean isReadOnly() {
        // Unlike isInSentOrErrorState, a document in the error state is read-only here only when
        // it is not editable.
        return currentDocument().isInSentState() || !currentDocument().isEditable();
    }

    public boolean hasPendingStatus() {
        return documentProvider.currentDocument().getStatus() == DSDocument.DocumentStatus.DSDocumentStatusAccountResultAvailable.getValue();
    }

    void onViewAppeared() {
        documentProvider.viewAppeared();
    }

    /**
     * Validation runs first, so the remark and account values are handed over before the save; the
     * save is skipped for documents already sent successfully or in the error state.
     */
    public void saveAndSync() {
        this.validateAccount();
        if (!currentDocument().hasBeenSentSuccessfully()
                && !currentDocument().isInErrorState()) {
            documentProvider.saveDocument(currentDocument());
        }
    }

    /**
     * Uploads with the backend upload type, then asks ScanController to show the created-document
     * screen and clear.
     */
    public void uploadDocument() {
        serverProvider.doUploadDocumentWithUploadType(documentProvider.currentDocument(),
                DocumentServerProvider.UploadType.DOCUMENT_SERVER_PROVIDER_UPLOAD_TYPE_BACKEND);
        ScanController.getInstance().showDocumentCreatedAndClear();
    }

    /**
     * The checks run in order. If only one of iban and depositor is set, the call fails and flags
     * the missing one. If both are empty or default, or if they equal the document's stored remark
     * values, the call succeeds without saving. Otherwise the call hands both to DSUserService and
     * maps that result to flags.
     */
    public EnumSet<SaveResult> validateAccount() {
        if (this.remark1 != null) {
            DSDocumentService.setRemark1ForCurrentDocument(this.remark1);
        }
        if (this.iban != null || this.depositor != null) {
            if (this.iban == null) {//invalid state: only depositor has been set
                return EnumSet.of(SaveResult.FAILURE, SaveResult.IBAN_INVALID);
            } else if (this.depositor == null) {//invalid state: only iban has been set
                return EnumSet.of(SaveResult.FAILURE, SaveResult.DEPOSITOR_INVALID);
            } else {
                // Example: iban "DE" with depositor "" skips the save and returns SUCCESS. Iban
                // "DE" with depositor "Anna" goes on to the checks below.
                if ((!this.iban.isEmpty() && !this.iban.equals("DE")) || !this.depositor.isEmpty()) {//validate account unless both fields are default or empty
                    // An account that matches what the document already stores needs no save and
                    // yields SUCCESS without IBAN_UPDATED.
                    if (this.iban.equals(currentDocument().getRemarkIban()) && this.depositor.equals(currentDocument().getRemarkDepositor())) {
                        return EnumSet.of(SaveResult.SUCCESS);
                    }
                    final DSUserService.AccountInformationSaveResult saveResult = DSUserService.saveAccountInformationWithSaveMode(DSUserService.AccountInformationSaveMode.AccountInformationSaveModeDocument, iban, depositor);
                    switch (saveResult) {
                        case AccountInformationSaveSuccess:
                            return EnumSet.of(SaveResult.SUCCESS, SaveResult.IBAN_UPDATED);
                        case AccountInformationSaveFailureInvalidIban:
                            return EnumSet.of(SaveResult.FAILURE, SaveResult.IBAN_INVALID);
                        case AccountInformationSaveFailureInvalidDepositor:
                            return EnumSet.of(SaveResult.FAILURE, SaveResult.DEPOSITOR_INVALID);
                        // Any other service result is reported as a plain FAILURE with no field
                        // flag.
                        default:
                            return EnumSet.of(SaveResult.FAILURE);
                    }
                }
                return EnumSet.of(SaveResult.SUCCESS);
            }
        }
        return EnumSet.of(SaveResult.SUCCESS);
    }
}

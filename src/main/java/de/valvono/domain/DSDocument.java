/*
 * Java handle to a native document. Most data comes from native methods working on nativeObj: ids,
 * remarks, status, page counts, histories, the contract, a thumbnail Mat and field values. Two
 * upload-progress fields are kept only on the Java side. isInDraftState and
 * hasBeenSentSuccessfully classify the status int from getStatus() against DocumentStatus, and the
 * native remark edit mode int is mapped to DocumentRemarkEditMode. getUpdateCount adds the inbox
 * unread count for this document's id to the document's own unread count.
 */
package de.valvono.domain;

import de.valvono.smartinfo.provider.DSInboxProviderBuilder;

import org.opencv.core.Mat;

public class DSDocument {

    public final long nativeObj;
    /**
     * Upload progress is held only in Java fields and is not stored in the native object. A new
     * wrapper for the same native document therefore starts both fields at 0.
     */
    private int currentUploadedPageIndex;
    private int currentUploadedPageId;

    public DSDocument() {
        nativeObj = createNativeObj();
    }

    public DSDocument(long nativeObj) {
        if (nativeObj == 0L) {
            throw new UnsupportedOperationException("Native object " + DSDocument.class.getName() + " address is NULL");
        }
        this.nativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        deleteNativeObj();
        super.finalize();
    }

    public native int getId();

    public native long getContractId();

    public native String getRemarkIban();

    public native String getRemarkDepositor();

    public native String getRemark1();

    public native long getDateCreated();

    public native int getSortOrder();

    public native int getStatus();

    public native String getStatusText();

    public native int getUnreadCount();

    public native int getUploadedPagesCount();

    public native int getPagesCount();

    private native int getDocumentRemarkEditMode();

    public native boolean isAllowedToAddPage();

    public native String getHeadlineDateString();

    public native int getProgressStep();

    public native DSDocumentHistory getCurrentDocumentHistory();

    public native DSDocumentHistory[] documentHistories();

    public native DSContract contract();

    public native void setStatus(int status);

    public native Mat thumbnail();

    public native boolean shouldShowDocumentInfoOverlay();

    public native boolean isEditable();

    public native boolean isInErrorState();

    public native boolean isInSentState();

    public native DSFieldConfiguration getFieldConfiguration();

    public native String getFieldValue(String fieldGroupName, String fieldName);

    public int getCurrentUploadedPageIndex() {
        return currentUploadedPageIndex;
    }

    public void setCurrentUploadedPageIndex(int currentUploadedPageIndex) {
        this.currentUploadedPageIndex = currentUploadedPageIndex;
    }

    public int getCurrentUploadedPageId() {
        return currentUploadedPageId;
    }

    public void setCurrentUploadedPageId(int currentUploadedPageId) {
        this.currentUploadedPageId = currentUploadedPageId;
    }

    /**
     * Each call builds a fresh inbox provider filtered by this document's id. For example, 2
     * unread inbox entries plus a native unread count of 1 gives 3.
     */
    public int getUpdateCount() {
        DSInboxProviderBuilder providerBuilder = new DSInboxProviderBuilder();
        providerBuilder.setReferenceId(getId());
        return providerBuilder.build().getUnreadCount() + getUnreadCount();
    }

    /**
     * Names the native status ints. The values have gaps, so statuses are compared by getValue()
     * and never by ordinal().
     */
    public enum DocumentStatus {
        DSDocumentStatusDeleted(-999),
        DSDocumentStatusInitialized(0),
        DSDocumentStatusCreatedNotSend(1),
        DSDocumentStatusCreatedShouldSend(2),
        DSDocumentStatusSent(4),
        DSDocumentStatusConnectionProblems(901),
        DSDocumentStatusCellularNotAllowed(902),
        DSDocumentStatusUploadBlocked(903),
        DSDocumentStatusUploaded(10000),
        DSDocumentStatusInProgress(10001),
        DSDocumentStatusDone(10002),
        DSDocumentStatusAccountResultAvailable(10500);

        private final int value;

        DocumentStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Status 902 (CellularNotAllowed) counts as draft, as do the other two blocked upload states.
     * Deleted (-999) and any int outside the enum belong neither to this set nor to
     * hasBeenSentSuccessfully's.
     */
    public boolean isInDraftState() {
        int status = getStatus();
        return (status == DocumentStatus.DSDocumentStatusCreatedNotSend.getValue()
                || status == DocumentStatus.DSDocumentStatusInitialized.getValue()
                || status == DocumentStatus.DSDocumentStatusCellularNotAllowed.getValue()
                || status == DocumentStatus.DSDocumentStatusConnectionProblems.getValue()
                || status == DocumentStatus.DSDocumentStatusUploadBlocked.getValue());
    }

    /**
     * CreatedShouldSend (2) already counts as sent here. The two sets are therefore disjoint and
     * together cover every enum value except Deleted.
     */
    public boolean hasBeenSentSuccessfully() {
        int status = getStatus();
        return (status == DocumentStatus.DSDocumentStatusUploaded.getValue()
                || status == DocumentStatus.DSDocumentStatusInProgress.getValue()
                || status == DocumentStatus.DSDocumentStatusDone.getValue()
                || status == DocumentStatus.DSDocumentStatusSent.getValue()
                || status == DocumentStatus.DSDocumentStatusCreatedShouldSend.getValue()
                || status == DocumentStatus.DSDocumentStatusAccountResultAvailable.getValue()
        );
    }

    public enum DocumentRemarkEditMode {
        DSDocumentRemarkEditModeView(0),
        DSDocumentRemarkEditModeEdit(1);

        private final int value;

        DocumentRemarkEditMode(int value) {
            this.value = value;
        }

        /**
         * Searches both modes in order and returns null for any int other than 0 or 1, so
         * documentRemarkEditMode can return null.
         */
        public static DocumentRemarkEditMode fromValue(int value) {
            DocumentRemarkEditMode result = null;
            for (DocumentRemarkEditMode mode : values()) {
                if (mode.getValue() == value) {
                    result = mode;
                    break;
                }
            }
            return result;
        }

        public int getValue() {
            return value;
        }
    }


    public DocumentRemarkEditMode documentRemarkEditMode() {
        return DocumentRemarkEditMode.fromValue(getDocumentRemarkEditMode());
    }

    private native void deleteNativeObj();

    private native long createNativeObj();

}

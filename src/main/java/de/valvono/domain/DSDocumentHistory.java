/*
 * Java handle to one native document history entry, read through native getters on nativeObj: its
 * id, owning document id, creation and last-update times, and status with text. A new instance
 * creates a native object; the long constructor wraps a non-zero address, and finalize() deletes
 * the native object.
 */
package de.valvono.domain;

public class DSDocumentHistory {

    public final long nativeObj;

    public DSDocumentHistory() {
        nativeObj = createNativeObj();
    }

    public DSDocumentHistory(long nativeObj) {
        if (nativeObj == 0L) {
            throw new UnsupportedOperationException("Native object " + DSDocumentHistory.class.getName() + " address is NULL");
        }
        this.nativeObj = nativeObj;
    }

    @Override
    protected void finalize() throws Throwable {
        deleteNativeObj();
        super.finalize();
    }

    public native int getId();

    public native int getDocumentId();

    public native long getDateCreated();

    public native long getDateLastUpdated();

    public native int getStatus();

    public native String getStatusText();

    private native long createNativeObj();

    private native void deleteNativeObj();

}

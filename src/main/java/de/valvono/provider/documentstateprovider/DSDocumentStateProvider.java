/*
 * Wraps a native document state object: the constructor creates it from a document history and
 * listener and keeps its handle, notifyEnteredScreen forwards to it, and finalization deletes it.
 */
package de.valvono.provider.documentstateprovider;

import de.valvono.domain.DSDocumentHistory;

public class DSDocumentStateProvider {

    private long mNativeHandle;

    public DSDocumentStateProvider(DSDocumentHistory documentHistory, DSDocumentStateProviderListener listener) {
        mNativeHandle = createNativeObject(documentHistory, listener);
    }

    private native long createNativeObject(DSDocumentHistory documentHistory, DSDocumentStateProviderListener listener);

    private native void deleteNativeObject(long nativeHandle);

    public void notifyEnteredScreen() {
        enteredScreen(mNativeHandle);
    }

    private native void enteredScreen(long nativeHandle);

    @Override
    protected void finalize() throws Throwable {
        // Runs only when the garbage collector finalizes this wrapper, so the native object lives
        // until then.
        deleteNativeObject(mNativeHandle);
        super.finalize();
    }
}

/*
 * Wraps a native hashed-content object by its address and exposes its bytes and hash string. An
 * instance built from a byte array owns the native object and deletes it in free(). An instance
 * built from an existing address only borrows it, so free() just forgets the address. After
 * free(), both accessors throw IllegalStateException.
 */
package de.valvono.datasync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DSHashedContent {

    private static final Logger sLogger = LoggerFactory.getLogger(DSHashedContent.class);

    private long nativeObj;
    /**
     * True only when this instance created the native object and so must delete it.
     */
    private final boolean owner;

    DSHashedContent(final long nativeContentObj) {
        nativeObj = nativeContentObj;
        owner = false;
    }

    public DSHashedContent(byte[] data) {
        nativeObj = createNativeObj(data);
        owner = true;
    }

    @Override
    protected void finalize() throws Throwable {
        free();
        super.finalize();
    }

    public void free() {
        if (owner && nativeObj != 0) {
            sLogger.debug("free HashedContent");
            freeNativeObj(nativeObj);
        }
        nativeObj = 0;
    }

    public byte[] getData() {
        checkState();
        return getDataFromNativeObj(nativeObj);
    }

    public String getHashString() {
        checkState();
        return getHashStringFromNativeObj(nativeObj);
    }

    private void checkState() {
        if (nativeObj == 0) {
            throw new IllegalStateException("HashContent already released");
        }
    }

    private native long createNativeObj(byte[] data);
    private native void freeNativeObj(long nativeObj);
    private native byte[] getDataFromNativeObj(long nativeObj);
    private native String getHashStringFromNativeObj(long nativeObj);
}

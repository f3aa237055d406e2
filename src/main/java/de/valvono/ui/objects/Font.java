/*
 * Wraps a native font handle: the no-argument constructor creates one natively, while the other
 * constructor adopts a given handle and rejects zero. Size and name are read natively, and
 * finalize releases the handle.
 */
package de.valvono.ui.objects;

public class Font {
    public final long nativeObj;

    public Font() {
        nativeObj = createNativeObj();
    }

    public Font(long nativeObj) {
        if (nativeObj == 0)
            throw new UnsupportedOperationException("Native object "+ Font.class.getName()+" address is NULL");
        this.nativeObj = nativeObj;
    }
    private native long createNativeObj();
    private native void deleteNativeObj();

    public native int getSize();
    public native String getName();

    @Override
    protected void finalize() throws Throwable {
        deleteNativeObj();
        super.finalize();
    }
}

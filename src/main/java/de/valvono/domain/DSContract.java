/*
 * Java handle to a native contract record. Its fields live natively and are read and written
 * through native methods tied to the nativeObj address. The no-argument and three-argument
 * constructors create a new native object, while the long constructor wraps an existing non-zero
 * address. finalize() deletes the native object when the wrapper is collected.
 */
package de.valvono.domain;

public class DSContract {

	public final long nativeObj;

	public DSContract() {
		nativeObj = createNativeObj();
	}

	public DSContract(long nativeObj) {
	    // Rejecting address 0 here means every wrapped instance holds a non-zero address.
	    if (nativeObj == 0L) {
	        throw new UnsupportedOperationException("Native object " + DSContract.class.getName() + " address is NULL");
	    }
		this.nativeObj = nativeObj;
	}

	/**
	 * The native object has to exist before the setters run, because they write into it.
	 */
	public DSContract(String name, String ipnr, String type) {
	    nativeObj = createNativeObj();
	    setName(name);
	    setIpnr(ipnr);
	    setType(type);
    }

	@Override
	protected void finalize() throws Throwable {
	    deleteNativeObj();
		super.finalize();
	}

	public native long getId();

	public native String getName();

	public native String getType();

	public native String getIpnr();

	public native String getExporter();

	public native void setName(String name);

	public native void setType(String contractTypeName);

	public native void setIpnr(String ipnr);

	public native void setExporter(String exporter);

	public native String getSubtitle();

	public native void setSubtitle(String subtitle);

	private native long createNativeObj();

	private native void deleteNativeObj();

}

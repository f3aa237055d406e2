/*
 * Java side of a contracts provider whose data and view-state logic are native methods, with
 * initialize() called once when the class loads. The most recently initialized instance is kept in
 * a static field. The static did* methods need no instance reference and forward download events
 * to that instance's ContractsListener through TaskRunner.runOnMainThread. saveContract and
 * deleteContract wrap private native calls, and saveContract turns the raw code into a
 * ContractSaveResult.
 */
package de.valvono.provider.contracts;

import de.valvono.domain.DSContract;
import de.valvono.ui2.ActionCallback;
import de.valvono.utils.TaskRunner;

public class DSContractsProviderImpl implements ContractsProvider {

    /**
     * Most recently initialized provider; every static callback reads it.
     */
    private static DSContractsProviderImpl sInstance;

    private ContractsListener mListenerInterface;

    protected DSContractsProviderImpl() {
        super();
    }

    @Override
    public ContractsProvider initWithBuilder(ContractsProviderBuilder builder) {

        DSContractsProviderImpl lastInstance = sInstance;
        // The new instance takes over before the listener is chosen, so later callbacks reach it
        // even if it ends up with no listener.
        sInstance = this;

        ContractsListener listener = null;
        // Listener precedence is the builder's, else the previous instance's, else none. None
        // leaves mListenerInterface null, so the did* callbacks do nothing.
        if (builder.getListener() != null) {
            listener = builder.getListener();
        } else if (lastInstance != null) {
            listener = lastInstance.mListenerInterface;
        } else {
            return this;
        }

        mListenerInterface = listener;

        return this;
    }

    public static void didStartDownloadingContracts() {
        if (sInstance != null && sInstance.mListenerInterface != null) {
            // run() reads sInstance again when it executes, so a provider initialized in between
            // receives the event.
            TaskRunner.runOnMainThread(new ActionCallback() {
                @Override
                public void run() {
                    sInstance.mListenerInterface.onContractsDownloadStarted();
                }
            });
        }
    }

    public static void didFinishDownloadingContractsSuccessfully() {
        if (sInstance != null && sInstance.mListenerInterface != null) {
            TaskRunner.runOnMainThread(new ActionCallback() {
                @Override
                public void run() {
                    sInstance.mListenerInterface.onContractsDownloadFinished();
                }
            });
        }
    }

    public static void didFinishDownloadingContractsWithError() {
        if (sInstance != null && sInstance.mListenerInterface != null) {
            TaskRunner.runOnMainThread(new ActionCallback() {
                @Override
                public void run() {
                    sInstance.mListenerInterface.onContractsDownloadFailed();
                }
            });
        }
    }

    @Override
    public native void doFetchContractList();

    @Override
    public native void importContractList(DSContract[] contracts);

    @Override
    public native DSContract[] contractList();

    @Override
    public native boolean shouldShowTimeoutInfo();

    @Override
    public native boolean shouldShowSpinner();

    @Override
    public native boolean shouldShowErrorMessage();

    @Override
    public native boolean shouldShowNoContractsWarning();

    @Override
    public native boolean shouldShowContractList();

    @Override
    public native boolean shouldNavigateToContractList();

    @Override
    public native void doSelectContractId(long contractId);

    @Override
    public native void viewAppeared();

    @Override
    public native void viewDisappeared();

    @Override
    public native void viewLoaded();

    public native DSContract getCurrentContract();

    private native int saveDBContract(DSContract dsContract);

    public native DSContract contractWithId(long id);

    private native void deleteContractById(long id);


    public ContractSaveResult saveContract(DSContract contract) {

        // The native save returns a numeric code, and an unknown code becomes null.
        return ContractSaveResult.fromCode(saveDBContract(contract));
    }

    public void deleteContract(DSContract contract) {
        // A null contract throws NullPointerException before the native delete.
        this.deleteContractById(contract.getId());
    }

    private static native void initialize();

    static {
        // Static initializer, so the native initialize runs once before any instance exists.
        initialize();
    }
}

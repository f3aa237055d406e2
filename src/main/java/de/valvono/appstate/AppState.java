package de.valvono.appstate;

import android.content.Context;
import android.content.Intent;

import de.valvono.base.BaseFragment;
import de.valvono.core.DSManagerApi;
import de.valvono.base.HostActivity;
import de.valvono.provider.liveScan.LiveScanProvider;
import de.valvono.ui.ContractsFragment;
import de.valvono.ui.CropImageFragment;
import de.valvono.ui.DocumentPagerFragment;
import de.valvono.ui.DocumentsFragment;
import de.valvono.ui.ImageEditFragment;
import de.valvono.ui.ImportExistingDocumentFragment;
import de.valvono.ui.ImportOverviewFragment;
import de.valvono.ui.LiveScanFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder of the current context, host activity, session store and lazily created
 * fragments.
 */
public class AppState {


    /**
     * Swaps in a new instance but carries over the old context and session store when the new one
     * lacks them. Requires getInstance() to have run first, because the old instance is read
     * unguarded.
     */
    public static void replaceInstance(AppState instance) {
        Context instanceContext = AppState.instance.getContext();
        DSManagerApi instanceSessionStore = AppState.instance.getSessionStore();

        AppState.instance = instance;

        // Only fills gaps; values already set on the new instance are kept.
        if (instanceContext != null && instance.getContext() == null) {
            AppState.instance.setContext(instanceContext);
        }
        if(instanceSessionStore != null && instance.getSessionStore() == null) {
            AppState.instance.setSessionStore(instanceSessionStore);
        }
    }

    public enum LaunchMode {START_ACTIVITY, MAIN_ACTIVITY}

    private static AppState instance;

    private Context context;
    private DSManagerApi sessionStore;
    private BaseFragment documentSession;
    private HostActivity hostActivity;
    /**
     * Defaults to START_ACTIVITY until set otherwise.
     */
    private LaunchMode launchMode = LaunchMode.START_ACTIVITY;

    private LiveScanProvider.FlashMode flashMode = LiveScanProvider.FlashMode.FLASH_OFF;
    private ContractsFragment uiController;
    private LiveScanFragment settingsState;
    private ImageEditFragment contractState;
    private DocumentPagerFragment cropState;
    private CropImageFragment galleryState;
    private ImportExistingDocumentFragment listState;
    private ImportOverviewFragment filterState;
    private DocumentsFragment previewState;
    private boolean active = false;

    public List<Intent> pendingIntents = new ArrayList<>();
    public List<Intent> resultIntents = new ArrayList<>();
    private boolean recording = false;

    /**
     * Lazily creates the instance; no locking, so first use should happen on one thread.
     */
    public static AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    /**
     * Each fragment getter creates its fragment on first use and returns the same object until
     * clearStates() drops it.
     */
    public ContractsFragment getUiController() {
        if (uiController == null) {
            uiController = new ContractsFragment();
        }
        return uiController;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSessionStore(DSManagerApi sessionStore) {
        this.sessionStore = sessionStore;
    }

    /**
     * The host activity also becomes the current context, replacing any earlier one.
     */
    public void setHostActivity(HostActivity hostActivity) {
        this.hostActivity = hostActivity;
        setContext(hostActivity);
    }

    public void setDocumentSession(BaseFragment documentSession) {
        this.documentSession = documentSession;
    }

    public void setLaunchMode(LaunchMode launchMode) {
        this.launchMode = launchMode;
    }

    public void setFlashMode(LiveScanProvider.FlashMode flashMode) {
        this.flashMode = flashMode;
    }

    public void setContractState(ImageEditFragment contractState) {
        this.contractState = contractState;
    }

    public void setRecording(boolean recording) { this.recording = recording; }

    public CropImageFragment getGalleryState() {
        if (galleryState == null) {
            galleryState = new CropImageFragment();
        }

        return galleryState;
    }

    public HostActivity getHostActivity() {
        return hostActivity;
    }

    public LaunchMode getLaunchMode() {
        return launchMode;
    }

    public DSManagerApi getSessionStore() {
        return sessionStore;
    }

    public Context getContext() {
        return context;
    }

    public LiveScanProvider.FlashMode getFlashMode() {
        return flashMode;
    }

    public BaseFragment getDocumentSession() {
        return documentSession;
    }

    public DocumentPagerFragment getCropState() {

        if (cropState == null) {
            cropState = new DocumentPagerFragment();
        }

        return cropState;
    }

    public ImportExistingDocumentFragment getListState() {
        if(listState == null) {
            listState = new ImportExistingDocumentFragment();
        }
        return listState;
    }

    public ImportOverviewFragment getFilterState() {
        if(filterState == null) {
            filterState = new ImportOverviewFragment();
        }
        return filterState;
    }

    public ImageEditFragment getContractState() {
        if (contractState == null) {
            contractState = new ImageEditFragment();
        }

        return contractState;
    }

    public LiveScanFragment getSettingsState() {
        if (settingsState == null) {
            settingsState = new LiveScanFragment();
        }

        return settingsState;
    }

    public DocumentsFragment getPreviewState() {
        if (previewState == null) {
            previewState = new DocumentsFragment();
        }

        return previewState;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Drops cached fragments so the next getter builds new ones. listState, filterState, context,
     * host activity and flags survive this call.
     */
    public void clearStates() {
        documentSession = null;
        previewState = null;
        uiController = null;
        settingsState = null;
        contractState = null;
        cropState = null;
        galleryState = null;
    }

    public boolean isRecording() {
        return recording;
    }
}

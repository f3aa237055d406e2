/*
 * Keeps app-wide UI state in one lazily created shared instance. It holds the context and manager
 * API, the host activity with the fragment last shown, launch and flash modes, a recording flag
 * and a set of cached fragments. Each fragment getter builds its fragment on first call and then
 * returns the same object, so screens are reused across navigation until clearStates drops them.
 * setHostActivity also makes the activity the context. replaceInstance swaps the whole instance
 * but carries the old context and manager API into the new one where it has none.
 */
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

public class AppState {


    /**
     * Expects an instance to exist already, because the old context and manager API are read from
     * it before the swap; they are captured first since the assignment below replaces the object
     * this field points to.
     */
    public static void replaceInstance(AppState instance) {
        Context instanceContext = AppState.instance.getContext();
        DSManagerApi instanceManagerApi = AppState.instance.getManagerApi();

        AppState.instance = instance;

        // Only gaps are filled: if the old context is A and the new instance has none, it gets A;
        // if it already holds B, B stays. The manager API follows the same rule.
        if (instanceContext != null && instance.getContext() == null) {
            AppState.instance.setContext(instanceContext);
        }
        if(instanceManagerApi != null && instance.getManagerApi() == null) {
            AppState.instance.setManagerApi(instanceManagerApi);
        }
    }

    public enum LaunchMode {START_ACTIVITY, MAIN_ACTIVITY}

    private static AppState instance;

    private Context context;
    private DSManagerApi managerApi;
    /**
     * Last fragment recorded through setShownFragment; ScanController.reopenDocument shows it
     * again.
     */
    private BaseFragment shownFragment;
    private HostActivity hostActivity;
    /**
     * Starts as START_ACTIVITY; in that mode showFileImportDialog sends a logged-in user to the
     * main activity instead of offering the import.
     */
    private LaunchMode launchMode = LaunchMode.START_ACTIVITY;

    private LiveScanProvider.FlashMode flashMode = LiveScanProvider.FlashMode.FLASH_OFF;
    /**
     * Fragment cache filled by the getters below; a null field means the next getter call builds a
     * new fragment.
     */
    private ContractsFragment contractsFragment;
    private LiveScanFragment liveScanFragment;
    private ImageEditFragment imageEditFragment;
    private DocumentPagerFragment documentPagerFragment;
    private CropImageFragment cropImageFragment;
    private ImportExistingDocumentFragment importExistingDocumentFragment;
    private ImportOverviewFragment importOverviewFragment;
    private DocumentsFragment documentsFragment;
    private boolean active = false;

    /**
     * Public lists that callers edit directly; they are created empty with the instance and
     * clearStates leaves them untouched.
     */
    public List<Intent> pendingIntents = new ArrayList<>();
    public List<Intent> resultIntents = new ArrayList<>();
    /**
     * Set to false by showFileImportDialog before it shows the import dialog to a logged-in user.
     */
    private boolean recording = false;

    /**
     * Creates the instance on first call and returns that same object afterwards, until
     * replaceInstance puts another in its place.
     */
    public static AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    public ContractsFragment getContractsFragment() {
        if (contractsFragment == null) {
            contractsFragment = new ContractsFragment();
        }
        return contractsFragment;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setManagerApi(DSManagerApi managerApi) {
        this.managerApi = managerApi;
    }

    /**
     * Also stores the activity as the context, so getContext returns it afterwards and a context
     * set earlier is overwritten.
     */
    public void setHostActivity(HostActivity hostActivity) {
        this.hostActivity = hostActivity;
        setContext(hostActivity);
    }

    public void setShownFragment(BaseFragment shownFragment) {
        this.shownFragment = shownFragment;
    }

    public void setLaunchMode(LaunchMode launchMode) {
        this.launchMode = launchMode;
    }

    public void setFlashMode(LiveScanProvider.FlashMode flashMode) {
        this.flashMode = flashMode;
    }

    /**
     * Lets a caller place a specific fragment in the cache; getImageEditFragment then returns it
     * instead of building one, and null makes the next call build a new one.
     */
    public void setImageEditFragment(ImageEditFragment imageEditFragment) {
        this.imageEditFragment = imageEditFragment;
    }

    public void setRecording(boolean recording) { this.recording = recording; }

    public CropImageFragment getCropImageFragment() {
        if (cropImageFragment == null) {
            cropImageFragment = new CropImageFragment();
        }

        return cropImageFragment;
    }

    public HostActivity getHostActivity() {
        return hostActivity;
    }

    public LaunchMode getLaunchMode() {
        return launchMode;
    }

    public DSManagerApi getManagerApi() {
        return managerApi;
    }

    public Context getContext() {
        return context;
    }

    public LiveScanProvider.FlashMode getFlashMode() {
        return flashMode;
    }

    public BaseFragment getShownFragment() {
        return shownFragment;
    }

    public DocumentPagerFragment getDocumentPagerFragment() {

        if (documentPagerFragment == null) {
            documentPagerFragment = new DocumentPagerFragment();
        }

        return documentPagerFragment;
    }

    public ImportExistingDocumentFragment getImportExistingDocumentFragment() {
        if(importExistingDocumentFragment == null) {
            importExistingDocumentFragment = new ImportExistingDocumentFragment();
        }
        return importExistingDocumentFragment;
    }

    public ImportOverviewFragment getImportOverviewFragment() {
        if(importOverviewFragment == null) {
            importOverviewFragment = new ImportOverviewFragment();
        }
        return importOverviewFragment;
    }

    public ImageEditFragment getImageEditFragment() {
        if (imageEditFragment == null) {
            imageEditFragment = new ImageEditFragment();
        }

        return imageEditFragment;
    }

    public LiveScanFragment getLiveScanFragment() {
        if (liveScanFragment == null) {
            liveScanFragment = new LiveScanFragment();
        }

        return liveScanFragment;
    }

    public DocumentsFragment getDocumentsFragment() {
        if (documentsFragment == null) {
            documentsFragment = new DocumentsFragment();
        }

        return documentsFragment;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Drops cached fragments so the next getter builds new ones. The two import fragments, context,
     * host activity and flags survive this call.
     */
    public void clearStates() {
        // With the shown fragment nulled, reopenDocument does nothing until a new fragment is
        // recorded.
        shownFragment = null;
        documentsFragment = null;
        contractsFragment = null;
        liveScanFragment = null;
        imageEditFragment = null;
        documentPagerFragment = null;
        cropImageFragment = null;
    }

    public boolean isRecording() {
        return recording;
    }
}

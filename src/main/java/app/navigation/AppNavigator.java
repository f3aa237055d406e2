/*
 * Acts as the app-wide AppState: a lazily created singleton that registers itself with AppState
 * and caches one instance of each screen, helper and presenter, built on first request and reused
 * afterwards. Most screens are built with their constructor, while the lock, login and
 * toggle-setting screens come from factories obtained through CacheInitializer. clearStates drops
 * only part of the cache, so the next getter call rebuilds those screens, while the rest survive.
 * FlowNavigator reads screens from here and calls clearStates before restarting StartActivity.
 */
package app.navigation;

import app.client.core.factory.CacheInitializer;
import app.sidemenu.SideMenuPresenter;
import app.sidemenu.SideMenuPresenterImpl;
import app.state.StateHandler;
import de.valvono.inbox.InboxFragment;
import de.valvono.appstate.AppState;
import de.valvono.ui.components.circularProgressViewDialog.ProgressDialogController;
import de.evmetor.smartcapture.ui.BusyDialogFragment;
import de.evmetor.smartcapture.ui.ContractScreen;
import de.evmetor.smartcapture.ui.CropScreen;
import de.evmetor.smartcapture.ui.GalleryScreen;
import de.evmetor.smartcapture.ui.LockScreenFragment;
import de.evmetor.smartcapture.ui.LoginFragment;
import de.evmetor.smartcapture.ui.MainActivity;
import de.evmetor.smartcapture.ui.RegisterFragment;
import de.evmetor.smartcapture.ui.ResetPasswordFragment;
import de.evmetor.smartcapture.ui.ServerConfigFragment;
import de.evmetor.smartcapture.ui.SettingsFragment;
import de.evmetor.smartcapture.ui.SettingsStateScreen;
import de.evmetor.smartcapture.ui.TechnicalUserLoginFragment;
import de.evmetor.smartcapture.ui.TermsOfUseFragment;
import de.evmetor.smartcapture.ui.TermsOfUseWebFragment;
import de.evmetor.smartcapture.ui.ToggleSettingFragment;
import de.evmetor.smartcapture.ui.UiControllerScreen;

/**
 * Holds the App State and provides access to the app workflow elements.
 */
public class AppNavigator extends AppState {

    /**
     * Set by the first getInstance call and never reset in this class.
     */
    private static AppNavigator instance;

    /**
     * AppState.replaceInstance runs only when the object is first created, so later calls return
     * the cached navigator without touching AppState again.
     */
    public static AppNavigator getInstance() {
        if (instance == null) {
            instance = new AppNavigator();
            AppState.replaceInstance(instance);
        }
        return instance;
    }

    /**
     * Every cached field below stays null until its getter first runs, then holds that one object
     * until clearStates nulls it, if it is among the fields clearStates resets.
     */
    private UiControllerScreen contractsScreen;

    private GalleryScreen cropImageScreen;

    private CropScreen documentPagerScreen;

    private ContractScreen imageEditScreen;

    private SettingsStateScreen liveScanScreen;

    private ToggleSettingFragment documentsScreen;

    private LoginFragment firstStartScreen;

    private RegisterFragment registrationScreen;

    private ResetPasswordFragment resetPasswordScreen;

    private TechnicalUserLoginFragment technicalUserLoginScreen;

    private TermsOfUseFragment termsOfUseScreen;

    private TermsOfUseWebFragment webViewScreen;

    private LockScreenFragment lockScreen;

    private ServerConfigFragment serverInputScreen;

    private SettingsFragment settingsScreen;

    private InboxFragment inboxScreen;

    private StateHandler accountHelper;

    private BusyDialogFragment dialogHelper;

    private SideMenuPresenter sideMenuPresenter;

    /**
     * Returns the ServerConfigFragment instance.
     */
    public ServerConfigFragment getServerInputScreen() {
        // serverInputScreen is not reset by clearStates, so the same fragment is reused after a
        // restart of StartActivity.
        if (serverInputScreen == null) {
            serverInputScreen = new ServerConfigFragment();
        }
        return serverInputScreen;
    }

    /**
     * Returns the SettingsFragment instance.
     */
    public SettingsFragment getSettingsScreen() {
        if (settingsScreen == null) {
            settingsScreen = new SettingsFragment();
        }
        return settingsScreen;
    }

    /**
     * Returns the SideMenuPresenter implementation.
     */
    public SideMenuPresenter getSideMenuPresenter() {
        // The presenter is not reset by clearStates, so a listener given to it through setListener
        // stays attached for the navigator's lifetime.
        if (sideMenuPresenter == null) {
            sideMenuPresenter = new SideMenuPresenterImpl();
        }
        return sideMenuPresenter;
    }

    /**
     * Returns the TechnicalUserLoginFragment instance.
     */
    public TechnicalUserLoginFragment getTechnicalUserLoginScreen() {
        // Not reset by clearStates; FlowNavigator.showTechnicalUserLogin always shows this cached
        // fragment.
        if (technicalUserLoginScreen == null) {
            technicalUserLoginScreen = new TechnicalUserLoginFragment();
        }
        return technicalUserLoginScreen;
    }

    /**
     * Returns the TermsOfUseFragment instance.
     */
    public TermsOfUseFragment getTermsOfUseScreen() {
        if (termsOfUseScreen == null) {
            termsOfUseScreen = new TermsOfUseFragment();
        }
        return termsOfUseScreen;
    }


    /**
     * Returns the TermsOfUseWebFragment instance used as web view screen.
     */
    public TermsOfUseWebFragment getWebViewScreen() {
        // FlowNavigator's web page, web link, registration and password-forgot flows all load
        // content into this one fragment before showing it, so each call replaces what the
        // previous one loaded.
        if (webViewScreen == null) {
            webViewScreen = new TermsOfUseWebFragment();
        }
        return webViewScreen;
    }

    /**
     * Returns the UiControllerScreen instance.
     */
    @Override
    public UiControllerScreen getContractsFragment() {
        if (contractsScreen == null) {
            contractsScreen = new UiControllerScreen();
        }
        return contractsScreen;
    }

    /**
     * Returns the GalleryScreen instance.
     */
    @Override
    public GalleryScreen getCropImageFragment() {
        if (cropImageScreen == null) {
            cropImageScreen = new GalleryScreen();
        }
        return cropImageScreen;
    }

    /**
     * Returns the CropScreen instance.
     */
    @Override
    public CropScreen getDocumentPagerFragment() {
        if (documentPagerScreen == null) {
            documentPagerScreen = new CropScreen();
        }
        return documentPagerScreen;
    }

    /**
     * Returns the ContractScreen instance.
     */
    @Override
    public ContractScreen getImageEditFragment() {
        if (imageEditScreen == null) {
            imageEditScreen = new ContractScreen();
        }
        return imageEditScreen;
    }

    /**
     * Returns the SettingsStateScreen instance.
     */
    @Override
    public SettingsStateScreen getLiveScanFragment() {
        if (liveScanScreen == null) {
            liveScanScreen = new SettingsStateScreen();
        }
        return liveScanScreen;
    }

    /**
     * Returns the ToggleSettingFragment instance.
     */
    @Override
    public ToggleSettingFragment getDocumentsFragment() {
        if (documentsScreen == null) {
            // Built by the settings screen factory rather than a constructor, so the concrete
            // class depends on that factory; after clearStates the factory is asked again.
            documentsScreen = CacheInitializer.getSettingsScreenFactory().createToggleSettingFragment();
        }
        return documentsScreen;
    }

    /**
     * Clears the app states.
     */
    @Override
    public void clearStates() {
        // Base state is cleared first, then any progress dialog is cancelled, so no spinner stays
        // open over the screens rebuilt after the reset.
        super.clearStates();
        ProgressDialogController.cancelProgress();
        // Only these eleven fields are reset; the server input, technical login, registration,
        // reset password and inbox screens, the busy dialog, the account helper and the side menu
        // presenter keep their instances.
        firstStartScreen = null;
        lockScreen = null;
        settingsScreen = null;
        termsOfUseScreen = null;
        webViewScreen = null;
        cropImageScreen = null;
        contractsScreen = null;
        documentPagerScreen = null;
        imageEditScreen = null;
        liveScanScreen = null;
        documentsScreen = null;
    }

    /**
     * Returns the BusyDialogFragment instance.
     */
    public BusyDialogFragment getDialogHelper() {
        // Not reset by clearStates; FlowNavigator.setSpinnerVisible shows or hides this fragment's
        // existing dialog and sets the callback only while the dialog does not yet exist.
        if (dialogHelper == null) {
            dialogHelper = new BusyDialogFragment();
        }
        return dialogHelper;
    }

    /**
     * Returns the accountHelper implementation.
     */
    public StateHandler getAccountHelper() {
        if (accountHelper == null) {
            accountHelper = new StateHandler();
        }
        return accountHelper;
    }

    /**
     * Returns the InboxFragment instance.
     */
    public InboxFragment getInboxScreen() {
        if (inboxScreen == null) {
            inboxScreen = new InboxFragment();
        }
        return inboxScreen;
    }

    /**
     * Returns the LockScreenFragment implementation.
     */
    public LockScreenFragment getLockScreen() {
        if (lockScreen == null) {
            // Comes from the login screen factory and is reset by clearStates, so the lock screen
            // is rebuilt after each restart.
            lockScreen = CacheInitializer.getLoginScreenFactory().createLockScreenFragment();
        }
        return lockScreen;
    }

    /**
     * Returns the LoginFragment implementation.
     */
    public LoginFragment getFirstStartScreen() {
        if (firstStartScreen == null) {
            // Comes from the same login screen factory as the lock screen and is likewise rebuilt
            // after clearStates.
            firstStartScreen = CacheInitializer.getLoginScreenFactory().createLoginFragment();
        }
        return firstStartScreen;
    }

    /**
     * Returns the host activity as MainActivity.
     */
    public MainActivity getMainActivity() {
        try {
            // A null host activity casts to null and is returned as is; any exception thrown here
            // is rethrown as a ClassCastException that keeps only the message, not the original
            // exception.
            return (MainActivity) getHostActivity();
        } catch (Exception e) {
            throw new ClassCastException(e.getMessage());
        }
    }

    /**
     * Returns the RegisterFragment instance.
     */
    public RegisterFragment getRegistrationScreen() {
        if (registrationScreen == null) {
            registrationScreen = new RegisterFragment();
        }
        return registrationScreen;
    }

    /**
     * Returns the ResetPasswordFragment instance.
     */
    public ResetPasswordFragment getResetPasswordScreen() {
        // Not reset by clearStates, so the fragment shown by FlowNavigator.showResetPassword is
        // the same object for the navigator's lifetime.
        if (resetPasswordScreen == null) {
            resetPasswordScreen = new ResetPasswordFragment();
        }
        return resetPasswordScreen;
    }
}

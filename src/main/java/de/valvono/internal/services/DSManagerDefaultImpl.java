/*
 * Connects the Android app lifecycle and app-facing settings to the static native API in
 * DSManagerIntern, and registers itself as that class's listener. onCreate must come first: it
 * stores the context in a static field and loads the native libraries, which the context-based
 * helpers and native calls rely on. initialize then copies bundled assets under basePath, passes
 * the copied file paths down and starts the native layer, while the activity callbacks forward
 * foreground, background and termination events. Two secrets live in a private SharedPreferences
 * file and in static caches: one encrypted through KeyStoreHelper, the other stored as plain text.
 */
package de.valvono.internal.services;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import app.resources.DrawableIds;
import app.resources.StringResources;

import org.slf4j.Logger;

import de.valvono.ValvonoManager;
import de.valvono.action.ActionHandlerStack;
import de.valvono.action.ActionState;
import de.valvono.appstate.AppState;
import de.valvono.appstate.ScanController;
import de.valvono.color.ColorProvider;
import de.valvono.core.BaseLifecycleCallbacks;
import de.valvono.core.DSManagerApi;
import de.valvono.notification.NotificationHelper;
import de.valvono.services.ServiceCallback;
import de.valvono.ui2.ActionCallback;
import de.valvono.utils.BroadcastUtils;
import de.valvono.utils.DialogUtils;
import de.valvono.utils.DSLogUtils;
import de.valvono.utils.FileUtils;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.SystemInfo;
import de.valvono.utils.TaskRunner;

import java.io.File;

public class DSManagerDefaultImpl extends BaseLifecycleCallbacks implements ValvonoManager, DSManagerListener, DSManagerApi {

    /**
     * Name of the private SharedPreferences file that holds both secret values.
     */
    public static final String PREFS_NAME = "valvono-keychain";

    // Files
    public static final String CA_FILE = "calist.pem";
    /**
     * Bare file names; initialize joins them to the folders the assets are copied into.
     */
    public static final String STATUS_TEXTS_FILE = "status-texts.json";
    public static final String FIELDS_CONFIG_FILE = "fields-config.json";
    public static final String FIELDS_CONFIG_TEXT_FILE = "fields-config-texts.json";

    /**
     * Set in onCreate; getSharedPreferences, getContext and the resource lookups dereference it,
     * so they fail with a NullPointerException if called before onCreate.
     */
    private static Context sContext;
    /**
     * Language recorded on each activity create and resume; onActivityDestroyed compares it with
     * the current language to tell a language change from a real exit.
     */
    private static String sCurrentLocale = "";

    /**
     * The value under this key is stored as given, with no encryption.
     */
    private static final String SP_KEY_IVEC = "IVEC";
    /**
     * Legacy plaintext entry; getKeychainSecValueCKey moves its value to the encrypted entry and
     * then removes it.
     */
    private static final String SP_KEY_CKEY = "CKEY";
    private static final String SP_KEY_CKEY_ENCRYPTED = "CKEY_ENCRYPTED";
    /**
     * Key store alias of the RSA key pair that encrypts the CKEY value.
     */
    private static final String sCKeyEncryptionAlias = "CKEY_ENCRYPTION_ALIAS";

    protected Logger LOG = DSLogUtils.getLogger(DSManagerDefaultImpl.class);

    private Activity mExternalBaseActivity;
    private boolean mIsRunningInSDKMode;
    /**
     * Static caches shared by every instance; null or empty means the getter still has to load the
     * value from preferences.
     */
    private static String _cKey;
    private static String _iVec;

    /**
     * Limits the incompatible-server dialog to one showing per instance.
     */
    private boolean mIncompatibleServerWarningShown;


    /**
     * Registration replaces any listener set earlier, since DSManagerIntern keeps only one.
     */
    public DSManagerDefaultImpl() {
        DSManagerIntern.setListener(this);
        mIncompatibleServerWarningShown = false;
    }

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    private static SharedPreferences getSharedPreferences() {
        return sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Loaded in a fixed order with the shared C++ runtime first; System.loadLibrary throws
     * UnsatisfiedLinkError when a library cannot be found or linked, and nothing here catches it,
     * so onCreate fails with it.
     */
    private static void loadNativeLibs() {
        System.loadLibrary("c++_shared");

        System.loadLibrary("LDUtilsCpp");
        System.loadLibrary("LDFrameworksUtilsShared");
        System.loadLibrary("LdHttpWrapper");
        System.loadLibrary("smartcapture");

        // load native openCV libs
        loadNativeOpenCVLibs();
    }

    private static void loadNativeOpenCVLibs() {
        System.loadLibrary("opencv_java3");
        System.loadLibrary("opencv_core");
        System.loadLibrary("opencv_imgcodecs");
        System.loadLibrary("opencv_imgproc");
    }

    // --------------------------------------------------------------------------------------------
    // region Callbacks
    // --------------------------------------------------------------------------------------------

    public void couldNotResetAppCauseCommonError() {
        LOG.debug("app reset was unsuccessful, because user is not logged in");
        // Cleared before the dialog so a failed reset does not leave the controller marked busy.
        ScanController.getInstance().busy = false;

        DialogUtils.createSingleButtonDialog(ResourceUtils.getString(StringResources.reset_app_error_common), ResourceUtils.getString(StringResources.action_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    /**
     * Same flow as the common-error case, with the logged-out message.
     */
    public void couldNotResetAppCauseLoggedOut() {
        LOG.debug("app reset was unsuccessful, because user is not logged in");
        ScanController.getInstance().busy = false;

        DialogUtils.createSingleButtonDialog(ResourceUtils.getString(StringResources.reset_app_error_logged_out), ResourceUtils.getString(StringResources.action_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    /**
     * Reports the finished reset as a broadcast action rather than by a direct call.
     */
    public void didResetApp() {
        LOG.debug("did reset app");
        BroadcastUtils.sendAction(ServiceCallback.MANAGER_DID_RESET_APP.toString());
    }

    @Override
    public Context getContext() {
        return sContext;
    }

    /**
     * Returns the CKEY secret, first migrating a legacy plaintext entry when one exists. Otherwise
     * it uses the cache, or fills it by decrypting the encrypted entry; with nothing stored the
     * result is empty. Example: preferences holding only CKEY="abc" return "abc" and, if
     * encryption succeeds, end up holding only the encrypted entry.
     */
    public String getKeychainSecValueCKey() {
        if (getSharedPreferences().contains(SP_KEY_CKEY)) {
            KeyStoreHelper keyStoreHelper = new KeyStoreHelper();

            String deprecatedValue = getSharedPreferences().getString(SP_KEY_CKEY, "");
            String encryptedValue = keyStoreHelper.encryptValue(deprecatedValue, sCKeyEncryptionAlias, getContext());

            // Store the encrypted value
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putString(SP_KEY_CKEY_ENCRYPTED, encryptedValue);
            editor.apply();

            // The migration path caches the plaintext directly, so no decrypt round trip is
            // needed.
            _cKey = deprecatedValue;

            // If encryption failed the plaintext stays, so the value is not lost and the next call
            // tries the migration again.
            if (!encryptedValue.isEmpty()) {
                // Remove the non encrypted value
                SharedPreferences.Editor editorPrefRemove = getSharedPreferences().edit();
                editorPrefRemove.remove(SP_KEY_CKEY);
                editorPrefRemove.apply();
            }
        }

        // Also reached after migration, but then the cache is already set unless the stored
        // plaintext was empty.
        if (TextUtils.isEmpty(_cKey)) {

            String encryptedValue = getSharedPreferences().getString(SP_KEY_CKEY_ENCRYPTED, "");
            KeyStoreHelper keyStoreHelper = new KeyStoreHelper();

            if (!encryptedValue.isEmpty()) {
                // decryptValue returns an empty string on failure, so a key store problem gives an
                // empty result and the next call tries decrypting again.
                _cKey = keyStoreHelper.decryptValue(encryptedValue, sCKeyEncryptionAlias);
            } else {
                // NO value found
                _cKey = "";
            }
        }

        return _cKey;
    }


    /**
     * Unlike the CKEY value, this one is read and written as plain text; an empty cache is
     * reloaded from preferences on every call.
     */
    public String getKeychainSecValueIVec() {
        if (TextUtils.isEmpty(_iVec)) {
            _iVec = getSharedPreferences().getString(SP_KEY_IVEC, "");
        }
        return _iVec;
    }

    @Override
    public int getLockScreenActivationTimeInMinutes() {
        return DSManagerIntern.getLockScreenActivationTimeInMinutes();
    }

    @Override
    public String getSdkPath() {
        return DSManagerIntern.getSdkPath();
    }

    public String getStringFromResource(int stringResId) {
        return sContext.getString(stringResId);
    }

    /**
     * Only sets a pending flag on the scan controller; it shows nothing itself.
     */
    public void handleAppIsDefect() {
        LOG.debug("app is defect, error while decrypting data. We are notifying the user");

        ScanController.getInstance().defectAlertPending = true;
    }

    @Override
    public void initialize(String basePath) {
        // Example: basePath "/data/x" gives assets under "/data/x/valvono-sdk/assets".
        final String assetsPath = basePath + "/valvono-sdk/assets";

        // Videos and HTML are copied on a background thread and may still be copying when this
        // method returns; certificates and config are copied synchronously because the paths set
        // below point into them.
        TaskRunner.runInBackground(new ActionCallback() {
            @Override
            public void run() {
                ResourceUtils.createAssetCopier(FileUtils.joinPath("valvono", "videos")).copyTo(FileUtils.joinPath(assetsPath, "videos"));
                ResourceUtils.createAssetCopier(FileUtils.joinPath("valvono", "html")).copyTo(FileUtils.joinPath(assetsPath, "html"));
            }
        });

        ResourceUtils.createAssetCopier(FileUtils.joinPath("valvono", "certs")).copyTo(FileUtils.joinPath(assetsPath, "certs"));
        ResourceUtils.createAssetCopier(FileUtils.joinPath("valvono", "config")).copyTo(FileUtils.joinPath(assetsPath, "config"));

        // The status texts come from the config/product/default subfolder, while the fields files
        // sit directly in config.
        setCAFilePath(assetsPath + "/certs/" + CA_FILE);
        setStatusTextFilePath(assetsPath + "/config/product/default/" + STATUS_TEXTS_FILE);
        setFieldsConfigFilePath(assetsPath + "/config/" + FIELDS_CONFIG_FILE);
        setFieldsLanguageTextFilePath(assetsPath + "/config/" + FIELDS_CONFIG_TEXT_FILE);

        // Native temporary files go to the app's cache directory, which Android may clear when
        // storage runs low.
        setTemporaryDirectoryPath(getContext().getCacheDir().getPath());

        // Called last, after every path has been set, with the language reported by SystemInfo.
        DSManagerIntern.initializeWithPath(basePath, SystemInfo.getLanguage());
    }

    public boolean isApplicationInForeground() {
        return isAppInForeground();
    }

    @Override
    public boolean isCellularDataUsageEnabled() {
        return DSManagerIntern.isCellularDataUsageEnabled();
    }

    @Override
    public boolean isValvonoLibraryMigrationRunning() {
        return DSManagerIntern.isValvonoLibraryMigrationRunning();
    }

    public boolean isInitialized() {
        return DSManagerIntern.isInitialized();
    }

    @Override
    public boolean isLockScreenActivationByUserEnabled() {
        return DSManagerIntern.isLockScreenActivationByUserEnabled();
    }

    @Override
    public boolean isRunningInSDKMode() {
        return mIsRunningInSDKMode;
    }

    @Override
    public boolean isScanAutomaticCaptureEnabled() {
        return DSManagerIntern.scanIsAutomaticCaptureEnabled();
    }

    @Override
    public void migrateValvonoLibraryDirectory(String oldPath, String newPath) {
        // Both paths get the "/valvono-sdk" suffix; the target directory is created first so the
        // native migration has a destination.
        newPath = newPath + "/valvono-sdk";

        // mkdirs also creates missing parents; an existing directory is left as it is.
        new File(newPath).mkdirs();
        // The old path gets its suffix only here, at the call.
        DSManagerIntern.migrateValvonoLibraryDirectory(oldPath + "/valvono-sdk", newPath);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Recorded before the base class handles the event, so later comparisons use the language
        // of the newest activity.
        sCurrentLocale = SystemInfo.getLanguage();

        super.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);

        // Acts only when the base class reports the whole app destroyed, not on each activity.
        if (isAppDestroyed()) {
            // An unchanged language means a real exit and ends the native layer; after a change
            // only the app states are cleared and applicationWillTerminate is not called.
            if (sCurrentLocale.equals(SystemInfo.getLanguage())) {
                // user did not change the language, deinitialize the SDK
                DSManagerIntern.applicationWillTerminate();
            } else {
                // user did change the language!
                AppState.getInstance().clearStates();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Every resume refreshes the recorded language and reports becoming active; only a resume
        // that brings the app back from the background first reports entering the foreground, so
        // willEnterForeground always comes before didBecomeActive.
        sCurrentLocale = SystemInfo.getLanguage();

        // The base class updates its state first, and isAppComingForeground depends on that.
        super.onActivityResumed(activity);

        if (isAppComingForeground()) {
            DSManagerIntern.applicationWillEnterForeground();
        }

        DSManagerIntern.applicationDidBecomeActive();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        super.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        super.onActivityStarted(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Base class state is updated before the check; both native calls fire only when the whole
        // app leaves the foreground, resign-active before enter-background.
        super.onActivityStopped(activity);

        if (isAppGoingToBackground()) {
            DSManagerIntern.applicationWillResignActive();
            DSManagerIntern.applicationDidEnterBackground();
        }
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);

        sContext = context;

        loadNativeLibs();
    }


    /**
     * Checks when the delay ends, not now, and shows the notification only if an upload is still
     * running or a document is queued at that moment.
     */
    public void onShowUploadInProgressNotification(int delayInSeconds) {
        // A Handler made without arguments binds to the calling thread's Looper, so the caller
        // must be on a thread that has one, such as the main thread.
        Handler handler = new Handler();
        // The delay is converted to milliseconds in int arithmetic, for example 5 gives 5000 ms;
        // values above 2147483 seconds overflow.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DSManagerIntern.isUploadInProgress() || DSManagerIntern.isDocumentInUploadQueue()) {
                    NotificationHelper.showNotification(ResourceUtils.getString(StringResources.upload_in_progress_notification_title), ResourceUtils.getString(StringResources.upload_in_progress_notification_message), DrawableIds.ic_info, NotificationHelper.createChannelInfo(getContext().getResources()));
                }
            }
        }, delayInSeconds * 1000);
    }


    public void resetData() {
        DSManagerIntern.resetData();
    }

    @Override
    public void resetFingerPrintAuthenticationEnabled() {
        // No-op
    }

    @Override
    public void resetRememberUserLoginData() {
        // No-op
    }

    @Override
    public void setApplicationId(String applicationId) {
        DSManagerIntern.setApplicationId(applicationId);
    }

    public void setBadgeNumber(int badgeNumber) {
        // No-op
    }

    public void setCAFilePath(String filePath) {
        DSManagerIntern.setCAFilePath(filePath);
    }

    @Override
    public void setCellularDataUsageEnabled(boolean enabled) {
        DSManagerIntern.cellularDataUsageEnabled(enabled);
    }

    public void setColorProvider(ColorProvider colorProvider) {
        DSManagerIntern.registerColorProvider(colorProvider);
    }

    @Override
    public void setCurrentAppVersion(String appVersion) {
        DSManagerIntern.setCurrentAppVersion(appVersion);
    }

    public void setEncryptionEnabled(boolean enabled) {
        DSManagerIntern.setEncryptionEnabled(enabled);
    }

    public void setFieldsConfigFilePath(String filePath) {
        DSManagerIntern.setFieldsConfigFilePath(filePath);
    }

    public void setFieldsLanguageTextFilePath(String filePath) {
        DSManagerIntern.setFieldsLanguageTextFilePath(filePath);
    }

    public void setHost(String host) {
        DSManagerIntern.setHost(host);
    }

    /**
     * A non-empty value is encrypted and saved under the encrypted key. An empty or null value
     * only updates the cache and leaves the stored entry in place, so the getter then falls back
     * to decrypting it.
     */
    public void setKeychainSecValueCKey(String value) {
        if (!TextUtils.isEmpty(value)) {
            KeyStoreHelper keyStoreHelper = new KeyStoreHelper();
            String encryptedValue = keyStoreHelper.encryptValue(value, sCKeyEncryptionAlias, getContext());

            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putString(SP_KEY_CKEY_ENCRYPTED, encryptedValue);
            editor.apply();
        }

        _cKey = value;
    }

    public void setKeychainSecValueIVec(String value) {
        // Same pattern as the CKEY setter, but the value is saved as plain text.
        if (!TextUtils.isEmpty(value)) {
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putString(SP_KEY_IVEC, value);
            editor.apply();
        }

        _iVec = value;
    }

    @Override
    public boolean setLicenseValvono(String licenseValvoNo) {
        return DSManagerIntern.setLicenseValvono(licenseValvoNo);
    }

    @Override
    public void setLockScreenActivationByUserEnabled(boolean enabled) {
        DSManagerIntern.setLockScreenActivationByUserEnabled(enabled);
    }

    public void setPort(int port) {
        DSManagerIntern.setPort(port);
    }

    public void setProtocol(String protocol) {
        DSManagerIntern.setProtocol(protocol);
    }

    @Override
    public void setRegisteredPushDeviceToken(String registeredPushDeviceToken) {
        DSManagerIntern.setRegisteredPushDeviceToken(registeredPushDeviceToken);
    }

    @Override
    public void setScanAutomaticCaptureEnabled(boolean enabled) {
        DSManagerIntern.scanEnableAutomaticCapture(enabled);
    }

    public void setServerCommunicationEnabled(boolean enabled) {
        DSManagerIntern.setServerCommunicationEnabled(enabled);
    }

    public void setSharedSecret(String sharedSecret) {
        DSManagerIntern.setSharedSecret(sharedSecret);
    }

    public void setStatusTextFilePath(String filePath) {
        DSManagerIntern.setStatusTextFilePath(filePath);
    }

    public void setTemporaryDirectoryPath(String filePath) {
        DSManagerIntern.setTemporaryDirectoryPath(filePath);
    }

    public void shouldShowAppRatingDialog(String param) {
        LOG.debug("should show app rating dialog");

        // The broadcast is sent after a 3000 ms delay.
        BroadcastUtils.sendActionWithDelay(ServiceCallback.MANAGER_SHOULD_SHOW_APP_RATING_DIALOG.toString(), 3000);
    }

    public void shouldShowIncompatibleServerWarning() {
        LOG.debug("should show incompatible server warning");

        // The flag is checked and set on the calling thread before posting, so repeated calls
        // queue at most one dialog.
        if (!mIncompatibleServerWarningShown) {
            mIncompatibleServerWarningShown = true;

            // Dialog creation is posted to the main thread, so this method can be called from any
            // thread.
            TaskRunner.runOnMainThread(new ActionCallback() {
                @Override
                public void run() {
                    DialogUtils.createSimpleDialog(ResourceUtils.getString(StringResources.incompatible_server_warning_title),
                            ResourceUtils.getString(StringResources.incompatible_server_warning_message));
                }
            });
        }
    }

    public void shouldShowLockScreen() {
        LOG.debug("should show lock screen");

        // Asks for the lock screen by dispatching an action state instead of starting UI directly.
        ActionHandlerStack.dispatch(ActionState.ACTION_STATE_SHOW_LOCK_SCREEN);
    }

    public void shouldUpgradeApp() {
        LOG.debug("should show incompatible server warning");

        // The upgrade screen is shown from the main thread, whichever thread calls this method.
        TaskRunner.runOnMainThread(new ActionCallback() {
            @Override
            public void run() {
                ScanController.getInstance().showAppUpgrade();
            }
        });
    }

    /**
     * Sets SDK mode and keeps the given activity, then asks the scan controller to show its main
     * activity.
     */
    public void startFromActivity(Activity activity) {
        mIsRunningInSDKMode = true;
        mExternalBaseActivity = activity;

        ScanController.getInstance().showMainActivity();
    }

    @Override
    public void stop() {
        // Only clears the SDK-mode flag; the stored activity reference stays.
        mIsRunningInSDKMode = false;
    }

    // endregion
}

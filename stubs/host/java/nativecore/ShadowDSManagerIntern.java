// A stand-in for the native manager layer behind de.valvono.internal.services.DSManagerIntern: paths,
// app identity, server configuration, lifecycle, settings and the licence call.
package nativecore;

import android.os.SystemClock;

import de.valvono.color.ColorProvider;
import de.valvono.internal.services.DSManagerIntern;
import de.valvono.services.DSUserService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import backend.Backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

/**
 * Keeps its state in CoreState. Calls that reach the server (server configuration, reset) answer
 * through their callbacks on the main thread after the call returned.
 */
@Implements(value = DSManagerIntern.class, isInAndroidSdk = false)
public class ShadowDSManagerIntern {

    /** The version of the server interface this core speaks. */
    private static final int API_VERSION = 1;

    // Paths and initialisation

    @Implementation
    protected static void setCAFilePath(String path) {
        CoreState.get().caFilePath = path;
    }

    @Implementation
    protected static void setStatusTextFilePath(String path) {
        CoreState.get().statusTextFilePath = path;
    }

    @Implementation
    protected static void setFieldsConfigFilePath(String path) {
        CoreState.get().fieldsConfigFilePath = path;
    }

    @Implementation
    protected static void setFieldsLanguageTextFilePath(String path) {
        CoreState.get().fieldsLanguageTextFilePath = path;
    }

    @Implementation
    protected static void setTemporaryDirectoryPath(String path) {
        CoreState.get().temporaryDirectoryPath = path;
    }

    /**
     * Reads the status texts and field definitions from the paths set before; from now on the
     * configuration comes from the copy under path.
     */
    @Implementation
    protected static void initializeWithPath(String path, String languageCode) {
        CoreState state = CoreState.get();
        state.basePath = path;
        state.language = languageCode;
        state.statusTexts = CoreState.readJson(state.statusTextFilePath);
        state.fieldsConfig = CoreState.readJson(state.fieldsConfigFilePath);
        state.fieldsTexts = CoreState.readJson(state.fieldsLanguageTextFilePath);
        state.initialized = true;
        state.reloadConfig();
    }

    @Implementation
    protected static boolean isInitialized() {
        return CoreState.get().initialized;
    }

    @Implementation
    protected static String getSdkPath() {
        return CoreState.get().basePath + "/valvono-sdk";
    }

    /**
     * Both paths already end in "/valvono-sdk" and the target exists.
     */
    @Implementation
    protected static void migrateValvonoLibraryDirectory(String oldPath, String newPath) {
        CoreState state = CoreState.get();
        state.migrationRunning = true;
        File[] children = new File(oldPath).listFiles();
        if (children != null) {
            for (File child : children) {
                child.renameTo(new File(newPath, child.getName()));
            }
        }
        new File(oldPath).delete();
        state.basePath = new File(newPath).getParent();
        state.migrationRunning = false;
    }

    @Implementation
    protected static boolean isValvonoLibraryMigrationRunning() {
        return CoreState.get().migrationRunning;
    }

    // App identity and licence

    @Implementation
    protected static void setApplicationId(String applicationId) {
        CoreState.get().applicationId = applicationId;
    }

    @Implementation
    protected static void setCurrentAppVersion(String appVersion) {
        CoreState.get().appVersion = appVersion;
    }

    /**
     * No licence is accepted here.
     */
    @Implementation
    protected static boolean setLicenseValvono(String license) {
        return false;
    }

    @Implementation
    protected static void setEncryptionEnabled(boolean enable) {
        CoreState.get().encryptionEnabled = enable;
    }

    @Implementation
    protected static void registerColorProvider(ColorProvider colorProvider) {
        CoreState.get().colorProvider = colorProvider;
    }

    /**
     * Stable for one installation: derived from the app id and the storage path.
     */
    @Implementation
    protected static String getDeviceId() {
        CoreState state = CoreState.get();
        return UUID.nameUUIDFromBytes((state.applicationId + ":" + state.basePath).getBytes(StandardCharsets.UTF_8)).toString();
    }

    // Server

    @Implementation
    protected static void setProtocol(String protocol) {
        CoreState.get().protocol = protocol;
    }

    @Implementation
    protected static void setHost(String host) {
        CoreState.get().host = host;
    }

    @Implementation
    protected static void setPort(int port) {
        CoreState.get().port = port;
    }

    @Implementation
    protected static void setSharedSecret(String sharedSecret) {
        CoreState.get().sharedSecret = sharedSecret;
    }

    @Implementation
    protected static void setServerCommunicationEnabled(boolean enable) {
        CoreState.get().serverCommunicationEnabled = enable;
    }

    /**
     * ServerConfigFragment passes (protocol, host, port, context path, client) in these places.
     * The server checks them; stored, they answer shouldShowServerInputView.
     */
    @Implementation
    protected static void saveServerConfigData(final String protocol, final String host, final String port, final String contextPath, final String client) {
        Callbacks.post(() -> {
            CoreState state = CoreState.get();
            if (!state.serverReachable() || !Backend.get().acceptsServer(protocol, host, port, contextPath, client)) {
                DSManagerIntern.onServerConfigValidationWithError();
                return;
            }
            state.protocol = protocol;
            state.host = host;
            state.port = Integer.parseInt(port);
            state.contextPath = contextPath;
            state.client = client;
            state.serverConfigured = true;
            DSManagerIntern.onServerConfigValidationWithSuccess();
        });
    }

    @Implementation
    protected static boolean shouldShowServerInputView() {
        CoreState state = CoreState.get();
        return state.flag("requiresServerInput") && !state.serverConfigured;
    }

    @Implementation
    protected static String getTechnicalUserName() {
        return CoreState.get().text("getTechnicalUserName");
    }

    @Implementation
    protected static String getTechnicalUserPassword() {
        return CoreState.get().text("getTechnicalUserPassword");
    }

    @Implementation
    protected static boolean shouldDisableSendFeature() {
        return !CoreState.get().serverCommunicationEnabled;
    }

    /**
     * True when the server named a newer app version at the last login than the app's own.
     */
    @Implementation
    protected static boolean shouldShowAppUpdateDialog() {
        CoreState state = CoreState.get();
        return compareVersions(state.serverAppVersion, state.appVersion) > 0;
    }

    @Implementation
    protected static String getAccountResultsUrl() {
        return CoreState.get().serverUrl() + "/account-results";
    }

    @Implementation
    protected static String getBasicAuthString() {
        CoreState state = CoreState.get();
        String credentials = state.latestUserName + ":" + state.latestPassword;
        return "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Sent to the server for the logged-in user, now or at the next login.
     */
    @Implementation
    protected static void setRegisteredPushDeviceToken(String registeredPushDeviceToken) {
        CoreState state = CoreState.get();
        state.pushToken = registeredPushDeviceToken;
        sendPushToken(state);
    }

    static void sendPushToken(CoreState state) {
        if (state.pushToken != null && state.token != null && state.serverReachable()) {
            Backend.get().setPushToken(state.token, state.pushToken, getDeviceId());
        }
    }

    // Lifecycle

    /**
     * The server is asked whether it still serves this app version and speaks this core's
     * interface.
     */
    @Implementation
    protected static void applicationDidBecomeActive() {
        CoreState state = CoreState.get();
        if (state.serverReachable()) {
            if (compareVersions(Backend.get().getMinimumAppVersion(), state.appVersion) > 0) {
                Callbacks.post(() -> Callbacks.manager().shouldUpgradeApp());
            } else if (Backend.get().getApiVersion() != API_VERSION) {
                Callbacks.post(() -> Callbacks.manager().shouldShowIncompatibleServerWarning());
            }
        }
    }

    @Implementation
    protected static void applicationWillResignActive() {
    }

    @Implementation
    protected static void applicationWillTerminate() {
    }

    /**
     * While an upload runs or waits, the manager is asked to show its notification after the
     * configured delay.
     */
    @Implementation
    protected static void applicationDidEnterBackground() {
        CoreState state = CoreState.get();
        state.inBackground = true;
        state.backgroundSince = SystemClock.elapsedRealtime();
        if (state.uploadInProgress || !state.uploadQueue.isEmpty()) {
            final int delay = state.number("uploadInProgressNotificationDelayInSeconds");
            Callbacks.post(() -> Callbacks.manager().onShowUploadInProgressNotification(delay));
        }
    }

    /**
     * A logged-in user who chose the lock screen and was away for the configured minutes gets it.
     */
    @Implementation
    protected static void applicationWillEnterForeground() {
        CoreState state = CoreState.get();
        long away = SystemClock.elapsedRealtime() - state.backgroundSince;
        boolean wasAway = state.inBackground;
        state.inBackground = false;
        if (wasAway && state.loggedIn && state.lockScreenActivationByUserEnabled
                && away >= state.number("lockScreenActivationTimeInMinutes") * 60_000L) {
            Callbacks.post(() -> Callbacks.manager().shouldShowLockScreen());
        }
    }

    @Implementation
    protected static int getLockScreenActivationTimeInMinutes() {
        return CoreState.get().number("lockScreenActivationTimeInMinutes");
    }

    @Implementation
    protected static boolean isUploadInProgress() {
        return CoreState.get().uploadInProgress;
    }

    @Implementation
    protected static boolean isDocumentInUploadQueue() {
        return !CoreState.get().uploadQueue.isEmpty();
    }

    // Settings

    @Implementation
    protected static void setLockScreenActivationByUserEnabled(boolean enabled) {
        CoreState.get().lockScreenActivationByUserEnabled = enabled;
    }

    @Implementation
    protected static boolean isLockScreenActivationByUserEnabled() {
        return CoreState.get().lockScreenActivationByUserEnabled;
    }

    @Implementation
    protected static void cellularDataUsageEnabled(boolean enabled) {
        CoreState.get().cellularDataUsageEnabled = enabled;
    }

    @Implementation
    protected static boolean isCellularDataUsageEnabled() {
        return CoreState.get().cellularDataUsageEnabled;
    }

    @Implementation
    protected static void scanEnableAutomaticCapture(boolean enable) {
        CoreState.get().automaticCaptureEnabled = enable;
    }

    @Implementation
    protected static boolean scanIsAutomaticCaptureEnabled() {
        return CoreState.get().automaticCaptureEnabled;
    }

    /**
     * The files are told apart by their content when they are imported.
     */
    @Implementation
    protected static void addNewFileToImportCache(String path, byte[] data) {
        CoreState.get().importCache.add(data);
    }

    @Implementation
    protected static boolean isImportCacheEmpty() {
        return CoreState.get().importCache.isEmpty();
    }

    @Implementation
    protected static void clearFileImportCache() {
        CoreState.get().importCache.clear();
    }

    /**
     * Only a logged-in user's data is reset; the server ends the session first.
     */
    @Implementation
    protected static void resetData() {
        Callbacks.post(() -> {
            CoreState state = CoreState.get();
            if (!state.loggedIn) {
                Callbacks.manager().couldNotResetAppCauseLoggedOut();
                return;
            }
            if (!state.serverReachable()) {
                Callbacks.manager().couldNotResetAppCauseCommonError();
                return;
            }
            Backend.get().logout(state.token);
            state.wipeUserData();
            Callbacks.manager().didResetApp();
            DSUserService.onReset();
        });
    }

    /**
     * Compares dotted version numbers part by part; a missing part counts as 0.
     */
    private static int compareVersions(String left, String right) {
        String[] leftParts = left.isEmpty() ? new String[0] : left.split("\\.");
        String[] rightParts = right.isEmpty() ? new String[0] : right.split("\\.");
        for (int i = 0; i < Math.max(leftParts.length, rightParts.length); i++) {
            int l = i < leftParts.length ? Integer.parseInt(leftParts[i]) : 0;
            int r = i < rightParts.length ? Integer.parseInt(rightParts[i]) : 0;
            if (l != r) {
                return Integer.compare(l, r);
            }
        }
        return 0;
    }
}

/*
 * Static bridge to native code: nearly all members are declared native, so their bodies come
 * through JNI from a native library and not from Java. The few Java bodies adapt data or forward
 * events: the import-cache reader turns a native two-dimensional array into a list, and the
 * server-config callbacks broadcast an action string. One static field holds the listener for the
 * whole process. Calling a native method before its library is loaded throws UnsatisfiedLinkError;
 * DSManagerDefaultImpl.onCreate loads the native libraries.
 */
package de.valvono.internal.services;

import de.valvono.color.ColorProvider;
import de.valvono.services.ServiceCallback;
import de.valvono.utils.BroadcastUtils;

import java.util.ArrayList;
import java.util.Collections;

public class DSManagerIntern {

    /**
     * Static, so there is one listener per process and each setListener call replaces the previous
     * one.
     */
    private static DSManagerListener _listener;

    static public native void activeCrashReporting(boolean enable);

    static public native void addNewFileToImportCache(String path, byte[] data);

    static public native void applicationDidBecomeActive();

    static public native void applicationDidEnterBackground();

    static public native void applicationWillEnterForeground();

    static public native void applicationWillResignActive();

    static public native void applicationWillTerminate();

    static public native void cellularDataUsageEnabled(boolean enabled);

    static public native void clearFileImportCache();

    static public native String getAccountResultsUrl();
    /**
     * Private; callers get these blobs through the list-returning wrapper below.
     */
    static private native byte[][] getAllImportFilesFromCache();

    /**
     * Returns a new mutable list on each call; a null array from native code becomes an empty
     * list, otherwise every blob is added in array order. Example: a native array of two blobs
     * gives a list of size two.
     */
    static public ArrayList<byte[]> getImportFilesFromCacheAsListOfByteArrays() {
        ArrayList<byte[]> list = new ArrayList<>();

        byte[][] dataBlobs = DSManagerIntern.getAllImportFilesFromCache();

        if (dataBlobs != null) {
            // addAll copies the array references, not the byte contents, so a blob changed through
            // the list is the same object as in the array.
            Collections.addAll(list, dataBlobs);
        }

        return list;
    }

    static public native String getBasicAuthString();

    static public native String getDeviceId();

    static public native int getLockScreenActivationTimeInMinutes();

    static public native String getPremiumRefundUrlWithParam(String param);

    static public native String getSdkPath();

    static public native String getTechnicalUserName();

    static public native String getTechnicalUserPassword();

    static public native void initializeConfiguration(String documentTypeCoveragePercentage,  double webClientFrameRateCapturing, double webClientMaxDimension, double maxQuadsToCompare, double casConfChangeMaxMargin, double casConfMinimum);

    static public native void initializeWithPath(String path, String languageCode);

    static public native boolean isCellularDataUsageEnabled();

    static public native boolean isValvonoLibraryMigrationRunning();

    static public native boolean isDocumentInUploadQueue();

    static public native boolean isImportCacheEmpty();

    static public native boolean isInitialized();

    static public native boolean isLockScreenActivationByUserEnabled();

    static public native boolean isUploadInProgress();

    static public native void migrateValvonoLibraryDirectory(String oldPath, String newPath);

    /**
     * Turns a failed validation into a broadcast of the matching ServiceCallback action string.
     */
    static public void onServerConfigValidationWithError() {
        BroadcastUtils.sendAction(ServiceCallback.SERVER_CONFIGURATION_DATA_ERROR.toString());
    }

    /**
     * Turns a successful validation into a broadcast of the matching ServiceCallback action
     * string.
     */
    static public void onServerConfigValidationWithSuccess() {
        BroadcastUtils.sendAction(ServiceCallback.SERVER_CONFIGURATION_DATA_SUCCESS.toString());
    }

    static public void onShowUploadInProgressNotification(long shouldWaitTime) {
    }

    static public native void registerColorProvider(ColorProvider colorProvider);

    static public native void resetData();

    static public native void saveServerConfigData(String uri, String cert, String sharedSecret, String clientName, String jwks);

    static public native void scanEnableAutomaticCapture(boolean enable);

    static public native boolean scanIsAutomaticCaptureEnabled();

    static public native void setApplicationId(String applicationId);

    static public native void setAssetsFilePath(String path);

    static public native void setCAFilePath(String path);

    static public native void setCurrentAppVersion(String appVersion);

    static public native void setEncryptionEnabled(boolean enable);

    static public native void setFieldsConfigFilePath(String path);

    static public native void setFieldsLanguageTextFilePath(String path);

    static public native void setHost(String host);

    static public native boolean setLicenseValvono(String license);

    /**
     * Not synchronized; if callers race, the last write wins.
     */
    static public void setListener(DSManagerListener listener) {
        _listener = listener;
    }

    static public native void setLockScreenActivationByUserEnabled(boolean enabled);

    static public native void setPort(int port);
    static public native void setProtocol(String protocol);
    static public native void setRegisteredPushDeviceToken(String registeredPushDeviceToken);

    static public native void setServerCommunicationEnabled(boolean enable);
    static public native void setSharedSecret(String sharedSecret);

    static public native void setStatusTextFilePath(String path);

    static public native void setTemporaryDirectoryPath(String path);

    static public native boolean shouldDisableSendFeature();

    static public native boolean shouldShowAppUpdateDialog();

    static public native boolean shouldShowServerInputView();

    /**
     * Clears the shared static field, so it removes the listener for every caller, not just for
     * this instance.
     */
    public void removeListener() {
        _listener = null;
    }


}

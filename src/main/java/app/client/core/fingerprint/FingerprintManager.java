package app.client.core.fingerprint;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.CancellationSignal;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.valvono.AppContextUtils;

/**
 * Fingerprint authentication over the platform fingerprint service. One authentication runs at a
 * time; its results go to the callback given when it started.
 */
public class FingerprintManager {

    /**
     * Results of an authentication. The codes and texts are the platform's.
     */
    public interface FingerprintCallback {

        void onFingerprintSuccess();

        /**
         * A finger was read but not recognized; the sensor keeps listening.
         */
        void onFingerprintFailed();

        /**
         * The authentication ended, e.g. with error 7 after too many attempts.
         */
        void onFingerprintError(int errorCode, String errString);

        /**
         * A recoverable problem while reading, e.g. help code 5 for a finger moved too fast.
         */
        void onFingerprintHelp(int helpCode, String helpString);
    }

    /**
     * Passed with the permission request; a result handler that checks request codes must use the
     * same value.
     */
    private static final int PERMISSION_REQUEST_CODE = 8;

    private static FingerprintManager instance;

    /**
     * Signal of the authentication that runs now, or null when none runs.
     */
    private CancellationSignal cancellationSignal;

    public static FingerprintManager getInstance() {
        if (instance == null) {
            instance = new FingerprintManager();
        }
        return instance;
    }

    /**
     * Null when the device has no fingerprint service.
     */
    private android.hardware.fingerprint.FingerprintManager getService(Context context) {
        return (android.hardware.fingerprint.FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public boolean hasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks on the current activity; the system grants this permission without a prompt.
     */
    public void requestPermission(Context context) {
        Activity activity = AppContextUtils.getCurrentActivity();
        // Without a current activity the request is skipped and nothing is reported.
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.USE_FINGERPRINT}, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * True when the device has a sensor and at least one finger is enrolled.
     */
    public boolean isFingerprintAvailable(Context context) {
        android.hardware.fingerprint.FingerprintManager service = getService(context);
        // The null check comes first so the service calls are never made on a null service.
        return service != null && service.isHardwareDetected() && service.hasEnrolledFingerprints();
    }

    /**
     * Starts listening for a finger; an authentication still running is stopped first. Once
     * stopped, an authentication reports nothing more.
     */
    public void startListening(Context context, final FingerprintCallback callback) {
        // Runs before the new signal is stored, or the old signal would be lost without being
        // cancelled.
        stopListening();
        final CancellationSignal signal = new CancellationSignal();
        cancellationSignal = signal;
        // No crypto object, flags 0 and a null handler. A null service is not checked here, so
        // isFingerprintAvailable must have returned true first.
        getService(context).authenticate(null, signal, 0, new android.hardware.fingerprint.FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(android.hardware.fingerprint.FingerprintManager.AuthenticationResult result) {
                // Each callback checks its own signal, not the field, so results of a stopped run
                // are dropped even after a newer run has started.
                if (!signal.isCanceled()) {
                    callback.onFingerprintSuccess();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                if (!signal.isCanceled()) {
                    callback.onFingerprintFailed();
                }
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (!signal.isCanceled()) {
                    // String.valueOf turns a null text into "null".
                    callback.onFingerprintError(errorCode, String.valueOf(errString));
                }
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                if (!signal.isCanceled()) {
                    callback.onFingerprintHelp(helpCode, String.valueOf(helpString));
                }
            }
        }, null);
    }

    public void stopListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            // Cleared so that a second stop does nothing.
            cancellationSignal = null;
        }
    }
}

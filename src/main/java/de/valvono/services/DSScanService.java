package de.valvono.services;

import de.valvono.utils.CameraUtils;

/**
 * Keeps the capture state of the live scan across pause and resume of the scan screen, which
 * replays it once when it comes back.
 */
public class DSScanService {

    /**
     * An enumeration for the current state of taking the photo.
     */
    public enum CapturePhotoState {
        /**
         * The state indicating that no photo is to be taken.
         */
        NOT_INITIALIZED,
        /**
         * The state indicating that the photo is to be taken.
         */
        CAPTURE_PHOTO
    }

    /**
     * An enumeration for the current state of the capture process.
     */
    public enum CaptureProcessState {
        /**
         * The state indicating that the capture process has no result yet.
         */
        NOT_INITIALIZED,
        /**
         * The state indicating that the capture was completed.
         */
        CAPTURE_COMPLETED,
        /**
         * The state indicating that the capture was canceled, for example because the photo was not sharp.
         */
        CAPTURE_CANCELED
    }

    /**
     * All state here is static and shared across the process.
     */
    static private CapturePhotoState sCapturePhotoState = CapturePhotoState.NOT_INITIALIZED;
    /**
     * Static, so the state outlives each scan screen and is lost only with the process.
     */
    static private CaptureProcessState sCaptureProcessState = CaptureProcessState.NOT_INITIALIZED;

    /**
     * Asks CameraUtils on each call; nothing is cached here.
     */
    public static boolean deviceHasFlash() {
        return CameraUtils.hasFlash();
    }

    // Getters/Setters
    public static CapturePhotoState getCurrentCapturePhotoState() {
        return sCapturePhotoState;
    }

    public static CaptureProcessState getCurrentCaptureProcessState() {
        return sCaptureProcessState;
    }

    /**
     * Any value replaces the current one without a check, null included.
     */
    public static void setCapturePhotoState(CapturePhotoState capturePhotoState) {
        sCapturePhotoState = capturePhotoState;
    }

    public static void setCaptureProcessState(CaptureProcessState captureProcessState) {
        sCaptureProcessState = captureProcessState;
    }

    public static void resetCapturePhotoState() {
        sCapturePhotoState = CapturePhotoState.NOT_INITIALIZED;
    }

    public static void resetCaptureProcessState() {
        sCaptureProcessState = CaptureProcessState.NOT_INITIALIZED;
    }

    /**
     * Both go back to NOT_INITIALIZED: no photo to take and no capture result.
     */
    public static void resetCaptureStates() {
        resetCapturePhotoState();
        resetCaptureProcessState();
    }
}

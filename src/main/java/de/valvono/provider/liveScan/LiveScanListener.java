/*
 * Receives scanner events on the UI side. DSLiveScanProviderImpl posts most calls to the main
 * thread, but areLightsEnabled and getFlashMode are called directly on the caller's thread and
 * must answer at once.
 */
package de.valvono.provider.liveScan;

import android.graphics.drawable.Drawable;

import de.valvono.ui.objects.Point;

public interface LiveScanListener {
    void setFlashMode(LiveScanProvider.FlashMode mode);

    boolean areLightsEnabled();

    void disableLights();

    void enableLights();

    void drawEdgeRectangle(Point[] points);

    void onCaptureRequested();

    void onPhotoCaptured();

    void onCaptureFailed();

    void onAutomaticCaptureStarted();

    LiveScanProvider.FlashMode getFlashMode();

    void onAutomaticCaptureFinished();

    void resetHints();

    void showHint(HintInfo hintInfo);

    void hideEdgeRectangle();

    /**
     * Icon and message for one hint, built from the first hint code DSLiveScanProviderImpl
     * receives.
     */
    static class HintInfo {

        Drawable icon;
        String text;

        public HintInfo(Drawable icon, String text) {
            this.icon = icon;
            this.text = text;
        }


        public Drawable getIcon() {
            return icon;
        }

        public String getText() {
            return text;
        }
    }
}

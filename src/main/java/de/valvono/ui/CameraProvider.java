/*
 * Gives callers one accessor through which they obtain an Android camera instance.
 */
package de.valvono.ui;

import android.hardware.Camera;

public interface CameraProvider {
    Camera getCamera();
}

/*
 * Declares calls through which code can drive a progress display's value, range and mode.
 */
package de.valvono.ui.components.circularProgressViewDialog;

public interface ProgressCallback {

    void reset();

    void setProgress(float progress);

    void setIndeterminate(boolean indeterminate);

    void setMaxProgress(float maxProgress);

}

/*
 * Plain mutable holder for three independent button-visibility flags, all false until set. It has
 * no native side, and no method here changes one flag based on another.
 */
package de.valvono.domain;

public class DSDocumentEditHelper {


    private boolean showInfoButtons;
    private boolean showEditButtons;
    private boolean buttonsVisible;


    public boolean isShowInfoButtons() {
        return showInfoButtons;
    }

    public boolean isShowEditButtons() {
        return showEditButtons;
    }

    public boolean isButtonsVisible() {
        return buttonsVisible;
    }

    public void setShowInfoButtons(boolean showInfoButtons) {
        this.showInfoButtons = showInfoButtons;
    }

    public void setShowEditButtons(boolean showEditButtons) {
        this.showEditButtons = showEditButtons;
    }

    public void setButtonsVisible(boolean buttonsVisible) {
        this.buttonsVisible = buttonsVisible;
    }
}

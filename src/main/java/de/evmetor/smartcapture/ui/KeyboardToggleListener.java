/*
 * Runs when the password-info dialog's button is pressed: through the fragment and input manager
 * held by the InfoButtonClickListener it was built with, it hides the keyboard for the
 * new-password field's window and then toggles it.
 */
package de.evmetor.smartcapture.ui;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

class KeyboardToggleListener implements DialogInterface.OnClickListener {

    final InfoButtonClickListener infoButtonListener;

    KeyboardToggleListener(InfoButtonClickListener infoButtonListener) {
        this.infoButtonListener = infoButtonListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        infoButtonListener.inputMethodManager.hideSoftInputFromWindow(
            infoButtonListener.fragment.newPasswordField.getWindowToken(), 0);
        // Because the keyboard was hidden just before, this toggle brings it back up for the
        // new-password field.
        infoButtonListener.inputMethodManager.toggleSoftInputFromWindow(
            infoButtonListener.fragment.newPasswordField.getWindowToken(),
            InputMethodManager.SHOW_FORCED,
            0);
    }
}

/*
 * Handles a tap on the reset-password screen's info button by showing a one-button dialog with the
 * password rules text and then hiding the soft keyboard of the new-password field. The dialog's
 * button gets a KeyboardToggleListener built from this listener, which reuses its fragment and
 * input manager.
 */
package de.evmetor.smartcapture.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ibm.de.ish.app.barmenia.prod.R;

import de.valvono.AppContextUtils;
import de.valvono.utils.DialogUtils;
import de.valvono.utils.ResourceUtils;

class InfoButtonClickListener implements View.OnClickListener {

    final ResetPasswordFragment fragment;
    /**
     * Package-private so KeyboardToggleListener can reuse this manager instead of fetching the
     * service again.
     */
    InputMethodManager inputMethodManager;

    InfoButtonClickListener(ResetPasswordFragment fragment) {
        this.fragment = fragment;
        inputMethodManager =
            (InputMethodManager) AppContextUtils.getAppContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onClick(View v) {
        fragment.LOG.info("starting login from login button pressed");
        DialogUtils.createSingleButtonDialog(ResourceUtils.getString(R.string.register_info_password_text),
                ResourceUtils.getString(R.string.action_ok), new KeyboardToggleListener(this));
        inputMethodManager.hideSoftInputFromWindow(fragment.newPasswordField.getWindowToken(), 0);
    }
}

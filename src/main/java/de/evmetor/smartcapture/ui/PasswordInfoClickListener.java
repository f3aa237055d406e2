/*
 * Shows the password info dialog when its button is tapped, and handles the soft keyboard in the
 * same way as the health insurance info listener. The keyboard is hidden when the dialog is
 * requested. OK hides it and then force-toggles it back on, using the window token of the
 * fragment's number field. RegisterFragment also fires this listener once when its view is built.
 */
package de.evmetor.smartcapture.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ibm.de.ish.app.barmenia.prod.R;

import de.valvono.AppContextUtils;
import de.valvono.utils.DialogUtils;
import de.valvono.utils.ResourceUtils;

class PasswordInfoClickListener implements View.OnClickListener {
    final RegisterFragment fragment;
    InputMethodManager inputMethodManager;

    /**
     * Keeps the fragment so it can reach its number field's window token at click time.
     */
    PasswordInfoClickListener(RegisterFragment registerFragment) {
        fragment = registerFragment;
        inputMethodManager = (InputMethodManager) AppContextUtils.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onClick(View v) {
        fragment.LOG.info("starting login from login button pressed");
        DialogUtils.showDialog(ResourceUtils.getString(R.string.register_info_password_title),
                ResourceUtils.getString(R.string.register_info_password_text), ResourceUtils.getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        inputMethodManager.hideSoftInputFromWindow(fragment.healthInsuranceNumberField.getWindowToken(), 0);
                        inputMethodManager.toggleSoftInputFromWindow(
                                fragment.healthInsuranceNumberField.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                    }
                }, null, null, null, null);
        inputMethodManager.hideSoftInputFromWindow(fragment.healthInsuranceNumberField.getWindowToken(), 0);
    }
}

/*
 * Shows an info dialog about the health insurance number when its info button is tapped, and
 * handles the soft keyboard around it. The keyboard is hidden right after the dialog is requested.
 * Pressing OK hides it again and then toggles it forced on for the number field's window, so the
 * user can carry on typing.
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

class HealthInsuranceInfoClickListener implements View.OnClickListener {
    final RegisterFragment fragment;
    InputMethodManager inputMethodManager;

    /**
     * The InputMethodManager is fetched once from the application context and reused for every
     * click.
     */
    HealthInsuranceInfoClickListener(RegisterFragment registerFragment) {
        fragment = registerFragment;
        inputMethodManager = (InputMethodManager) AppContextUtils.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onClick(View v) {
        fragment.LOG.info("starting login from login button pressed");
        String title = ResourceUtils.getString(R.string.register_info_username_title);
        String text = ResourceUtils.getString(R.string.register_info_health_insurance_text);
        DialogUtils.showDialog(title, text, ResourceUtils.getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        inputMethodManager.hideSoftInputFromWindow(fragment.healthInsuranceNumberField.getWindowToken(), 0);
                        // This comes right after the hide, so the toggle finds the keyboard closed
                        // and opens it rather than closing it.
                        inputMethodManager.toggleSoftInputFromWindow(
                                fragment.healthInsuranceNumberField.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                    }
                }, null, null, null, null);
        inputMethodManager.hideSoftInputFromWindow(fragment.healthInsuranceNumberField.getWindowToken(), 0);
    }

}

/*
 * Builds a new alert each time the fragment creates its dialog, reading the name and version at
 * that moment.
 */
package de.evmetor.smartcapture.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.ibm.de.ish.app.barmenia.prod.R;

import de.valvono.utils.ResourceUtils;
import de.valvono.utils.SystemInfo;

/**
 * The app info: the app's name and version.
 */
public class InfoDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built on getActivity(), so the fragment must be attached; the null OK listener just lets
        // the button close the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(SystemInfo.getAppName())
                .setMessage(ResourceUtils.getFormattedString(R.string.info_dialog_version, SystemInfo.getVersionName()))
                .setPositiveButton(ResourceUtils.getString(R.string.action_ok), null)
                .create();
    }
}

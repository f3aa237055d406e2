package app.client.core.factory;

import android.app.Dialog;
import android.content.DialogInterface;

import com.ibm.de.ish.app.barmenia.prod.R;

import de.evmetor.smartcapture.ui.LockScreenFragment;
import de.evmetor.smartcapture.ui.LoginFragment;
import de.evmetor.smartcapture.ui.LoginFragment2;
import de.valvono.utils.DialogUtils;
import de.valvono.utils.ResourceUtils;

/**
 * Creates the login screens of the app and the dialog that asks whether the login data is
 * remembered.
 */
public class LoginScreenFactory {

    /**
     * Each call returns a new fragment; nothing is cached.
     */
    public LockScreenFragment createLockScreenFragment() {
        return new LockScreenFragment();
    }

    public LoginFragment createLoginFragment() {
        // Callers get a LoginFragment2 typed as LoginFragment and must cast to reach its own
        // methods.
        return new LoginFragment2();
    }

    /**
     * The dialog is built but not shown; the caller shows it and styles its buttons.
     */
    public Dialog createRememberLoginDialog(DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
        // The texts are looked up on each call. The arguments come as label and listener pairs:
        // the first pair is null, then No with noListener, then Yes with yesListener.
        return DialogUtils.buildDialog(ResourceUtils.getString(R.string.remember_login_dialog_title),
                ResourceUtils.getString(R.string.remember_login_dialog_message),
                null, null,
                ResourceUtils.getString(R.string.action_no), noListener,
                ResourceUtils.getString(R.string.action_yes), yesListener);
    }
}

package de.evmetor.smartcapture.ui;

import de.valvono.internal.services.DSManagerIntern;
import de.valvono.services.DSUserService;

/**
 * Logs in with the configured technical user, without input; the login result is handled as on
 * the login screen.
 */
public class TechnicalUserLoginFragment extends LoginFragment {

    @Override
    public void onResume() {
        super.onResume();
        // The base resume may already have handled a finished login.
        if (!DSUserService.isUserLoggedIn()) {
            // This runs on every resume while no user is logged in, so a failed login is tried
            // again when the screen comes back.
            requestStoragePermissionThen(DSManagerIntern.getTechnicalUserName(), DSManagerIntern.getTechnicalUserPassword(), false);
        }
    }

    /**
     * There are no input fields to clear.
     */
    @Override
    protected void clearInputFields() {
    }
}

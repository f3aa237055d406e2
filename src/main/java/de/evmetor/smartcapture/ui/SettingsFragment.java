/*
 * Builds the settings screen and wires each row to the value it stores. onCreateView checks
 * configuration flags row by row: an enabled row gets its current value and a listener that writes
 * every change straight back, and a disabled row is hidden. The tutorial switches use bind, and
 * the others go through the manager or LoginPreferences. Confirming the reset marks the scan
 * controller busy and calls resetData. The receiver, registered in onResume and removed in
 * onPause, catches the reset-done broadcast, clears busy again and opens the login.
 */
package de.evmetor.smartcapture.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ibm.de.ish.app.barmenia.prod.R;

import app.client.core.fingerprint.FingerprintManager;
import app.license.LoginPreferences;
import app.navigation.AppNavigator;
import app.navigation.FlowNavigator;
import de.valvono.AppContextUtils;
import de.valvono.DSConfigurationUtils;
import de.valvono.ServiceLocator;
import de.valvono.appstate.ScanController;
import de.valvono.base.BaseFragment;
import de.valvono.internal.services.DSManagerDefaultImpl;
import de.valvono.services.ServiceCallback;
import de.valvono.ui.components.ControlSwitch;
import de.valvono.ui.components.switches.BindingSwitch;
import de.valvono.utils.BroadcastUtils;
import de.valvono.utils.DialogUtils;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.ToolbarStyler;
import de.valvono.utils.TutorialSettings;

/**
 * The user's settings: tutorials, lock screen, fingerprint login, remembered login data, mobile
 * data, automatic capture, and the entries to change the password, to see the app info and to
 * reset the app. Rows the configuration does not offer are hidden.
 */
public class SettingsFragment extends BaseFragment {

    /**
     * A reset logs the user out, so the login screen follows it.
     */
    private final BroadcastReceiver resetReceiver = new BroadcastReceiver() {
        // Ends the busy phase that confirmResetApp started, before the login screen is shown.
        @Override
        public void onReceive(Context context, Intent intent) {
            ScanController.getInstance().busy = false;
            FlowNavigator.getInstance().goToLogin();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        BindingSwitch startTutorialSwitch = view.findViewById(R.id.settings_start_tutorial_switch);
        BindingSwitch captureTutorialSwitch = view.findViewById(R.id.settings_capture_tutorial_switch);
        // Each tutorial switch needs both the user-switch flag and its own tutorial flag; for
        // example, with the user switch on and the start tutorial off, only the start switch is
        // hidden while the capture switch stays bound.
        if (DSConfigurationUtils.isTutorialUserSwitchEnabled() && DSConfigurationUtils.isStartTutorialEnabled()) {
            // The tutorial switches take a TutorialSettings toggle through bind instead of the
            // setChecked-plus-listener pattern used by the rows below.
            startTutorialSwitch.bind(TutorialSettings.startTutorialToggle);
        } else {
            startTutorialSwitch.setVisibility(View.GONE);
            // An unbound switch cannot take back its state when the cached screen shows again.
            startTutorialSwitch.setSaveEnabled(false);
        }
        if (DSConfigurationUtils.isTutorialUserSwitchEnabled() && DSConfigurationUtils.isCaptureTutorialEnabled()) {
            captureTutorialSwitch.bind(TutorialSettings.captureTutorialToggle);
        } else {
            captureTutorialSwitch.setVisibility(View.GONE);
            captureTutorialSwitch.setSaveEnabled(false);
        }

        ControlSwitch lockScreenSwitch = view.findViewById(R.id.settings_lock_screen_switch);
        if (DSConfigurationUtils.isLockScreenActivationByUserEnabled()) {
            // setChecked runs before the listener is attached, here and in every row below, so
            // showing the stored value does not write it back as a change.
            lockScreenSwitch.setChecked(ServiceLocator.getValvonoManager().isLockScreenActivationByUserEnabled());
            lockScreenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ServiceLocator.getValvonoManager().setLockScreenActivationByUserEnabled(isChecked);
                }
            });
        } else {
            lockScreenSwitch.setVisibility(View.GONE);
        }

        ControlSwitch fingerprintSwitch = view.findViewById(R.id.settings_fingerprint_switch);
        // The fingerprint row needs both the configuration flag and a device that reports
        // fingerprint as available; a device without it hides the row even when the configuration
        // offers it.
        if (DSConfigurationUtils.isLoginFingerprintEnabled() && FingerprintManager.getInstance().isFingerprintAvailable(AppContextUtils.getAppContext())) {
            fingerprintSwitch.setChecked(LoginPreferences.isFingerprintAuthentication());
            fingerprintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    LoginPreferences.setFingerprintAuthentication(isChecked);
                }
            });
        } else {
            fingerprintSwitch.setVisibility(View.GONE);
        }

        ControlSwitch rememberLoginSwitch = view.findViewById(R.id.settings_remember_login_switch);
        // Remembering login data is stored in LoginPreferences like the fingerprint choice, not in
        // the manager.
        if (DSConfigurationUtils.isLoginRememberUserDataEnabled()) {
            rememberLoginSwitch.setChecked(LoginPreferences.isRememberUserLoginData());
            rememberLoginSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    LoginPreferences.setRememberUserLoginData(isChecked);
                }
            });
        } else {
            rememberLoginSwitch.setVisibility(View.GONE);
        }

        ControlSwitch cellularDataSwitch = view.findViewById(R.id.settings_cellular_data_switch);
        // Mobile data and automatic capture have no configuration check, so these two switches are
        // shown every time the view is built.
        cellularDataSwitch.setChecked(ServiceLocator.getValvonoManager().isCellularDataUsageEnabled());
        cellularDataSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ServiceLocator.getValvonoManager().setCellularDataUsageEnabled(isChecked);
            }
        });

        ControlSwitch automaticCaptureSwitch = view.findViewById(R.id.settings_automatic_capture_switch);
        automaticCaptureSwitch.setChecked(ServiceLocator.getValvonoManager().isScanAutomaticCaptureEnabled());
        automaticCaptureSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ServiceLocator.getValvonoManager().setScanAutomaticCaptureEnabled(isChecked);
            }
        });

        View changePasswordEntry = view.findViewById(R.id.settings_change_password);
        // Only with this flag on does the entry get a click listener; otherwise it is hidden and
        // never gets one.
        if (DSConfigurationUtils.isSettingsResetPasswordEnabled()) {
            changePasswordEntry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowNavigator.getInstance().showResetPassword();
                }
            });
        } else {
            changePasswordEntry.setVisibility(View.GONE);
        }

        // App info has no configuration check and always opens the info dialog.
        view.findViewById(R.id.settings_app_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowNavigator.getInstance().showInfoDialog();
            }
        });

        view.findViewById(R.id.settings_reset_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmResetApp();
            }
        });
        return view;
    }

    /**
     * The reset deletes every document, so it is asked first. While the core resets, the logout
     * results it causes are ignored; its error callbacks end that again.
     */
    private void confirmResetApp() {
        // Passes the title and text, two arguments as null, then the no button, whose listener
        // does nothing, and the yes button that starts the reset.
        DialogUtils.showDialog(ResourceUtils.getString(R.string.app_is_defect_handling_alert_2_title),
                ResourceUtils.getString(R.string.app_is_defect_handling_alert_2_text), null, null,
                ResourceUtils.getString(R.string.app_is_defect_handling_alert_2_no_title), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                },
                ResourceUtils.getString(R.string.app_is_defect_handling_alert_2_yes_title), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before resetData so the flag is already in place when the reset's
                        // logout results arrive; resetReceiver clears it once the reset is
                        // reported done.
                        ScanController.getInstance().busy = true;
                        ((DSManagerDefaultImpl) ServiceLocator.getValvonoManager()).resetData();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        ToolbarStyler.getInstance().setTitleText(ResourceUtils.getString(R.string.title_settings));
        // The change password screen turns the navigation off and returns here when done.
        AppNavigator.getInstance().getMainActivity().setNavigationEnabled(true);
        AppNavigator.getInstance().getMainActivity().updateActionBar();
        // The action is the callback constant's string form. The receiver listens only while this
        // screen is resumed, so a reset broadcast sent while it is paused is not handled here.
        BroadcastUtils.registerLocalReceiver(resetReceiver, new IntentFilter(ServiceCallback.MANAGER_DID_RESET_APP.toString()));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the registration in onResume; each resume registers again, so the two calls
        // must stay paired.
        BroadcastUtils.unregisterLocalReceiver(resetReceiver);
    }

    /**
     * Because the host checks this answer before normal back navigation, back always leads to the
     * documents list, and the base updateActionBar shows the up button for it.
     */
    @Override
    public boolean shouldShowMyDocumentsOnBackPressed() {
        return true;
    }
}

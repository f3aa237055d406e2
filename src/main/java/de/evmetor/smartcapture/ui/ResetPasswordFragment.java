/*
 * Lets the user change their password with old, new and repeated password fields, a save button
 * and an info button. Saving shows a progress dialog and passes the three texts to FlowNavigator.
 * The outcome comes back as a local broadcast, which a receiver registered in onResume and removed
 * in onPause handles. It hides the progress dialog, marks and clears each field the service
 * rejected, and shows a result dialog. On success, the dialog's button leads to the settings
 * screen. Pausing also empties all three fields.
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
import android.widget.ImageButton;

import com.ibm.de.ish.app.barmenia.prod.R;

import app.navigation.AppNavigator;
import app.navigation.FlowNavigator;
import de.valvono.DSConfigurationUtils;
import de.valvono.base.BaseFragment;
import de.valvono.services.DSUserService;
import de.valvono.services.ServiceCallback;
import de.valvono.ui.components.ContentButton;
import de.valvono.ui.components.PasswordTextField;
import de.valvono.ui.components.circularProgressViewDialog.ProgressDialogController;
import de.valvono.utils.BroadcastUtils;
import de.valvono.utils.DialogUtils;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.ToolbarStyler;

import java.util.ArrayList;

public class ResetPasswordFragment extends BaseFragment {

    private ContentButton saveButton;
    private PasswordTextField repeatPasswordField;
    /**
     * Package-private because the info and keyboard listeners read its window token.
     */
    PasswordTextField newPasswordField;
    private PasswordTextField oldPasswordField;
    private ImageButton infoButton;
    private View topBorder;
    private View middle1Border;
    private View middle2Border;
    private View bottomBorder;
    private ImageButton newPasswordErrorButton;
    private ImageButton repeatPasswordErrorButton;
    private ImageButton oldPasswordErrorButton;

    /**
     * Subscribes to the success, error and offline results only. onResume calls it and onPause
     * undoes it, so results arrive only while this screen is in front.
     */
    private void registerResetReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ServiceCallback.USER_SERVICE_ON_RESET_PASSWORD_ERROR.toString());
        intentFilter.addAction(ServiceCallback.USER_SERVICE_ON_RESET_PASSWORD_ERROR_OFFLINE.toString());
        intentFilter.addAction(ServiceCallback.USER_SERVICE_ON_RESET_PASSWORD_SUCCESS.toString());

        BroadcastUtils.registerLocalReceiver(resetReceiver, intentFilter);
    }

    private void clearPasswordFields() {
        oldPasswordField.setText("");
        newPasswordField.setText("");
        repeatPasswordField.setText("");
    }

    /**
     * One instance serves both registering and unregistering, so the same object that was
     * registered is the one removed.
     */
    private ResetPasswordReceiver resetReceiver = new ResetPasswordReceiver();

    private class ResetPasswordReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LOG.debug("received broadcast with intent action = " + intent.getAction());
            String title = ResourceUtils.getString(R.string.navigation_title_resetPassword);
            // Starts empty so error texts can be joined with newlines, and so an empty value later
            // shows that no specific error matched.
            String message = "";
            String positiveButton = ResourceUtils.getString(R.string.reset_password_alert_ok);
            // The default button handler does nothing, so the dialog only closes; only the success
            // branch replaces it.
            DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                }
            };
            // The progress dialog shown by the save button is hidden before any branch is chosen,
            // so every result ends the spinner.
            ProgressDialogController.hideProgressDialog();
            if (ServiceCallback.USER_SERVICE_ON_RESET_PASSWORD_SUCCESS.toString().equals(intent.getAction())) {
                message = ResourceUtils.getString(R.string.reset_password_success);
                click = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        FlowNavigator.getInstance().showSettings();
                    }
                };
            } else if (ServiceCallback.USER_SERVICE_ON_RESET_PASSWORD_ERROR.toString().equals(intent.getAction())) {
                // The error details come from DSUserService, not from the intent.
                ArrayList<DSUserService.PasswordError> errors = DSUserService.getPasswordErrors();
                // Each matched error shows its field's error button, clears that field and adds
                // its text. For example, an invalid current password plus a mismatch gives the
                // current-password text, a newline, then the mismatch text, and clears the old and
                // repeat fields.
                if (errors.contains(DSUserService.PasswordError.PASSWORD_ERROR_VALIDATOR_CURRENT_PASSWORD_INVALID)) {
                    oldPasswordErrorButton.setVisibility(View.VISIBLE);
                    oldPasswordField.setText("");
                    message = ResourceUtils.getString(R.string.reset_password_error_current_password_invalid_text);
                }
                // Empty, invalid and too-short new passwords all share one message and one marker.
                if (errors.contains(DSUserService.PasswordError.PASSWORD_ERROR_VALIDATOR_PASSWORD_EMPTY) ||
                        errors.contains(DSUserService.PasswordError.PASSWORD_ERROR_VALIDATOR_PASSWORD_INVALID) ||
                        errors.contains(DSUserService.PasswordError.PASSWORD_ERROR_VALIDATOR_PASSWORD_TOO_SHORT)) {
                    newPasswordErrorButton.setVisibility(View.VISIBLE);
                    newPasswordField.setText("");
                    String tmp = ResourceUtils.getString(R.string.register_error_password_invalid);
                    // A newline is added only when text is already present, so the message never
                    // starts with a blank line.
                    if(!message.isEmpty()){
                        message += "\n";
                    }
                    message += tmp;
                }
                if (errors.contains(DSUserService.PasswordError.PASSWORD_ERROR_VALIDATOR_PASSWORD_DOES_NOT_MATCH)) {
                    repeatPasswordErrorButton.setVisibility(View.VISIBLE);
                    repeatPasswordField.setText("");
                    String tmp = ResourceUtils.getString(R.string.register_error_password_does_not_match);
                    if(!message.isEmpty()){
                        message += "\n";
                    }
                    message += tmp;
                }
                // Falls back to a generic error text when the error broadcast holds none of the
                // checked errors.
                if (message.isEmpty()) {
                    message = ResourceUtils.getString(R.string.reset_password_error_text);
                }
            } else if (ServiceCallback.USER_SERVICE_ON_RESET_PASSWORD_ERROR_OFFLINE.toString().equals(intent.getAction())) {
                message = ResourceUtils.getString(R.string.reset_password_error_offline_text);
            }
            // Every admitted action sets a non-empty message, because the error branch has a
            // fallback. Title and button text are the same for all outcomes.
            DialogUtils.showDialog(title, message, positiveButton,
                    click,
                    null, null, null, null);
        }
    }

    private void unregisterResetReceiver() {
        BroadcastUtils.unregisterLocalReceiver(resetReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View fragmentView = inflater.inflate(R.layout.fragment_reset_password, container, false);
        oldPasswordField = fragmentView.findViewById(R.id.old_password_edit_text);
        newPasswordField = fragmentView.findViewById(R.id.new_password_edit_text);
        repeatPasswordField = fragmentView.findViewById(R.id.new_password_repeat_edit_text);
        saveButton = fragmentView.findViewById(R.id.save_password_button);
        infoButton = fragmentView.findViewById(R.id.password_info_button);
        newPasswordErrorButton = fragmentView.findViewById(R.id.password_error_button);
        oldPasswordErrorButton = fragmentView.findViewById(R.id.old_password_error_button);
        repeatPasswordErrorButton = fragmentView.findViewById(R.id.new_password_repeat_error_button);
        topBorder = fragmentView.findViewById(R.id.top_border);
        middle1Border = fragmentView.findViewById(R.id.middle1_border);
        middle2Border = fragmentView.findViewById(R.id.middle2_border);
        bottomBorder = fragmentView.findViewById(R.id.bottom_border);

        // The listener gets this fragment so it can reach newPasswordField's window token.
        infoButton.setOnClickListener(new InfoButtonClickListener(this));

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner stays up until ResetPasswordReceiver hides it when a result
                // broadcast arrives.
                ProgressDialogController.showProgressDialog(ResourceUtils.getString(R.string.title_loading_spinner), ResourceUtils.getString(R.string.settings_on_resetting_password_text));
                // Markers from an earlier failed attempt are reset before each new attempt.
                // INVISIBLE keeps their layout space, so the fields do not shift.
                newPasswordErrorButton.setVisibility(View.INVISIBLE);
                repeatPasswordErrorButton.setVisibility(View.INVISIBLE);
                oldPasswordErrorButton.setVisibility(View.INVISIBLE);
                String oldPasswordText = oldPasswordField.getText().toString();
                String newPasswordText = newPasswordField.getText().toString();
                String repeatNewPasswordText = repeatPasswordField.getText().toString();
                // The arguments go in the order new, repeat, old, not in the on-screen order.
                FlowNavigator.getInstance().resetPassword(newPasswordText, repeatNewPasswordText, oldPasswordText);
            }
        });
        // color is reused: first the horizontal line color for the four borders, then the input
        // text color for the three fields.
        int color = DSConfigurationUtils.loginHorizontalLine();
        topBorder.setBackgroundColor(color);
        middle1Border.setBackgroundColor(color);
        middle2Border.setBackgroundColor(color);
        bottomBorder.setBackgroundColor(color);
        color = DSConfigurationUtils.loginInputText();
        oldPasswordField.setTextColor(color);
        newPasswordField.setTextColor(color);
        repeatPasswordField.setTextColor(color);
        return fragmentView;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Entered passwords are wiped whenever the screen leaves the foreground. Results arriving
        // after unregistering are not received here.
        clearPasswordFields();
        unregisterResetReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Navigation stays disabled while this screen is shown.
        AppNavigator.getInstance().getMainActivity().setNavigationEnabled(false);
        AppNavigator.getInstance().getMainActivity().updateActionBar();
        String titel = ResourceUtils.getString(R.string.navigation_title_resetPassword);
        ToolbarStyler.getInstance().setTitleText(titel);
        registerResetReceiver();
    }
}

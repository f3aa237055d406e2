/*
 * Lock screen for returning to a session: the last user's name is shown and they log in again with
 * a password or a fingerprint. onCreateView inflates the layout and calls findViewsById,
 * setupViews and bindListeners in that order, because the later steps use the view fields the
 * first one fills. The login button, the keyboard Enter/Done action and the fingerprint callback
 * all call startLogin. startLogin sends the shown username and the typed password to the base
 * class's requestStoragePermissionThen. onResume may prefill the stored password.
 */
package de.evmetor.smartcapture.ui;

import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.de.ish.app.barmenia.prod.R;

import app.navigation.FlowNavigator;
import de.valvono.DSConfigurationUtils;
import de.valvono.appstate.AppState;
import de.valvono.services.DSUserService;
import de.valvono.ui.components.ContentButton;
import de.valvono.ui.components.Label;
import de.valvono.utils.ResourceUtils;

/**
 * Shows the lock screen with the name of the last logged in user and a password field.
 */
public class LockScreenFragment extends LoginFragment {

    private Label usernamePrefixLabel;
    protected Label usernameLabel;

    private ImageView infoIcon;
    private Label logoutLabel;
    private Label notYouLabel;
    private Label warningLabel;
    private ContentButton loginButton;
    private ImageView logoView;
    private View infoContainer;
    private View infoContainerSecond;

    private void showLockInfo() {
        warningLabel.setText(ResourceUtils.getString(R.string.lock_screen_app_logged_text));
        // The username label is filled from DSUserService, and startLogin later reads the username
        // back from this label.
        showLatestUserName();
    }

    private void bindListeners() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOG.info("starting login from lockscreen for user");
                startLogin();
            }
        });

        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A login starts either on a hardware Enter key-down or on the keyboard's Done
                // action. Key-up events are ignored, so one Enter press starts only one login.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) || actionId == EditorInfo.IME_ACTION_DONE) {
                    LOG.info("starting login from lockscreen view after keyboard Enter");
                    startLogin();
                }
                // Returning false leaves the event unconsumed, so the editor's default handling of
                // the action still runs.
                return false;
            }
        });

        logoutLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOG.info("starting logout for user = " + usernameLabel.getText().toString());
                FlowNavigator.getInstance().logout();
            }
        });
    }

    private void setupViews() {
        // Each of these steps uses view fields, so this must run after findViewsById.
        showLockInfo();
        initFingerprintLogin();
        applyConfiguration();
    }

    /**
     * Prefill the password to simplify the user login
     *
     * @param toggle {@code boolean} True if we want to prefill the password
     */
    private void prefillPassword(boolean toggle) {
        // When toggle is false, the field keeps whatever text it already has; it is not cleared.
        if (toggle) {
            passwordField.setText(DSUserService.getLatestPassword());
        }
    }

    /**
     * Clears the password field.
     */
    @Override
    protected void clearInputFields() {
        // If the password field has not been looked up yet, this does nothing instead of throwing.
        if (passwordField != null) {
            passwordField.getText().clear();
        }
    }


    protected void applyConfiguration() {
        // INVISIBLE hides these labels but keeps their space in the layout, so the rest of the
        // screen does not shift when logout is disabled.
        if (!DSConfigurationUtils.isLogoutEnabled()) {
            logoutLabel.setVisibility(View.INVISIBLE);
            notYouLabel.setVisibility(View.INVISIBLE);
            usernamePrefixLabel.setVisibility(View.INVISIBLE);
            usernameLabel.setVisibility(View.INVISIBLE);
        }
        loginButton.setupColorForButton(DSConfigurationUtils.loginButtonText(), DSConfigurationUtils.loginButtonBackground(), DSConfigurationUtils.loginButtonBorder());
        warningLabel.setTextColor(DSConfigurationUtils.loginLockedWarningText());
        usernamePrefixLabel.setTextColor(DSConfigurationUtils.loginLockedUsernameLabel());
        usernameLabel.setTextColor(DSConfigurationUtils.loginLockedUsername());
        passwordField.setTextColor(DSConfigurationUtils.loginInputText());
        logoutLabel.setTextColor(DSConfigurationUtils.loginLockedLogout());
        notYouLabel.setTextColor(DSConfigurationUtils.loginLockedLogoutLabel());
        infoIcon.setColorFilter(DSConfigurationUtils.loginLockedWarningIconTint());
        Drawable background = infoContainer.getBackground();
        // The container may have no background drawable. When it has one, the configured border
        // colour is blended in with OVERLAY mode.
        if (background != null) {
            background.setColorFilter(DSConfigurationUtils.loginLockedWarningBorder(), PorterDuff.Mode.OVERLAY);
        }
    }

    public boolean hasLatestUserName() {
        // A null name and an empty name both count as having no latest user.
        return DSUserService.getLatestUserName() != null && !DSUserService.getLatestUserName().isEmpty();
    }

    protected void startLogin() {
        // The username comes from the label, not from a text field, so login always uses the name
        // that showLatestUserName displayed.
        requestStoragePermissionThen(usernameLabel.getText().toString(), passwordField.getText().toString(), true);
    }

    protected void showLatestUserName() {
        usernameLabel.setText(DSUserService.getLatestUserName());
    }

    protected void findViewsById(View view) {

        infoIcon = view.findViewById(R.id.locked_app_info_icon);
        warningLabel = view.findViewById(R.id.locked_app_info_text_label);
        usernamePrefixLabel = view.findViewById(R.id.username_prefix_label);
        usernameLabel = view.findViewById(R.id.username_label);
        passwordField = view.findViewById(R.id.password_edit_text);
        logoutLabel = view.findViewById(R.id.logout_label);
        notYouLabel = view.findViewById(R.id.not_you_label);
        loginButton = view.findViewById(R.id.login_button);
        logoView = view.findViewById(R.id.logo_image_view);
        fingerprintButton = view.findViewById(R.id.finger_print_image_button);
        infoContainer = view.findViewById(R.id.locked_app_info_containerlayout);
        infoContainerSecond = view.findViewById(R.id.locked_app_info_containerlayout);
        passwordToggleButton = view.findViewById(R.id.text_input_password_toggle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lock screen adds no entries to the options menu.
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View currentView = inflater.inflate(R.layout.fragment_lock_screen, container, false);

        findViewsById(currentView);
        setupViews();
        bindListeners();

        //layout configuration
        View rootView = getActivity().findViewById(R.id.activity_root_view);
        registerLayoutAdjuster(rootView, currentView, logoView, new Point(30, 30));
        registerLayoutAdjuster(rootView, currentView, infoContainerSecond, new Point(0, 30));
        return currentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells the host activity that it has resumed each time this screen comes back to the
        // foreground.
        AppState.getInstance().getHostActivity().onResumed();
        // The password is prefilled only when login data is remembered and the configuration also
        // allows remembering the password. If either check is false, the field is left as it is.
        if (isLoginDataRemembered()) {
            prefillPassword(DSConfigurationUtils.isLoginRememberUserDataPasswordEnabled());
        }
    }

    @Override
    protected void navigateAfterFingerprint() {
        // After a successful fingerprint check, the stored password is always filled in, whatever
        // the remember setting. startLogin then sends it together with the displayed username.
        prefillPassword(true);
        startLogin();
    }
}

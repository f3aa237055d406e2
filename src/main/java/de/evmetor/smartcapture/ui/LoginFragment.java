package de.evmetor.smartcapture.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import com.google.android.material.textfield.TextInputEditText;
import com.ibm.de.ish.app.barmenia.prod.R;

import app.client.core.factory.CacheInitializer;
import app.client.core.fingerprint.FingerprintManager;
import app.navigation.AppNavigator;
import app.navigation.FlowNavigator;
import app.license.FeatureFlags;
import app.license.LoginPreferences;
import de.valvono.AppContextUtils;
import de.valvono.DSConfigurationUtils;
import de.valvono.ServiceLocator;
import de.valvono.appstate.AppState;
import de.valvono.base.BaseFragment;
import de.valvono.internal.services.DSManagerIntern;
import de.valvono.permission.PermissionHelper;
import de.valvono.services.DSUserService;
import de.valvono.services.ServiceCallback;
import de.valvono.ui.components.circularProgressViewDialog.ProgressDialogController;
import de.valvono.utils.BroadcastUtils;
import de.valvono.utils.ImageUtils;
import de.valvono.utils.ResourceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoginFragment extends BaseFragment implements FingerprintManager.FingerprintCallback {

    /**
     * set when the fingerprint was not recognized {@value}
     */
    public static final int FINGERPRINT_NOT_RECOGNIZED = -1;

    /**
     * defines which ui element are visible \n
     * <ul>
     * <li>{@link #SHOW_ONLY_FINGERPRINT_ICON}
     * <li>{@link #SHOW_ICON_AND_DIALOG}
     * <li>{@link #HIDE_ALL}
     * </ul>
     */
    public enum IconDisplayMode {

        /**
         * shows only the fingerprint button
         */
        SHOW_ONLY_FINGERPRINT_ICON,

        /**
         * shows the popup and listens to fingerprint sensor
         */
        SHOW_ICON_AND_DIALOG,

        /**
         * hides all fingerprint related ui elements
         */
        HIDE_ALL
    }

    /**
     * holds password input field
     */
    protected TextInputEditText passwordField;

    /**
     * shows or hides the input from the password field
     */
    protected ImageButton passwordToggleButton;

    /**
     * shows fingerprint button
     * <p>
     * starts the fingerprint authentication when clicked
     */
    protected ImageButton fingerprintButton;

    /**
     * presents login errors
     */
    protected AlertDialog errorDialog;

    /**
     * defines which fingerprint ui element is presented
     */
    protected IconDisplayMode fingerprintState = IconDisplayMode.SHOW_ICON_AND_DIALOG;

    /**
     * register own receiver to receive a status update
     * after the login process finishes. this will be done via an intent from the DSUserService
     * <p>
     * see also {@link de.valvono.services.ServiceCallback}
     */
    private LoginStatusReceiver loginStatusReceiver = new LoginStatusReceiver();

    /**
     * contains all layout adjust entries
     */
    private SparseArray<LayoutAdjustEntry> layoutAdjustEntries;

    /**
     * holds the last fingerprint error code
     */
    private int errorCode;

    /**
     * view whose layout changes are observed
     */
    private View layoutWatchedView;

    /**
     * view used to check whether the keyboard is visible
     */
    private View layoutReferenceView;

    /**
     * username of the last login attempt
     */
    private String username;

    public LoginFragment() {
        this.layoutAdjustEntries = new SparseArray<>();
        this.username = "";
    }

    /**
     * binds action to fingerprint button click event\n
     * here the fingerprint authentication is initialized
     */
    private void bindFingerprintButton() {
        if (this.fingerprintButton != null) {
            this.fingerprintButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context appContext = AppContextUtils.getAppContext();
                    if(!FingerprintManager.getInstance().hasPermission(appContext)) {
                        FingerprintManager.getInstance().requestPermission(appContext);
                    } else {
                        fingerprintState = IconDisplayMode.SHOW_ICON_AND_DIALOG;

                        refreshLoginUi();
                    }
                }
            });
        }
    }

    /**
     * initializes the fingerprint login for subclasses that build their own views
     */
    protected void initFingerprintLogin() {
        bindFingerprintButton();
    }

    /**
     * called by ui to update the view state \n
     * based on the state variable fingerprintState \n
     * login related ui elements are shown/disabled/hidden based on the logic implemented here
     */
    public void refreshLoginUi() {

        Context appContext = AppContextUtils.getAppContext();
        FingerprintManager fingerprintManager = FingerprintManager.getInstance();
        updatePasswordToggleVisibility();

        // Fingerprint UI is offered only when the internal service is initialized and a password
        // is stored. Otherwise the button is hidden regardless of fingerprintState.
        if (ServiceLocator.getInternalService().isReady()
                && !DSUserService.getLatestPassword().isEmpty()) {
            switch (fingerprintState) {
                case SHOW_ICON_AND_DIALOG: {
                    // starts the fingerprint service from a manager perspective
                    // so that a fingerprint could be scanned multiple times
                    // and the fingerprint manager manages the start/stop of the listener
                    bindFingerprintButton();

                    // The spinner receives restoreFingerprintRunnable, which it can run to fall
                    // back to icon-only mode.
                    FlowNavigator.getInstance().setSpinnerVisible(true, restoreFingerprintRunnable);

                    // This fragment is the callback, so results arrive in the onFingerprint
                    // methods below.
                    fingerprintManager.startListening(appContext, LoginFragment.this);
                    break;
                }
                case SHOW_ONLY_FINGERPRINT_ICON: {
                    // Listening stops before the button is rebound, so the sensor is idle while
                    // only the icon shows.
                    fingerprintManager.stopListening();

                    FlowNavigator.getInstance().setSpinnerVisible(false, restoreFingerprintRunnable);

                    bindFingerprintButton();
                    break;
                }
                case HIDE_ALL: {
                    fingerprintManager.stopListening();
                    hideFingerprintButton();

                    FlowNavigator.getInstance().setSpinnerVisible(false, restoreFingerprintRunnable);
                    break;
                }
            }
        } else {
            hideFingerprintButton();
        }
    }

    /**
     * a runnable which switches back to showing only the fingerprint icon
     */
    private Runnable restoreFingerprintRunnable = new Runnable() {
        @Override
        public void run() {
            // This leaves dialog mode before refreshing, so the refresh stops listening instead of
            // restarting it.
            fingerprintState = IconDisplayMode.SHOW_ONLY_FINGERPRINT_ICON;
            refreshLoginUi();
        }
    };

    @Override
    public boolean shouldCloseApplicationOnBackPressed() {
        return true;
    }

    /**
     * handles a failed logout
     */
    private void handleLogoutError() {
        FlowNavigator.getInstance().showLogoutError();
    }

    /**
     * handles a logout during offline situations
     */
    private void handleLogoutOfflineError() {
        FlowNavigator.getInstance().onLogoutSuccess();
    }

    /**
     * handles a successful logout
     */
    private void handleLogoutSuccess() {
        FlowNavigator.getInstance().onLogoutSuccess();
    }

    @Override
    public boolean isAllowedToGoBack() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        DSUserService.resetLoginStates();
    }

    /**
     * This only delegates to the superclass.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recreated view starts in icon-only mode rather than listening right away.
        fingerprintState = IconDisplayMode.SHOW_ONLY_FINGERPRINT_ICON;
    }

    @Override
    public void onResume() {
        super.onResume();

        hideLoadingSpinner();

        if(!FeatureFlags.isEnabled()) {
            clearInputFields();
        }

        // registers receiver to receive updates from the user service
        registerLoginStatusReceiver();

        // checks if there has been an ongoing login process going on
        restoreLoginProcessState();

        // The state must be decided before refreshLoginUi, which reads it.
        updateFingerprintState();

        refreshLoginUi();
    }

    @Override
    public void onPause() {
        super.onPause();

        hideLoadingSpinner();

        // unregister broadcast receiver
        unregisterLoginStatusReceiver();

        // Only dialog mode starts listening, so only that mode needs to be stopped here.
        if (fingerprintState == IconDisplayMode.SHOW_ICON_AND_DIALOG) {
            // stop listening to fingerprint events
            FingerprintManager.getInstance().stopListening();
        }
    }

    /**
     * registers the broadcast receiver to receive updates from
     * the user service
     */
    private void registerLoginStatusReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ServiceCallback.USER_SERVICE_ON_LOGIN_WITH_SUCCESS.toString());
        intentFilter.addAction(ServiceCallback.USER_SERVICE_ON_LOGIN_WITH_ERROR.toString());
        intentFilter.addAction(ServiceCallback.USER_SERVICE_ON_LOGIN_WITH_ERROR_OFFLINE.toString());
        intentFilter.addAction(ServiceCallback.USER_SERVICE_ON_LOGOUT_WITH_SUCCESS.toString());
        intentFilter.addAction(ServiceCallback.USER_SERVICE_ON_LOGOUT_WITH_ERROR.toString());
        intentFilter.addAction(ServiceCallback.USER_SERVICE_ON_LOGOUT_WITH_ERROR_OFFLINE.toString());
        BroadcastUtils.registerLocalReceiver(loginStatusReceiver, intentFilter);
    }

    /**
     * unregister the broadcast receiver from receiving messages from the user service
     */
    private void unregisterLoginStatusReceiver() {
        BroadcastUtils.unregisterLocalReceiver(loginStatusReceiver);
    }

    /**
     * restores a running login process if user pauses / resumes the activity while the login process is running
     */
    private void restoreLoginProcessState() {
        DSUserService.LoginProcessState currentLoginProcessState = DSUserService.getCurrentLoginProcessState();
        // NOT_INITIALIZED means no result is pending, and nothing is handled or reset.
        if (currentLoginProcessState != DSUserService.LoginProcessState.NOT_INITIALIZED) {
            // update the ui elements now
            switch (currentLoginProcessState) {
                case LOGIN_SUCCESS: {
                    LOG.info("restoring login process state, login was successful");
                    handleLoginSuccess();
                    break;
                }
                case LOGIN_ERROR: {
                    LOG.info("restoring login process state, login has errors");
                    handleLoginError();
                    break;
                }
                case LOGIN_ERROR_OFFLINE: {
                    LOG.info("restoring login process state, login offline");
                    showOfflineLoginError();
                    break;
                }
                default: {
                    LOG.info("tried to restore previous login process state, but has no valid state");
                }
            }

            // The state is reset after it is handled, so one result is acted on only once even
            // across several resumes.
            DSUserService.resetLoginState();
        }

        DSUserService.LogoutProcessState currentLogoutProcessState = DSUserService.getCurrentLogoutProcessState();
        if (currentLogoutProcessState != DSUserService.LogoutProcessState.NOT_INITIALIZED) {
            switch (currentLogoutProcessState) {
                case LOGOUT_SUCCESS: {
                    LOG.info("restoring login process state, logout was successful");
                    handleLogoutSuccess();
                    break;
                }
                case LOGOUT_ERROR: {
                    LOG.info("restoring login process state, logout errors");
                    handleLogoutError();
                    break;
                }
                case LOGOUT_ERROR_OFFLINE: {
                    LOG.info("restoring login process state, logout offline");
                    handleLogoutOfflineError();
                    break;
                }
                default: {
                    LOG.info("tried to restore previous logout process state, but has no valid state");
                }
            }

            DSUserService.resetLogoutState();
        }
    }

    /**
     * decides which fingerprint ui elements are shown,
     * based on the stored password, the configuration and the device capabilities
     */
    private void updateFingerprintState() {
        final Context appContext = AppContextUtils.getAppContext();
        final FingerprintManager fingerprintManager = FingerprintManager.getInstance();

        // override the state in case there is no stored password
        if(DSUserService.getLatestPassword().isEmpty()) {
            this.fingerprintState = IconDisplayMode.HIDE_ALL;
        } else {
            // check whether we should update the fingerprint UI state
            boolean loginFingerprintEnabled = DSConfigurationUtils.isLoginFingerprintEnabled();
            if (loginFingerprintEnabled && fingerprintManager.isFingerprintAvailable(appContext)
                    && LoginPreferences.isFingerprintAuthentication()) {
                // without permission only the icon is shown and the permission is requested
                if(!fingerprintManager.hasPermission(appContext)) {
                    this.fingerprintState = IconDisplayMode.SHOW_ONLY_FINGERPRINT_ICON;
                    fingerprintManager.requestPermission(appContext);
                }
            } else {
                this.fingerprintState = IconDisplayMode.HIDE_ALL;
            }
        }
    }

    /**
     * handles a failed login
     */
    protected void handleLoginError() {
        clearInputFields();
        hideLoadingSpinner();
        showLoginErrorDialog();
    }

    /**
     * handles a successful login, showing the app update page if required
     */
    protected void handleLoginSuccess() {
        if (DSManagerIntern.shouldShowAppUpdateDialog()) {
            String folder = "file://" + ResourceUtils.getHtmlPath() + "appUpdate";
            String url = folder + "/" + "index.html";
            TermsOfUseWebFragment webViewScreen = AppNavigator.getInstance().getWebViewScreen();
            webViewScreen.setUrl(url, "");
            webViewScreen.setStandalone(true);
            AppState.getInstance().getHostActivity().showFragment(webViewScreen, false);
        } else {
            FlowNavigator.getInstance().restartMainActivity();
        }
    }

    /**
     * handles a login which failed because the device is offline
     */
    protected void showOfflineLoginError() {
        hideLoadingSpinner();
        showOfflineDialog();
    }

    /**
     * clears the input fields after a failed login, to be overridden by subclasses that have them
     */
    protected void clearInputFields() {
    }

    /**
     * shows a default offline error dialog
     */
    protected void showOfflineDialog() {
        String message = ResourceUtils.getString(R.string.login_error_offline_message);

        int numberOfUnAuthorizedOfflineLogins = DSUserService.getNumberOfUnAuthorizedOfflineLogins(this.username);
        boolean useMaxNumberOfUnAuthorizedLoginsToPenaltyTime = DSConfigurationUtils
                .isWaitingTimeForUnAuthorizedOfflineLoginsEnabled();
        int maximumNumberOfUnAuthorizedLoginsToPenaltyTime = DSUserService
                .getMaximumNumberOfUnAuthorizedLoginsToPenaltyTime();
        long nextAttemptTimestamp = DSUserService.getTimeStampOfNextPossibleLoginAttemptForCurrentUser(this.username);
        long remainingPenaltyTime = DSUserService.getRemainingWaitingPenaltyTimeForCurrentUser(this.username);


        if (useMaxNumberOfUnAuthorizedLoginsToPenaltyTime && (numberOfUnAuthorizedOfflineLogins > maximumNumberOfUnAuthorizedLoginsToPenaltyTime)) {
            LOG.error("too many unauthorized login attempts");
            // The timestamp is read as seconds and widened to milliseconds for Date. For example,
            // 60 becomes 60000 ms.
            Date date = new Date(nextAttemptTimestamp * 1000L);
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.GERMAN);
            String formattedDate = sdf.format(date);
            // The format string takes the formatted date first and the remaining penalty time
            // second, so the resource must use that order.
            message = String.format(ResourceUtils.getString(R.string.login_error_alert_waiting_penalty_message), formattedDate, remainingPenaltyTime);
        }
        errorDialog = CacheInitializer.getInstance().showAlert(message);
    }

    /**
     * shows a default error dialog
     */
    protected void showLoginErrorDialog() {
        String errMessage = DSUserService.getLastErrorMessageFromLoginRequest();
        if (errMessage != null && !errMessage.isEmpty()) {
            LOG.error("logging error with custom error message occurred: " + errMessage);
            // error from backend?
            String parsedErrorMessage = ResourceUtils.getStringByName("error_" + errMessage);
            // not a known error-message
            if (parsedErrorMessage.equals(errMessage)) {
                errMessage = null;
            } else {
                // known error-message
                LOG.info("parsed error message is = " + parsedErrorMessage);
                errMessage = parsedErrorMessage;
            }
        } else {
            LOG.info("no custom error message available, showing default one");
        }

        // This also catches the null set for an unknown message, so a dialog always has some text.
        if (errMessage == null || errMessage.isEmpty()) {
            LOG.error("unknown error occured during login");
            errMessage = ResourceUtils.getString(R.string.login_error_default_message);
        }

        errorDialog = CacheInitializer.getInstance().showAlert(errMessage);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping also drops back to icon-only mode, so the next resume does not reopen the
        // dialog on its own.
        fingerprintState = IconDisplayMode.SHOW_ONLY_FINGERPRINT_ICON;

        // The dialog may never have been shown, hence the null check.
        if (errorDialog != null) {
            errorDialog.cancel();
        }
    }

    @Override
    public void onFingerprintSuccess() {

        // The success message shows at once, and navigation waits about 1000 ms so it can be seen.
        AppNavigator.getInstance().getDialogHelper().showSuccess(ResourceUtils.getString(R.string.fingerprint_success));

        fingerprintState = IconDisplayMode.SHOW_ONLY_FINGERPRINT_ICON;

        // The runnable is posted on the view, so it is skipped when no view exists.
        if (getView() != null) {
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLoginUi();
                    navigateAfterFingerprint();
                }
            }, 1000);
        }
    }

    @Override
    public void onFingerprintFailed() {
        // The sentinel -1 marks a failed recognition and is kept separate from the codes the
        // sensor reports.
        this.errorCode = FINGERPRINT_NOT_RECOGNIZED;

        // show warning that the fingerprint was not recognized
        showFingerprintHint(ResourceUtils.getString(R.string.fingerprint_not_recognized));
    }

    @Override
    public void onFingerprintError(int errorCode, String errString) {
        this.errorCode = errorCode;

        // show the error message
        showFingerprintHint(errString);
    }

    @Override
    public void onFingerprintHelp(int helpCode, String helpString) {
        // Help code 5 is ignored: it is neither stored nor shown.
        if (helpCode != android.hardware.fingerprint.FingerprintManager.FINGERPRINT_ACQUIRED_TOO_FAST) {
            this.errorCode = helpCode;
            AppNavigator.getInstance().getDialogHelper().showError(helpString);
        }
    }

    /**
     * runnable which resets the fingerprint dialog to the default hint,
     * unless the last error code was 7
     */
    private Runnable hideHintRunnable = new Runnable() {
        @Override
        public void run() {
            // When the last code is 7, the error text stays and is not replaced by the default
            // hint.
            if(errorCode != android.hardware.fingerprint.FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                AppNavigator.getInstance().getDialogHelper().showHint(ResourceUtils.getString(R.string.fingerprint_hint));
            }
        }
    };

    /**
     * displays fingerprint popup on screen
     *
     * @param errString hint display string
     */
    private void showFingerprintHint(String errString) {
        AppNavigator.getInstance().getDialogHelper().showError(errString);
        View mainView = AppNavigator.getInstance().getDialogHelper().getView();
        if (mainView != null) {
            // Removing the pending callback first keeps a single reset, timed 1600 ms after the
            // latest message.
            mainView.removeCallbacks(hideHintRunnable);
            mainView.postDelayed(hideHintRunnable, 1600);
        }
    }

    /**
     * sets password text to visible mode in password mode
     * and vice versa
     */
    protected void setupPasswordToggle() {
        if (DSConfigurationUtils.isPasswordPlainTextSwitchEnabled()) {
            passwordToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // keep current selection
                    int selectionStart = passwordField.getSelectionStart();
                    int selectionEnd = passwordField.getSelectionEnd();

                    // This is a reference check against the shared instance. Any other method,
                    // including none, switches to password mode.
                    if (passwordField.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                        passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        passwordToggleButton.setImageDrawable(ResourceUtils.getDrawable(R.drawable.ic_visibility_off));
                    } else {
                        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        passwordToggleButton.setImageDrawable(ResourceUtils.getDrawable(R.drawable.ic_visibility_on));
                    }

                    // restore original selection
                    passwordField.setSelection(selectionStart, selectionEnd);
                }
            });
        }
        updatePasswordToggleVisibility();
    }

    /**
     * hides the password toggle button if disabled by the configuration
     */
    private void updatePasswordToggleVisibility() {
        // The button is only ever hidden here and never shown again, so its visibility in the
        // layout is the enabled state.
        if (!DSConfigurationUtils.isPasswordPlainTextSwitchEnabled()) {
            if (passwordToggleButton != null) {
                passwordToggleButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * hides the fingerprint button
     */
    private void hideFingerprintButton() {
        if(this.fingerprintButton != null) {
            this.fingerprintButton.setVisibility(View.GONE);
        }
    }

    /**
     * returns whether the login data is remembered
     */
    protected boolean isLoginDataRemembered() {
        return LoginPreferences.isRememberUserLoginData();
    }

    /**
     * hides loading spinner
     */
    protected void hideLoadingSpinner() {
        ProgressDialogController.hideProgressDialog();
    }

    /**
     * shows loading spinner on screen
     */
    protected void showLoadingSpinner() {
        ProgressDialogController.showProgressDialog(ResourceUtils.getString(R.string.title_loading_spinner),
                ResourceUtils.getString(R.string.login_in_progress));
    }

    /**
     * gets updates from the DSUserService when the login or logout state changes
     */
    private class LoginStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LOG.debug("received broadcast with intent action = " + intent.getAction());
            if (ServiceCallback.USER_SERVICE_ON_LOGIN_WITH_SUCCESS.toString().equals(intent.getAction())) {
                handleLoginSuccess();
            } else if (ServiceCallback.USER_SERVICE_ON_LOGIN_WITH_ERROR.toString().equals(intent.getAction())) {
                handleLoginError();
            } else if (ServiceCallback.USER_SERVICE_ON_LOGIN_WITH_ERROR_OFFLINE.toString().equals(intent.getAction())) {
                showOfflineLoginError();
            } else if (ServiceCallback.USER_SERVICE_ON_LOGOUT_WITH_SUCCESS.toString().equals(intent.getAction())) {
                handleLogoutSuccess();
            } else if (ServiceCallback.USER_SERVICE_ON_LOGOUT_WITH_ERROR.toString().equals(intent.getAction())) {
                handleLogoutError();
            } else if (ServiceCallback.USER_SERVICE_ON_LOGOUT_WITH_ERROR_OFFLINE.toString().equals(intent.getAction())) {
                handleLogoutOfflineError();
            }
        }
    }

    /**
     * stores the username and starts the login once the storage permission is granted
     *
     * @param username username to use
     * @param password password to use
     * @param rememberDataState whether to remember the LoginData
     */
    protected void requestStoragePermissionThen(String username, String password, boolean rememberDataState) {
        // The username is stored before the request, so the offline dialog can look up the
        // attempts and penalty for this user.
        this.username = username;
        PermissionHelper.getInstance().request(new StoragePermissionRequest(this, username, password, rememberDataState));
    }

    /**
     * called after a fingerprint was scanned and approved, to be overridden by subclasses
     */
    protected void navigateAfterFingerprint() {
        throw new NullPointerException();
    }

    /**
     * register a layout adjuster in order to adjust the ui to specific layout changes
     *
     * @param referenceView view used to check whether the keyboard is visible
     * @param watchedView   view which is being monitored
     * @param targetView    view which is to be updated
     * @param target        margins applied while the keyboard is visible
     */
    protected void registerLayoutAdjuster(View referenceView, View watchedView, View targetView, Point target) {
        if (referenceView != null && watchedView != null && targetView != null && target != null) {
            this.layoutWatchedView = watchedView;

            ViewGroup.MarginLayoutParams targetMargins = (ViewGroup.MarginLayoutParams) targetView.getLayoutParams();

            // The point's x holds the bottom margin and its y the top margin. The listener reads
            // it the same way, so the target point must follow this order too.
            Point margins = new Point(targetMargins.bottomMargin, targetMargins.topMargin);

            this.layoutReferenceView = referenceView;

            // Entries are keyed by the target view id, so registering the same view again replaces
            // its entry. Each call still adds one more layout listener, and the watched and
            // reference views keep only the last call's values.
            this.layoutAdjustEntries.put(targetView.getId(), new LayoutAdjustEntry(targetView, margins, target));

            // adjust layout (this layout listener is super light weight since only some variable comparisons
            this.layoutWatchedView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Every listener walks all entries, so any entry's margins are reapplied on
                    // each global layout pass.
                    if (layoutAdjustEntries != null) {
                        for (int i = 0; i < layoutAdjustEntries.size(); i++) {
                            LayoutAdjustEntry layoutAdjustEntry = layoutAdjustEntries.valueAt(i);
                            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)
                                    layoutAdjustEntry.getView().getLayoutParams();
                            int bottomMargin = layoutParams.bottomMargin;
                            int topMargin = layoutParams.topMargin;

                            // The margins swap between the target values while the keyboard is
                            // visible and the saved original values otherwise.
                            if (ImageUtils.isKeyboardVisible(layoutReferenceView)) {
                                layoutParams.bottomMargin = layoutAdjustEntry.getTarget().x;
                                layoutParams.topMargin = layoutAdjustEntry.getTarget().y;
                            } else {
                                layoutParams.bottomMargin = layoutAdjustEntry.getMargins().x;
                                layoutParams.topMargin = layoutAdjustEntry.getMargins().y;
                            }

                            // Set only on a change: new layout params start another layout pass,
                            // which would run this listener again without end.
                            if (layoutParams.bottomMargin != bottomMargin || layoutParams.topMargin != topMargin) {
                                layoutAdjustEntry.getView().setLayoutParams(layoutParams);
                            }

                            layoutWatchedView.invalidate();
                        }
                    }
                }
            });
        }
    }

    /**
     * class which holds required attributes for correct layout manipulation
     */
    private class LayoutAdjustEntry {

        private View view;
        private Point margins;
        private Point target;

        public LayoutAdjustEntry(View view, Point margins, Point target) {
            this.view = view;
            this.margins = margins;
            this.target = target;
        }

        public Point getMargins() {
            return margins;
        }

        public Point getTarget() {
            return target;
        }

        public View getView() {
            return view;
        }
    }
}

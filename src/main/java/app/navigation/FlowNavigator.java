package app.navigation;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentManager;

import com.ibm.de.ish.app.barmenia.prod.R;

import app.client.core.factory.CacheInitializer;
import app.license.LoginPreferences;
import org.slf4j.Logger;
import de.valvono.AppContextUtils;
import de.valvono.DSConfigurationUtils;
import de.valvono.action.ActionHandlerStack;
import de.valvono.action.ActionState;
import de.valvono.domain.DSContract;
import de.valvono.internal.services.DSManagerIntern;
import de.valvono.appstate.AppState;
import de.valvono.appstate.ScanController;
import de.valvono.provider.contracts.ContractsProviderBuilder;
import de.valvono.services.DSUserService;
import de.valvono.smartinfo.domain.DSInboxEntry;
import de.valvono.smartinfo.provider.DSInboxProvider;
import de.valvono.smartinfo.provider.DSInboxProviderBuilder;
import de.valvono.ui.WebsiteFragment;
import de.valvono.ui.components.circularProgressViewDialog.ProgressDialogController;
import de.valvono.utils.DSLogUtils;
import de.valvono.utils.DialogUtils;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.SystemInfo;
import de.evmetor.smartcapture.ui.BusyDialogFragment;
import de.evmetor.smartcapture.ui.InfoDialogFragment;
import de.evmetor.smartcapture.ui.PdfViewerFragment;
import de.evmetor.smartcapture.ui.StartActivity;
import de.evmetor.smartcapture.ui.TechnicalUserLoginFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a sort of facade class that lets all parts of application performing
 * standard custom user flows or navigations within the app.
 */
public class FlowNavigator {
    protected static Logger log = DSLogUtils.getLogger(FlowNavigator.class);

    private static FlowNavigator instance;

    /**
     * @return singleton instance
     */
    public static FlowNavigator getInstance() {
        // The singleton is created lazily without synchronization and assumes calls come from one
        // thread.
        return instance == null ? (instance = new FlowNavigator()) : instance;
    }

    /**
     * navigates to the terms of use screen
     */
    public void showTermsOfUse() {
        if (AppState.getInstance().getHostActivity() != null) {
            AppState.getInstance().getHostActivity().showFragment(AppNavigator.getInstance().getTermsOfUseScreen(), true);
        }
    }

    /**
     * restarts activity and navigates to login
     */
    public void goToLogin() {
        // A forced restart always clears states and relaunches, even if the start activity is
        // already shown.
        restartStartActivity("INTENT_GO_TO_LOGIN_KEY", true);
    }

    /**
     * starts the main activity
     */
    public void startMainActivity() {
        ActionHandlerStack.dispatch(ActionState.ACTION_STATE_START_MAIN_ACTIVITY);
    }

    /**
     * Cancels the loading spinner display
     */
    public void hideLoadingSpinner() {
        ProgressDialogController.hideProgressDialog();
    }

    /**
     * Shows the dialog asking whether the login data should be remembered and
     * runs the callback after the user's choice.
     */
    public void showConfirmDialog(final Runnable callback) {
        Dialog alert = CacheInitializer.getLoginScreenFactory().createRememberLoginDialog(
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginPreferences.setRememberUserLoginData(true);
                        // Both buttons store the choice first and then run the same callback,
                        // which may be null.
                        if (callback != null) {
                            callback.run();
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginPreferences.setRememberUserLoginData(false);
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });

        alert.show();
        // The cast assumes the factory returns an AlertDialog; tinting and styling run after show
        // so the buttons exist.
        AlertDialog alertDialog = (AlertDialog) alert;
        DialogUtils.tintButtons(alertDialog);
        DialogUtils.styleDialogText(alertDialog);
    }

    /**
     * Loads the given HTML into the web view screen and shows it.
     *
     * @param html    content which is rendered in the web view
     * @param titleId the displayed web view title
     */
    public void openWebPage(String html, String titleId) {
        if (AppState.getInstance().getHostActivity() != null) {
            WebsiteFragment web = AppNavigator.getInstance().getWebViewScreen();
            // The web view screen is shared; loading here replaces whatever another caller loaded
            // into it.
            web.loadHtmlContent(html, titleId, ResourceUtils.getHtmlPath());
            AppState.getInstance().getHostActivity().showFragment(web, true);
        }
    }

    /**
     * Opens the standard web view fragment with the given url and request headers.
     *
     * @param url             the url to load in the web view
     * @param pageTiteId      the title displayed in the web view
     * @param headers         the headers sent with the request
     * @param loadWithHeaders the value passed to setTrackPageLoad of the web view
     */
    public void openWebPageWithHeaders(String url, String pageTiteId, Map<String, String> headers, boolean loadWithHeaders) {
        if (AppState.getInstance().getHostActivity() != null) {
            WebsiteFragment webFragment = AppNavigator.getInstance().getWebViewScreen();
            webFragment.setTrackPageLoad(loadWithHeaders);
            webFragment.openUrlWithHeaders(url, pageTiteId, headers);
            AppState.getInstance().getHostActivity().showFragment(webFragment, false);
        }
    }

    /**
     * Resets the password of the user with the given username.
     *
     * @param username    of the user that wants to reset his password
     * @param newPassword the new password of the user
     * @param token       token for identification
     */
    public void resetPassword(String username, String newPassword, String token) {
        DSUserService.resetPassword(username, newPassword, token);
    }

    /**
     * Creates a new user by the user data.
     *
     * @param username of the user that should be created
     * @param password password to access the document scan service
     * @param email    email address of the the user that should be created
     * @param postcode of the user that should be created
     */
    public void registerUser(String username,
                             String password,
                             String email,
                             String postcode) {
        DSUserService.registerUser(username, password, email, postcode,
                SystemInfo.getLanguage());
    }

    /**
     * Logs into the server with the given user data.
     *
     * @param username name of the user
     * @param password password to access the document scan service
     * @param offline  offline flag passed to the user service
     */
    public void login(String username, String password, boolean offline) {
        // The last argument is the inverse of offline, so an online login passes true and an
        // offline one passes false.
        DSUserService.login(username, password, offline, SystemInfo.getLanguage(), !offline);
    }

    /**
     * Restarts the StartActivity with the given intent flag, unless it is already shown and no restart is forced.
     */
    public void restartStartActivity(String activityName, boolean forceRestart) {
        // The restart is skipped only when a host activity exists, it is the start activity, and
        // no restart is forced.
        if (
                AppState.getInstance().getHostActivity() == null ||
                        !AppState.getInstance().getHostActivity().getClass().equals(StartActivity.class)
                                || forceRestart) {
            // States are cleared before the intent is built, and the key in activityName is put in
            // as a boolean extra set to true.
            AppNavigator.getInstance().clearStates();
            // With no host activity the application context starts it, in a new task.
            Context context = AppState.getInstance().getContext();
            Intent intent = new Intent(context, StartActivity.class);
            intent.putExtra(activityName, true);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Shows or hides the busy dialog. If the dialog does not exist yet, it is created with the given callback.
     */
    public void setSpinnerVisible(boolean show, Runnable callback) {
        BusyDialogFragment dialogHelper = AppNavigator.getInstance().getDialogHelper();
        Dialog busyDialog = dialogHelper.getDialog();
        if (show) {
            if (busyDialog != null) {
                busyDialog.show();
            } else {
                dialogHelper.setCallback(callback);
                // The first show creates the dialog with the callback; later shows only reuse the
                // existing dialog, so a new callback is not installed.
                dialogHelper.show(AppState.getInstance().getHostActivity().getSupportFragmentManager(), null);
            }
        } else {
            if (busyDialog != null) {
                busyDialog.hide();
            }
        }
    }

    /**
     * reopens the MainActivity using the ActionState.ACTION_STATE_START_MAIN_ACTIVITY
     */
    public void reopenMainActivity() {
        startMainActivity();
    }

    /**
     * Loads the given HTML into the web view screen and shows it.
     *
     * @param urlOrHtml  the HTML content to load in the web view
     * @param pageTiteId the title displayed in the web view
     * @param addToStack if true the previous fragment will added to the back stack
     */
    public void openWebLink(String urlOrHtml, String pageTiteId, boolean addToStack) {
        if (AppState.getInstance().getHostActivity() != null) {
            WebsiteFragment webFragment = AppNavigator.getInstance().getWebViewScreen();
            webFragment.loadHtmlContent(urlOrHtml, pageTiteId, ResourceUtils.getHtmlPath());
            AppState.getInstance().getHostActivity().showFragment(webFragment, addToStack);
        }
    }

    /**
     * Logs out the user from the Data Service API
     */
    public void logout() {
        log.debug("starting logout request, showing logout spinner");
        showLoadingSpinner();
        DSUserService.logout();
    }

    /**
     * Opens the standard web view fragment with the given url.
     *
     * @param url        the url to load in the web view
     * @param pageTiteId the title displayed in the web view
     * @param addToStack if true the previous fragment will added to the back stack
     */
    public void openWebPageWithTitle(String url, String pageTiteId, boolean addToStack) {
        if (AppState.getInstance().getHostActivity() != null) {
            WebsiteFragment web = AppNavigator.getInstance().getWebViewScreen();
            web.openUrl(url, pageTiteId);
            AppState.getInstance().getHostActivity().showFragment(web, addToStack);
        }
    }

    /**
     * Navigates to the server input view.
     */
    public void showServerInput() {
        if (AppState.getInstance().getHostActivity() != null) {
            AppState.getInstance().getHostActivity().showFragment(AppNavigator.getInstance().getServerInputScreen(), false);
        }
    }

    /**
     * Navigates to the appropriate start screen or to the lock screen.
     */
    public void navigateAtStartup() {
        // The order sets priority: technical auto login, then server input, then terms of use,
        // then automatic login, then lock screen, then registration, with the first start screen
        // as fallback.
        if (DSConfigurationUtils.shouldAutoLoginWithTechnicalUser() && !DSUserService.isUserLoggedIn()) {
            showTechnicalUserLogin();
        } else if (DSManagerIntern.shouldShowServerInputView()) {
            showServerInput();
        } else if (DSUserService.shouldShowTermsOfUseForCurrentAppVersion()) {
            showTermsOfUse();
        } else if (isLoginAutomaticWithAlreadyLoggedInProfile()) {
            restoreLogin();
        } else if (DSUserService.isRegistered()) {
            // The lock screen is shown only if both the configuration and the user enabled it;
            // otherwise the registered user is logged in directly.
            if (DSConfigurationUtils.isLockScreenOnStartEnabled() && DSManagerIntern.isLockScreenActivationByUserEnabled()) {
                showLockScreen();
            } else {
                restoreLogin();
            }
        } else if (DSConfigurationUtils.isRegistrationEnabled() && DSConfigurationUtils.isRegistrationOnFirstStart() && !DSUserService.isRegistered()) {
            showRegistration();
        } else {
            showFirstStartScreen();
        }
    }

    /**
     * Checks whether the login is restored automatically.
     *
     * @return true if automatic login is enabled and the user is registered
     */
    private boolean isLoginAutomaticWithAlreadyLoggedInProfile() {
        return DSConfigurationUtils.isLoginAutomaticEnabled() && DSUserService.isRegistered();
    }

    /**
     * Clears all application user data.
     */
    public void clearAppData() {
        Object service = AppContextUtils.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (service instanceof ActivityManager) {
            ((ActivityManager) service).clearApplicationUserData();
        }
    }

    /**
     * Starts the main activity.
     */
    public void restartMainActivity() {
        startMainActivity();
    }

    /**
     * Error dialog for the user if the logout was not successful.
     */
    public void showLogoutError() {
        // While the scan controller is busy, logout results are ignored and the spinner stays
        // visible.
        if (ScanController.getInstance().busy) return;
        log.error("error occurred on logout, showing alert");
        hideLoadingSpinner();
        DialogUtils.showDialog(
                ResourceUtils.getString(R.string.logout_error_alert_title),   // title
                ResourceUtils.getString(R.string.logout_error_alert_message), // message
                null, null, null, null, ResourceUtils.getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    /**
     * Navigates to the login screen after logout was successful
     */
    public void onLogoutSuccess() {
        if (ScanController.getInstance().busy) return;
        log.debug("logout was successful, hiding spinner, starting login activity");
        hideLoadingSpinner();
        goToLogin();
    }

    /**
     * brings up app-info dialog
     */
    public void showInfoDialog() {
        FragmentManager fragmentManager = AppState.getInstance().getHostActivity().getSupportFragmentManager();
        InfoDialogFragment infoDialog = new InfoDialogFragment();
        infoDialog.show(fragmentManager, null);
    }

    /**
     * restarts the StartActivity and navigates to the lock screen
     */
    public void goToLockScreen() {
        // Unlike goToLogin, this does not force a restart when the start activity is already
        // shown.
        restartStartActivity("INTENT_GO_TO_LOCK_SCREEN_KEY", false);
    }

    /**
     * Restores the user login and starts the main activity.
     */
    public void restoreLogin() {
        DSUserService.restoreUserLogin(SystemInfo.getLanguage());
        // The login is restored before the main activity is started, so the main activity sees the
        // restored user.
        startMainActivity();
    }

    /**
     * shows the account results web page
     */
    public void showAccountResults() {
        String customBasicAuthToken = DSManagerIntern.getBasicAuthString();
        String accountResultsUrl = DSManagerIntern.getAccountResultsUrl();
        String deviceId = DSManagerIntern.getDeviceId();
        Map<String, String> accountResultsHeader = new HashMap<>();
        // The request carries the basic auth string and the device id as headers, and page load
        // tracking is enabled.
        accountResultsHeader.put("Authorization", customBasicAuthToken);
        accountResultsHeader.put("X-ATT-DeviceId", deviceId);
        getInstance().openWebPageWithHeaders(accountResultsUrl, ResourceUtils.getString(R.string.menu_item_show_account_result), accountResultsHeader, true);
    }

    /**
     * Opens a chooser to send a feedback email.
     */
    public void sendFeedbackEmail() {
        ContractsProviderBuilder contractsProviderBuilder = new ContractsProviderBuilder();
        DSContract[] contractList = contractsProviderBuilder.build().contractList();
        String emailAddress = ResourceUtils.getString(R.string.feedback_email_target_address);
        String emailSubject = ResourceUtils.getString(R.string.feedback_email_subject);
        // Only the first contract is used; with no contracts the subject stays the plain resource
        // string.
        if (contractList.length > 0) emailSubject += " " + contractList[0].getIpnr();
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        sendIntent.setData(Uri.parse("mailto:" + emailAddress));
        // The host activity is used without a null check here.
        AppState.getInstance().getHostActivity().startActivity(Intent.createChooser(sendIntent, emailSubject));
    }

    public void showInbox() {
        if (AppState.getInstance().getHostActivity() != null) {
            AppState.getInstance().getHostActivity().showFragment(AppNavigator.getInstance().getInboxScreen(), true);
        }
    }

    public void showInboxEntry() {
        DSInboxProviderBuilder builder = new DSInboxProviderBuilder();
        DSInboxProvider dsInboxProvider = builder.build();
        DSInboxEntry dsInboxEntry = dsInboxProvider.getCurrentlySelectedInboxEntry();
        // PDF entries are shown in the PDF viewer
        if (AppState.getInstance().getHostActivity() != null) {
            // The mime type comparison ignores case, for example "APPLICATION/PDF" also opens the
            // PDF viewer. The entry is read before the host check.
            if ("application/pdf".compareToIgnoreCase(dsInboxEntry.getType()) == 0) showPdfViewer();
            else {
                // wrap the body of the entry into the HTML header
                String html = dsInboxProvider.wrapBodyWithHeader(dsInboxEntry.getContent());
                String pageTitle = dsInboxEntry.getSubject();
                // Inbox entries are not added to the back stack.
                getInstance().openWebLink(html, pageTitle, false);
            }
        }
    }

    /**
     * Navigates to the lock screen.
     */
    public void showLockScreen() {
        if (AppState.getInstance().getHostActivity() != null) {
            AppState.getInstance().getHostActivity().showFragment(AppNavigator.getInstance().getLockScreen(), true);
        }
    }

    /**
     * Navigates to the first start screen.
     */
    public void showFirstStartScreen() {
        if (AppState.getInstance().getHostActivity() != null) {
            AppState.getInstance().getHostActivity().showFragment(AppNavigator.getInstance().getFirstStartScreen(), false);
        }
    }

    /**
     * Displays a loading spinner with the logout in progress message.
     */
    public void showLoadingSpinner() {
        ProgressDialogController.showProgressDialog(ResourceUtils.getString(R.string.title_loading_spinner), ResourceUtils.getString(R.string.logout_in_progress));
    }

    /**
     * confirm logout with user to prevent accidental logout
     */
    public void confirmLogout() {
        DialogUtils.showDialog(
                ResourceUtils.getString(R.string.logout_warn_alert_title), // title
                ResourceUtils.getString(R.string.logout_warn_alert_message), // message
                null, null,
                ResourceUtils.getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, ResourceUtils.getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logout runs only on the confirm button; cancel just closes the dialog.
                        logout();
                    }
                });
    }

    /**
     * navigates to open password forgot website
     */
    public void showPasswordForgot() {
        if (DSConfigurationUtils.isPasswordForgotViaWebViewEnabled()) {
            if (AppState.getInstance().getHostActivity() != null) {
                WebsiteFragment web = AppNavigator.getInstance().getWebViewScreen();
                web.openUrl(DSConfigurationUtils.getPasswordForgotWebViewUrl(), ResourceUtils.getString(R.string.forgot_password_text));
                AppState.getInstance().getHostActivity().showFragment(web, false);
            }
        } else {
            log.error("password forgot is atm only per web view implemented");
        }
    }

    /**
     * navigates to the PDF viewer
     */
    public void showPdfViewer() {
        if (AppState.getInstance().getHostActivity() != null) {
            // A new PDF viewer is created on every call instead of a cached one.
            PdfViewerFragment pdfView = new PdfViewerFragment();
            AppState.getInstance().getHostActivity().showFragment(pdfView, false);
        }
    }

    /**
     * navigates to the registration, either as website or as registration screen
     */
    public void showRegistration() {
        // With registration disabled nothing is shown and nothing is logged.
        if (DSConfigurationUtils.isRegistrationEnabled()) {
            if (DSConfigurationUtils.isRegistrationViaWebViewEnabled()) {
                if (AppState.getInstance().getHostActivity() != null) {
                    WebsiteFragment web = AppNavigator.getInstance().getWebViewScreen();
                    web.setTrackPageLoad(false);
                    web.openUrl(DSConfigurationUtils.getRegistrationWebViewUrl(), ResourceUtils.getString(R.string.login_register_text));
                    AppState.getInstance().getHostActivity().showFragment(web, false);
                }
            } else {
                if (AppState.getInstance().getHostActivity() != null) {
                    AppState.getInstance().getHostActivity().showFragment(AppNavigator.getInstance().getRegistrationScreen(), false);
                }
            }
        }
    }

    /**
     * Navigates to the reset password screen.
     */
    public void showResetPassword() {
        if (AppState.getInstance().getHostActivity() != null) {
            AppState.getInstance().getHostActivity().showFragment(AppNavigator.getInstance().getResetPasswordScreen(), false);
        }
    }

    /**
     * Navigates to the settings screen.
     */
    public void showSettings() {
        if (AppState.getInstance().getHostActivity() != null) {
            AppState.getInstance().getHostActivity().showFragment(AppNavigator.getInstance().getSettingsScreen(), true);
        }
    }

    /**
     * Navigates to the technical user login screen.
     */
    public void showTechnicalUserLogin() {
        // the result is not used
        DSUserService.isRegistered();
        TechnicalUserLoginFragment loginScreen = AppNavigator.getInstance().getTechnicalUserLoginScreen();
        // The host activity is used without a null check here.
        AppState.getInstance().getHostActivity().showFragment(loginScreen, false);
    }
}

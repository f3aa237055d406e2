// A stand-in for the native configuration behind de.valvono.DSConfigurationUtils, read from
// assets/valvono/config/app-config.json.
package nativecore;

import de.valvono.DSConfigurationUtils;
import de.valvono.ui.objects.Font;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each getter the app calls reads the configuration key of its own name on every call. Colours
 * are "#AARRGGBB" strings, fonts {"name", "size"} objects. isServerCommunicationEnabled answers the
 * switch that DSManagerIntern.setServerCommunicationEnabled sets, which starts at its key's value.
 */
@Implements(value = DSConfigurationUtils.class, isInAndroidSdk = false)
public class ShadowDSConfigurationUtils {

    @Implementation
    protected static boolean isRegistrationEnabled() {
        return CoreState.get().flag("isRegistrationEnabled");
    }

    @Implementation
    protected static boolean isRegistrationViaWebViewEnabled() {
        return CoreState.get().flag("isRegistrationViaWebViewEnabled");
    }

    @Implementation
    protected static boolean isRegistrationOnFirstStart() {
        return CoreState.get().flag("isRegistrationOnFirstStart");
    }

    @Implementation
    protected static String getRegistrationWebViewUrl() {
        return CoreState.get().text("getRegistrationWebViewUrl");
    }

    @Implementation
    protected static boolean isRegistrationWebViewInfoSiteEnabled() {
        return CoreState.get().flag("isRegistrationWebViewInfoSiteEnabled");
    }

    @Implementation
    protected static String getRegistrationWebViewInfoSiteUrl() {
        return CoreState.get().text("getRegistrationWebViewInfoSiteUrl");
    }

    @Implementation
    protected static boolean isManualCapturingEnabled() {
        return CoreState.get().flag("isManualCapturingEnabled");
    }

    @Implementation
    protected static boolean isPasswordForgotEnabled() {
        return CoreState.get().flag("isPasswordForgotEnabled");
    }

    @Implementation
    protected static boolean isPasswordForgotViaWebViewEnabled() {
        return CoreState.get().flag("isPasswordForgotViaWebViewEnabled");
    }

    @Implementation
    protected static String getPasswordForgotWebViewUrl() {
        return CoreState.get().text("getPasswordForgotWebViewUrl");
    }

    @Implementation
    protected static boolean isLockScreenOnStartEnabled() {
        return CoreState.get().flag("isLockScreenOnStartEnabled");
    }

    @Implementation
    protected static boolean isLoginRememberUserDataEnabled() {
        return CoreState.get().flag("isLoginRememberUserDataEnabled");
    }

    @Implementation
    protected static boolean isLoginRememberUserDataPasswordEnabled() {
        return CoreState.get().flag("isLoginRememberUserDataPasswordEnabled");
    }

    @Implementation
    protected static boolean isPasswordPlainTextSwitchEnabled() {
        return CoreState.get().flag("isPasswordPlainTextSwitchEnabled");
    }

    @Implementation
    protected static boolean isLoginFingerprintEnabled() {
        return CoreState.get().flag("isLoginFingerprintEnabled");
    }

    @Implementation
    protected static boolean isLoginAutomaticEnabled() {
        return CoreState.get().flag("isLoginAutomaticEnabled");
    }

    @Implementation
    protected static boolean isContractSelectionEnabled() {
        return CoreState.get().flag("isContractSelectionEnabled");
    }

    @Implementation
    protected static boolean isContractDefaultDataListEnabled() {
        return CoreState.get().flag("isContractDefaultDataListEnabled");
    }

    @Implementation
    protected static boolean isDocumentRemarkEnabled() {
        return CoreState.get().flag("isDocumentRemarkEnabled");
    }

    @Implementation
    protected static int getCommentLength() {
        return CoreState.get().number("getCommentLength");
    }

    @Implementation
    protected static boolean isCaptureTutorialEnabled() {
        return CoreState.get().flag("isCaptureTutorialEnabled");
    }

    @Implementation
    protected static boolean isStartTutorialEnabled() {
        return CoreState.get().flag("isStartTutorialEnabled");
    }

    @Implementation
    protected static boolean shouldAutoLoginWithTechnicalUser() {
        return CoreState.get().flag("shouldAutoLoginWithTechnicalUser");
    }

    @Implementation
    protected static boolean isWaitingTimeForUnAuthorizedOfflineLoginsEnabled() {
        return CoreState.get().flag("isWaitingTimeForUnAuthorizedOfflineLoginsEnabled");
    }

    @Implementation
    protected static boolean isLogoutEnabled() {
        return CoreState.get().flag("isLogoutEnabled");
    }

    @Implementation
    protected static boolean isTutorialUserSwitchEnabled() {
        return CoreState.get().flag("isTutorialUserSwitchEnabled");
    }

    @Implementation
    protected static boolean isLockScreenActivationByUserEnabled() {
        return CoreState.get().flag("isLockScreenActivationByUserEnabled");
    }

    @Implementation
    protected static boolean isSettingsResetPasswordEnabled() {
        return CoreState.get().flag("isSettingsResetPasswordEnabled");
    }

    @Implementation
    protected static boolean isServerCommunicationEnabled() {
        return CoreState.get().serverCommunicationEnabled;
    }

    @Implementation
    protected static int mainColor() {
        return CoreState.get().color("mainColor");
    }

    @Implementation
    protected static int sideMenuListBackgroundColor() {
        return CoreState.get().color("sideMenuListBackgroundColor");
    }

    @Implementation
    protected static int sideMenuTextColor() {
        return CoreState.get().color("sideMenuTextColor");
    }

    @Implementation
    protected static int tutorialPageIndicatorCurrentPageColor() {
        return CoreState.get().color("tutorialPageIndicatorCurrentPageColor");
    }

    @Implementation
    protected static int tutorialPageIndicatorInactivePageColor() {
        return CoreState.get().color("tutorialPageIndicatorInactivePageColor");
    }

    @Implementation
    protected static int progressBarColor() {
        return CoreState.get().color("progressBarColor");
    }

    @Implementation
    protected static int progressBarBackgroundColor() {
        return CoreState.get().color("progressBarBackgroundColor");
    }

    @Implementation
    protected static int progressBarDividerColor() {
        return CoreState.get().color("progressBarDividerColor");
    }

    @Implementation
    protected static int progressBarStepColor() {
        return CoreState.get().color("progressBarStepColor");
    }

    @Implementation
    protected static int bottomBarBackground() {
        return CoreState.get().color("bottomBarBackground");
    }

    @Implementation
    protected static int bottomBarTitleTint() {
        return CoreState.get().color("bottomBarTitleTint");
    }

    @Implementation
    protected static int bottomBarIconTint() {
        return CoreState.get().color("bottomBarIconTint");
    }

    @Implementation
    protected static int controlToggleTintColor() {
        return CoreState.get().color("controlToggleTintColor");
    }

    @Implementation
    protected static int infoOverlayBackgroundColor() {
        return CoreState.get().color("infoOverlayBackgroundColor");
    }

    @Implementation
    protected static int documentStatusPageHintColor() {
        return CoreState.get().color("documentStatusPageHintColor");
    }

    @Implementation
    protected static int loginButtonBackground() {
        return CoreState.get().color("loginButtonBackground");
    }

    @Implementation
    protected static int loginButtonText() {
        return CoreState.get().color("loginButtonText");
    }

    @Implementation
    protected static int loginInputText() {
        return CoreState.get().color("loginInputText");
    }

    @Implementation
    protected static int loginRememberUserDataLabel() {
        return CoreState.get().color("loginRememberUserDataLabel");
    }

    @Implementation
    protected static int loginButtonBorder() {
        return CoreState.get().color("loginButtonBorder");
    }

    @Implementation
    protected static int loginLockedWarningBorder() {
        return CoreState.get().color("loginLockedWarningBorder");
    }

    @Implementation
    protected static int loginLockedWarningText() {
        return CoreState.get().color("loginLockedWarningText");
    }

    @Implementation
    protected static int loginLockedWarningIconTint() {
        return CoreState.get().color("loginLockedWarningIconTint");
    }

    @Implementation
    protected static int loginLockedLogoutLabel() {
        return CoreState.get().color("loginLockedLogoutLabel");
    }

    @Implementation
    protected static int loginLockedLogout() {
        return CoreState.get().color("loginLockedLogout");
    }

    @Implementation
    protected static int loginLockedUsernameLabel() {
        return CoreState.get().color("loginLockedUsernameLabel");
    }

    @Implementation
    protected static int loginLockedUsername() {
        return CoreState.get().color("loginLockedUsername");
    }

    @Implementation
    protected static int loginHorizontalLine() {
        return CoreState.get().color("loginHorizontalLine");
    }

    @Implementation
    protected static int commonButtonBackground() {
        return CoreState.get().color("commonButtonBackground");
    }

    @Implementation
    protected static int commonButtonText() {
        return CoreState.get().color("commonButtonText");
    }

    @Implementation
    protected static int commonButtonBorder() {
        return CoreState.get().color("commonButtonBorder");
    }

    @Implementation
    protected static int termsOfUseButtonBackground() {
        return CoreState.get().color("termsOfUseButtonBackground");
    }

    @Implementation
    protected static int termsOfUseButtonText() {
        return CoreState.get().color("termsOfUseButtonText");
    }

    @Implementation
    protected static int termsOfUseButtonBorder() {
        return CoreState.get().color("termsOfUseButtonBorder");
    }

    @Implementation
    protected static int contractListHorizontalLine() {
        return CoreState.get().color("contractListHorizontalLine");
    }

    @Implementation
    protected static int contractListNextButton() {
        return CoreState.get().color("contractListNextButton");
    }

    @Implementation
    protected static Font appFontMainWithSmallSize() {
        return font("appFontMainWithSmallSize");
    }

    @Implementation
    protected static Font appFontMainWithNormalSize() {
        return font("appFontMainWithNormalSize");
    }

    @Implementation
    protected static Font appFontMainWithBigSize() {
        return font("appFontMainWithBigSize");
    }

    @Implementation
    protected static Font appFontSecondaryWithSmallSize() {
        return font("appFontSecondaryWithSmallSize");
    }

    @Implementation
    protected static Font appFontSecondaryWithNormalSize() {
        return font("appFontSecondaryWithNormalSize");
    }

    @Implementation
    protected static int commonViewBackgroundColor() {
        return CoreState.get().color("commonViewBackgroundColor");
    }

    @Implementation
    protected static int commonViewTextColor() {
        return CoreState.get().color("commonViewTextColor");
    }

    @Implementation
    protected static int documentTabbarIndicatorColor() {
        return CoreState.get().color("documentTabbarIndicatorColor");
    }

    @Implementation
    protected static int cropOverlayFillColor() {
        return CoreState.get().color("cropOverlayFillColor");
    }

    @Implementation
    protected static int cropOverlayLineColor() {
        return CoreState.get().color("cropOverlayLineColor");
    }

    @Implementation
    protected static int settingsEntryHintLabelTextColor() {
        return CoreState.get().color("settingsEntryHintLabelTextColor");
    }

    @Implementation
    protected static int liveEdgeDetectionLineColor() {
        return CoreState.get().color("liveEdgeDetectionLineColor");
    }

    @Implementation
    protected static int liveScanReleaseButton() {
        return CoreState.get().color("liveScanReleaseButton");
    }

    @Implementation
    protected static float liveEdgeLineWidth() {
        return CoreState.get().decimal("liveEdgeLineWidth");
    }

    @Implementation
    protected static float getEdgeDetectionDurationHintDisplay() {
        return CoreState.get().decimal("getEdgeDetectionDurationHintDisplay");
    }

    @Implementation
    protected static int startTutorialInterval() {
        return CoreState.get().number("startTutorialInterval");
    }

    @Implementation
    protected static int captureTutorialInterval() {
        return CoreState.get().number("captureTutorialInterval");
    }

    @Implementation
    protected static int newDocumentBackgroundColor() {
        return CoreState.get().color("newDocumentBackgroundColor");
    }

    @Implementation
    protected static int navigationBarBackgroundColor() {
        return CoreState.get().color("navigationBarBackgroundColor");
    }

    @Implementation
    protected static int navigationBarIconTintColor() {
        return CoreState.get().color("navigationBarIconTintColor");
    }

    @Implementation
    protected static int navigationBarTitleTintColor() {
        return CoreState.get().color("navigationBarTitleTintColor");
    }

    /**
     * A new handle on every call: each Font wrapper releases its own handle when collected.
     */
    private static Font font(String key) {
        CoreState state = CoreState.get();
        try {
            JSONObject font = state.config().getJSONObject(key);
            return new Font(state.handles.put(new ShadowFont.Spec(font.getString("name"), font.getInt("size"))));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

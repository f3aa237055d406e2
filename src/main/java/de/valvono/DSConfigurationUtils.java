/*
 * Exposes the app's configuration to Java as static accessors: server and web view URLs, feature
 * switches, layout numbers, colors, fonts and live-scan animation values. Nearly every member is
 * native, so the value comes from native code. The Java side keeps no state and no cache, so each
 * call crosses into native code again and returns whatever it reports at that moment. The native
 * library must be loaded before the first call, because invoking an unlinked native method throws
 * UnsatisfiedLinkError.
 */
package de.valvono;

import de.valvono.ui.objects.Font;

/**
 * Native configuration accessors.
 */
public class DSConfigurationUtils
{
    /**
     * URL and address values come back as String references straight from native code, with no
     * null or format check on the Java side, so callers must handle whatever is returned.
     */
    public static native String getAppUpdateUrl();

    public static native String fullServerUrl();

    /**
     * Registration switches are independent reads; the Java layer does not combine them, so the
     * web view flag and getRegistrationWebViewUrl are fetched separately and callers decide how
     * they interact.
     */
    public static native boolean isRegistrationEnabled();

    public static native boolean isRegistrationViaWebViewEnabled();

    public static native boolean isRegistrationOnFirstStart();

    public static native boolean isRegistrationSuccessAutoLoginEnabled();

    public static native String getRegistrationWebViewUrl();

    public static native boolean isRegistrationWebViewInfoSiteEnabled();

    public static native String getRegistrationWebViewInfoSiteUrl();

    public static native boolean isManualCapturingEnabled();

    public static native boolean isPasswordForgotEnabled();

    public static native boolean isSettingsResetPasswordEnabled();

    public static native boolean isPasswordForgotViaWebViewEnabled();

    public static native String getPasswordForgotWebViewUrl();

    public static native String mailRecipient();

    /**
     * Lock screen switches are separate native reads; nothing here ties the on-start or
     * user-activation flag to the result of isLockScreenEnabled.
     */
    public static native boolean isLockScreenEnabled();

    public static native boolean isLockScreenOnStartEnabled();

    public static native boolean isLockScreenActivationByUserEnabled();

    public static native boolean isLoginRememberUserDataEnabled();

    public static native boolean isLoginRememberUserDataPasswordEnabled();

    public static native boolean isPasswordPlainTextSwitchEnabled();

    public static native boolean isLoginFingerprintEnabled();

    public static native boolean isLoginAutomaticEnabled();

    public static native boolean isDocumentSaveOptionEnabled();

    public static native boolean isContractSelectionEnabled();

    public static native boolean isContractDefaultDataListEnabled();

    public static native boolean isContractServerHandlingEnabled();

    public static native boolean isIbanEnabled();

    public static native boolean isDocumentRemarkEnabled();

    public static native boolean isTileViewEnabled();

    /**
     * The length is returned as a plain int with no range check here, so a zero or negative value
     * reaches callers unchanged.
     */
    public static native int getCommentLength();

    /**
     * This class gives the returned mode number no meaning; it only passes the native value
     * through.
     */
    public static native int getDocumentOverviewViewMode();

    /**
     * The WebDAV, backend and mail send targets are three independent booleans, so any combination
     * can be reported, including none enabled.
     */
    public static native boolean isDocumentSendOptionToWebDavEnabled();

    public static native boolean isDocumentSendOptionToBackendEnabled();

    public static native boolean isDocumentSendOptionViaMailEnabled();

    public static native boolean isCaptureTutorialEnabled();

    public static native boolean isStartTutorialEnabled();

    public static native boolean isProductionEnvironment();

    /**
     * Check if start tutorial should be shown on first app start.
     *
     * @return true, if tutorial should be shown on first app start, else false.
     */
    public static native boolean shouldShowTutorialOnFirstAppStart();

    /**
     * Check if technical user should login automatically.
     *
     * @return true, if technical user should login automatically, else false.
     */
    public static native boolean shouldAutoLoginWithTechnicalUser();

    public static native boolean isTutorialUserSwitchEnabled();

    public static native boolean isWaitingTimeForUnAuthorizedOfflineLoginsEnabled();

    public static native boolean isLogoutEnabled();

    /**
     * pushNotificationsEnabled and isServerCommunicationEnabled differ in prefix style, as do
     * mainColor and mailRecipient, so search for callers by these exact names.
     */
    public static native boolean pushNotificationsEnabled();

    public static native boolean isServerCommunicationEnabled();

    /**
     * From here, colors are returned as int values that this class neither converts nor validates,
     * so callers receive them in whatever encoding the native side uses.
     */
    public static native int mainColor();

    public static native int sideMenuBackgroundColor();

    public static native int sideMenuListBackgroundColor();

    public static native int sideMenuTextColor();

    public static native int sideMenuTextDividerColor();

    public static native int tutorialBackgroundColor();

    public static native int tutorialPageIndicatorCurrentPageColor();

    public static native int tutorialPageIndicatorInactivePageColor();

    public static native int progressBarColor();

    public static native int progressBarBackgroundColor();

    public static native int progressBarDividerColor();

    public static native int progressBarStepColor();

    public static native int bottomBarBackground();

    public static native int bottomBarTitleTint();

    public static native int bottomBarIconTint();

    public static native int bottomBarInactiveItemColor();

    public static native int controlToggleTintColor();

    public static native int controlNextTintColor();

    public static native int infoOverlayBackgroundColor();

    public static native int infoOverlayStatusCompleteTextColor();

    public static native int infoOverlayStatusIncompleteTextColor();

    public static native int documentCellBackgroundColor();

    public static native int documentCellSeparatorBackgroundColor();

    public static native int documentStatusPageHintColor();

    public static native int documentOverlayErrorImageTintColor();

    public static native int documentOverlayHintImageTintColor();

    /**
     * The login screen colors are looked up separately; each call is a fresh native lookup, so
     * code that reads one repeatedly while drawing repeats the crossing each time.
     */
    public static native int loginButtonBackground();

    public static native int loginButtonText();

    public static native int loginInputText();

    public static native int loginRememberUserDataLabel();

    public static native int loginRememberUserDataSwitch();

    public static native int loginButtonBorder();

    public static native int loginLockedWarningBorder();

    public static native int loginLockedWarningText();

    public static native int loginLockedWarningIconTint();

    public static native int loginLockedLogoutLabel();

    public static native int loginLockedLogout();

    public static native int loginLockedUsernameLabel();

    public static native int loginLockedUsername();

    public static native int loginHorizontalLine();

    public static native int commonButtonBackground();

    public static native int commonButtonText();

    public static native int commonButtonBorder();

    public static native int contractListHorizontalLine();

    public static native int contractListNextButton();

    public static native int termsOfUseButtonBackground();

    public static native int termsOfUseButtonText();

    public static native int termsOfUseButtonBorder();

    /**
     * Fonts come back as Font objects in three roles (main, secondary, tutorial) and three sizes
     * each, one accessor per combination, nine in all.
     */
    public static native Font appFontMainWithSmallSize();

    public static native Font appFontMainWithNormalSize();

    public static native Font appFontMainWithBigSize();

    public static native Font appFontSecondaryWithSmallSize();

    public static native Font appFontSecondaryWithNormalSize();

    public static native Font appFontSecondaryWithBigSize();

    public static native Font appFontTutorialWithSmallSize();

    public static native Font appFontTutorialWithNormalSize();

    public static native Font appFontTutorialWithBigSize();

    public static native int commonViewBackgroundColor();

    public static native int commonViewTextColor();

    public static boolean isCurrentDeviceModelExcluded()
    {
        throw new UnsupportedOperationException("not yet implemented");
    }

    /**
     * The color accessors continue here with the same int convention as the earlier ones.
     */
    public static native int addDocumentCellBackgroundColor();

    public static native int badgeBackgroundColor();

    public static native int documentTabbarIndicatorColor();

    /**
     * The crop overlay fill, line and contour colors are read separately, so each can differ from
     * the others.
     */
    public static native int cropOverlayFillColor();

    public static native int cropOverlayLineColor();

    public static native int cropOverlayContourColor();

    public static native int settingsEntryHintLabelTextColor();

    public static native int settingsEntryHorizontalLineColor();

    public static native int documentRemarkTextFieldBackground();

    public static native int documentSendMenuBackgroundColor();

    /**
     * Live-scan values here are returned as int and passed through without change.
     */
    public static native int liveEdgeDetectionLineColor();

    public static native int liveScanReleaseButton();

    public static native int liveScanDocumentGrid();

    /**
     * Line width and animation durations are floats; no unit is stated or converted here, so
     * callers must follow the native side's convention.
     */
    public static native float liveEdgeLineWidth();

    public static native float liveEdgeFadeOutAnimationDuration();

    public static native float liveEdgeDetectionBorderAnimationDuration();

    public static native float getEdgeDetectionDurationHintDisplay();

    /**
     * Tutorial intervals are ints passed through unchanged; a zero or negative value is not
     * filtered here.
     */
    public static native int startTutorialInterval();

    public static native int captureTutorialInterval();

    public static native int newDocumentBackgroundColor();

    public static native int newDesignBackground();

    public static native int newDocumentTintColor();

    public static native int newDesignLineColor();

    /**
     * The navigation bar colors are int getters, while isNavigationBarStyleEnabled below them is a
     * boolean switch read on its own, independent of these colors.
     */
    public static native int navigationBarBackgroundColor();

    public static native int navigationBarIconTintColor();

    public static native int navigationBarTitleTintColor();

    public static native boolean isNavigationBarStyleEnabled();


}

// A stand-in for the native user service behind de.valvono.services.DSUserService: registration,
// login, logout and password change against the backend stand-in, the offline penalty, the stored
// credentials and the bank account check.
package nativecore;

import de.valvono.services.DSUserService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import backend.Backend;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the session in CoreState. login, registerUser, resetPassword and logout answer through
 * DSUserService's static callbacks on the main thread, after the call returned.
 */
@Implements(value = DSUserService.class, isInAndroidSdk = false)
public class ShadowDSUserService {

    // Codes of DSUserService.RegistrationError; PasswordError shares 3 to 7
    private static final int USERNAME_EMPTY = 0;
    private static final int USERNAME_INVALID = 1;
    private static final int USERNAME_CUSTOM_INVALID = 2;
    private static final int PASSWORD_EMPTY = 3;
    private static final int PASSWORD_INVALID = 4;
    private static final int PASSWORD_TOO_SHORT = 5;
    private static final int PASSWORD_DOES_NOT_MATCH = 6;
    private static final int SERVER_COMMON = 7;
    private static final int SERVER_OFFLINE = 8;
    private static final int CURRENT_PASSWORD_INVALID = 0;

    // Codes of DSUserService.AccountInformationSaveResult and AccountInformationSaveMode
    private static final int SAVE_SUCCESS = 0;
    private static final int SAVE_INVALID_IBAN = 1;
    private static final int SAVE_INVALID_DEPOSITOR = 2;
    private static final int SAVE_MODE_GLOBAL = 0;

    @Implementation
    protected static void initalize() {
        // The session lives in CoreState; there is nothing to start.
    }

    /**
     * The callers pass the remember flag of the login screens as online (false from the login
     * screen, true from the lock screen): with online set, no offline login is allowed.
     * localUseOnly is its negation and changes nothing here.
     */
    @Implementation
    protected static void login(final String accountName, final String accountPassword, final boolean online, String storeMode, boolean localUseOnly) {
        Callbacks.post(() -> performLogin(accountName, accountPassword, online));
    }

    private static void performLogin(String userName, String password, boolean online) {
        CoreState state = CoreState.get();
        DSUserService.onLoginStart();
        if (!state.serverReachable()) {
            loginOffline(state, userName, password, online);
            return;
        }
        Backend.Login answer = Backend.get().login(userName, password);
        if (answer.token == null) {
            state.lastLoginError = answer.errorKey;
            DSUserService.onLoginWithError();
            return;
        }
        state.startSession(userName, password, answer.token);
        ShadowDSManagerIntern.sendPushToken(state);
        DSUserService.onLoginWithSuccess();
    }

    /**
     * Without the server, the credentials stored at the last login let the user in, unless online
     * was asked for or a penalty runs. Other credentials count as an unauthorized offline login;
     * past the configured number of those, each starts the penalty time again.
     */
    private static void loginOffline(CoreState state, String userName, String password, boolean online) {
        long now = nowInSeconds();
        boolean waiting = now < state.nextLoginAttempt.getOrDefault(userName, 0L);
        boolean stored = state.registered && userName.equals(state.latestUserName) && password.equals(state.latestPassword);
        if (stored && !online && !waiting) {
            state.loggedIn = true;
            state.unauthorizedOfflineLogins.remove(userName);
            state.nextLoginAttempt.remove(userName);
            DSUserService.onLoginWithSuccess();
            return;
        }
        if (!stored) {
            int attempts = state.unauthorizedOfflineLogins.getOrDefault(userName, 0) + 1;
            state.unauthorizedOfflineLogins.put(userName, attempts);
            if (attempts > state.number("maximumNumberOfUnAuthorizedLoginsToPenaltyTime")) {
                state.nextLoginAttempt.put(userName, now + state.number("unauthorizedOfflineLoginPenaltyInSeconds"));
            }
        }
        DSUserService.onLoginWithErrorOffline();
    }

    /**
     * The parameter carries the language. The session comes back at once from the credentials
     * stored at the last login, since the main activity follows this call directly.
     */
    @Implementation
    protected static void restoreUserLogin(String defaultUserName) {
        CoreState state = CoreState.get();
        state.loggedIn = state.registered && areLatestCredentialsSet();
    }

    @Implementation
    protected static boolean areLatestCredentialsSet() {
        CoreState state = CoreState.get();
        return !state.latestUserName.isEmpty() && !state.latestPassword.isEmpty();
    }

    @Implementation
    protected static boolean isUserLoggedIn() {
        return CoreState.get().loggedIn;
    }

    @Implementation
    protected static boolean isRegistered() {
        return CoreState.get().registered;
    }

    /**
     * RegisterFragment passes the insurance number as user name and as email, and the language
     * as extended data. After the server took the account, the new user is logged in.
     */
    @Implementation
    protected static void registerUser(final String userName, final String userPassword, final String userPasswordRepeat, final String userEmail, final String userExtendedData) {
        Callbacks.post(() -> {
            CoreState state = CoreState.get();
            List<Integer> errors = new ArrayList<>();
            if (userName.trim().isEmpty()) {
                errors.add(USERNAME_EMPTY);
            } else if (!userName.matches(state.text("userNamePattern"))) {
                errors.add(USERNAME_INVALID);
            }
            errors.addAll(passwordErrors(state, userPassword, userPasswordRepeat));
            if (!errors.isEmpty()) {
                DSUserService.onRegistrationError(toArray(errors));
                return;
            }
            if (!state.serverReachable()) {
                DSUserService.onRegistrationError(new int[] {SERVER_OFFLINE});
                return;
            }
            if (Backend.get().register(userName, userPassword, userEmail, userExtendedData) != Backend.Result.OK) {
                DSUserService.onRegistrationError(new int[] {USERNAME_CUSTOM_INVALID});
                return;
            }
            DSUserService.onRegistrationSuccessful();
            performLogin(userName, userPassword, true);
        });
    }

    /**
     * ResetPasswordFragment passes (new password, its repetition, current password) in these
     * places. The server checks the current password of the logged-in user.
     */
    @Implementation
    protected static void resetPassword(final String newPassword, final String newPasswordRepeat, final String currentPassword) {
        Callbacks.post(() -> {
            CoreState state = CoreState.get();
            List<Integer> errors = passwordErrors(state, newPassword, newPasswordRepeat);
            if (!errors.isEmpty()) {
                DSUserService.onResetPasswordError(toArray(errors));
                return;
            }
            if (!state.serverReachable()) {
                DSUserService.onResetPasswordErrorOffline();
                return;
            }
            Backend.Result result = Backend.get().changePassword(state.token, currentPassword, newPassword);
            if (result == Backend.Result.WRONG_PASSWORD) {
                DSUserService.onResetPasswordError(new int[] {CURRENT_PASSWORD_INVALID});
            } else if (result != Backend.Result.OK) {
                DSUserService.onResetPasswordError(new int[] {SERVER_COMMON});
            } else {
                state.latestPassword = newPassword;
                DSUserService.onResetPasswordSuccessful();
            }
        });
    }

    /**
     * The checks shared by registration and password change. A password needs the configured
     * length and a letter, a digit and a character that is neither, without blanks.
     */
    private static List<Integer> passwordErrors(CoreState state, String password, String repeat) {
        List<Integer> errors = new ArrayList<>();
        if (password.isEmpty()) {
            errors.add(PASSWORD_EMPTY);
        } else {
            if (!password.matches("\\S*\\p{L}\\S*") || !password.matches("\\S*\\d\\S*") || !password.matches("\\S*[^\\p{L}\\d]\\S*")) {
                errors.add(PASSWORD_INVALID);
            }
            if (password.length() < state.number("passwordMinimumLength")) {
                errors.add(PASSWORD_TOO_SHORT);
            }
        }
        if (!password.equals(repeat)) {
            errors.add(PASSWORD_DOES_NOT_MATCH);
        }
        return errors;
    }

    /**
     * Offline, the local session ends all the same and the offline callback reports it.
     */
    @Implementation
    protected static void logout() {
        Callbacks.post(() -> {
            CoreState state = CoreState.get();
            if (!state.serverReachable()) {
                state.endSession();
                DSUserService.onLogoutWithErrorOffline();
                return;
            }
            if (state.token != null && Backend.get().logout(state.token) != Backend.Result.OK) {
                DSUserService.onLogoutWithError();
                return;
            }
            state.endSession();
            DSUserService.onLogoutWithSuccess();
        });
    }

    @Implementation
    protected static void localLogout() {
        CoreState.get().endSession();
    }

    @Implementation
    protected static int getNumberOfUnAuthorizedOfflineLogins(String userName) {
        return CoreState.get().unauthorizedOfflineLogins.getOrDefault(userName, 0);
    }

    @Implementation
    protected static int getMaximumNumberOfUnAuthorizedLoginsToPenaltyTime() {
        return CoreState.get().number("maximumNumberOfUnAuthorizedLoginsToPenaltyTime");
    }

    /**
     * Seconds since the epoch; 0 when no penalty was set.
     */
    @Implementation
    protected static int getTimeStampOfNextPossibleLoginAttemptForCurrentUser(String userName) {
        return (int) (long) CoreState.get().nextLoginAttempt.getOrDefault(userName, 0L);
    }

    /**
     * In seconds.
     */
    @Implementation
    protected static int getRemainingWaitingPenaltyTimeForCurrentUser(String userName) {
        long next = CoreState.get().nextLoginAttempt.getOrDefault(userName, 0L);
        return (int) Math.max(0L, next - nowInSeconds());
    }

    @Implementation
    protected static String getLatestUserName() {
        return CoreState.get().latestUserName;
    }

    /**
     * As typed: the login screens put it back into the password field.
     */
    @Implementation
    protected static String getLatestPassword() {
        return CoreState.get().latestPassword;
    }

    @Implementation
    protected static String getLastErrorMessageFromLoginRequest() {
        return CoreState.get().lastLoginError;
    }

    /**
     * The IBAN must pass its check digits (ISO 13616, mod 97) and the depositor must not be blank.
     * Mode 0 keeps the account for the user, mode 1 for the current document, as entered.
     */
    @Implementation
    protected static int saveAccountInformationWithSaveMode(int saveMode, String iban, String depositorName) {
        CoreState state = CoreState.get();
        if (!isValidIban(iban.replace(" ", "").toUpperCase(Locale.ROOT))) {
            return SAVE_INVALID_IBAN;
        }
        if (depositorName.trim().isEmpty()) {
            return SAVE_INVALID_DEPOSITOR;
        }
        if (saveMode == SAVE_MODE_GLOBAL) {
            state.accountIban = iban;
            state.accountDepositor = depositorName;
        } else if (state.currentDocument() != null) {
            state.currentDocument().remarkIban = iban;
            state.currentDocument().remarkDepositor = depositorName;
        }
        return SAVE_SUCCESS;
    }

    private static boolean isValidIban(String iban) {
        if (!iban.matches("[A-Z]{2}[0-9]{2}[A-Z0-9]{11,30}")) {
            return false;
        }
        StringBuilder digits = new StringBuilder();
        for (char c : (iban.substring(4) + iban.substring(0, 4)).toCharArray()) {
            digits.append(Character.digit(c, 36));
        }
        return new BigInteger(digits.toString()).mod(BigInteger.valueOf(97)).intValue() == 1;
    }

    /**
     * Appended to the web views' user agent.
     */
    @Implementation
    protected static String getUserAgent() {
        CoreState state = CoreState.get();
        return state.applicationId + "/" + state.appVersion;
    }

    /**
     * With terms configured, until the user accepted them for this app version.
     */
    @Implementation
    protected static boolean shouldShowTermsOfUseForCurrentAppVersion() {
        CoreState state = CoreState.get();
        return state.flag("termsOfUseRequired") && !state.appVersion.equals(state.termsAcceptedForAppVersion);
    }

    @Implementation
    protected static boolean setTermsOfUseAcceptedForCurrentAppVersion() {
        CoreState state = CoreState.get();
        state.termsAcceptedForAppVersion = state.appVersion;
        return true;
    }

    /**
     * The terms of use as HTML, the same for every language.
     */
    @Implementation
    protected static String termsOfUseData(String language) {
        return CoreState.get().text("termsOfUseData");
    }

    /**
     * The session's access token, null without a session.
     */
    @Implementation
    protected static String exportData() {
        return CoreState.get().token;
    }

    @Implementation
    protected static void exportDateComplete() {
    }

    private static long nowInSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    private static int[] toArray(List<Integer> codes) {
        int[] result = new int[codes.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = codes.get(i);
        }
        return result;
    }
}

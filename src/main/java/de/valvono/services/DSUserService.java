package de.valvono.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import de.valvono.appstate.ScanController;
import de.valvono.utils.BroadcastUtils;

import java.util.ArrayList;

/**
 * Static bridge to the native user operations.
 */
public class DSUserService {

    /**
     * An enumeration for the current state of our login process.
     */
    public enum LoginProcessState {
        /**
         * The state indicating/to be used when the login process has not yet been, or is not able to determined.
         */
        NOT_INITIALIZED(0),
        /**
         * The state indicating that the login was successful.
         */
        LOGIN_SUCCESS(1),
        /**
         * The state indicating that there was an non-network related login error. An error message can be retrieved via DSUserService#getLastErrorMessageFromLoginRequest()
         */
        LOGIN_ERROR(2),
        /**
         * The state indicating that there was a network related login error.
         */
        LOGIN_ERROR_OFFLINE(3);

        /**
         * The code passed to each constant is accepted but not stored. Unlike the error enums,
         * these states cannot be looked up by number.
         */
        LoginProcessState(int code) {
        }
    }

    /**
     * An enumeration for the current state of our logout process.
     */
    public enum LogoutProcessState {
        /**
         * The state indicating/to be used when the logout process has not yet been, or is not able to determined.
         */
        NOT_INITIALIZED(0),
        /**
         * The state indiating that the logout was succesfull.
         */
        LOGOUT_SUCCESS(1),
        /**
         * The state indicating that there was an non-network related logout error. An error message can be retrieved via DSUserService#getLastErrorMessageFromLoginRequest().
         */
        LOGOUT_ERROR(2),
        /**
         * The state indiating that the there was an network related logout error.
         */
        LOGOUT_ERROR_OFFLINE(3);

        /**
         * The numeric code is discarded, as in LoginProcessState, so only the constant identity
         * carries meaning.
         */
        LogoutProcessState(int code) {
        }
    }

    /**
     * An enumeration for the currrent state of our registration process.
     */
    public enum RegistrationProcessState {
        /**
         * The state indicating/to be used when the registration process has not yet been, or is not able to determined.
         */
        NOT_INITIALIZED(0),
        /**
         * The state indicating that the registration was successful.
         */
        REGISTRATION_SUCCESS(1),
        /**
         * The state indicating that editing of the registration data has started.
         */
        EDITING_STARTED(2),
        /**
         * The state indicating that there was a registration error. The errors can be retrieved via DSUserService#getRegistrationErrors().
         */
        REGISTRATION_ERROR(3);

        /**
         * The numeric code is discarded. There is no fromCode here, and the state is only ever set
         * from Java.
         */
        RegistrationProcessState(int code) {
        }
    };

    /**
     * An enumeration for a registration process error code.
     */
    public enum RegistrationError {
        /**
         * The enumeration code indicating that there was an error during registration, caused by the username validator, validating that the username may not be empty.
         */
        REGISTRATION_ERROR_VALIDATOR_USERNAME_EMPTY(0),
        /**
         * The enumeration code indicating that there was an error during registration, caused by the username validator, validating that the given username is invalid.
         */
        REGISTRATION_ERROR_VALIDATOR_USERNAME_INVALID(1),
        /**
         * The enumeration code indicating that there was an error during registration, caused by the username validator, validating that the given username is not valid to be used.
         */
        REGISTRATION_ERROR_VALIDATOR_USERNAME_CUSTOM_INVALID(2),
        /**
         * The enumeration code indicating that there was an error during registration, caused by the password validator, validating that the given password may not be empty.
         */
        REGISTRATION_ERROR_VALIDATOR_PASSWORD_EMPTY(3),
        /**
         * The enumeration code indicating that there was an error during registration, caused by the password validator, validating that the given password is invalid.
         */
        REGISTRATION_ERROR_VALIDATOR_PASSWORD_INVALID(4),
        /**
         * The enumeration code indicating that there was an error during registration, caused by the password validator, validating that the given password is too short.
         */
        REGISTRATION_ERROR_VALIDATOR_PASSWORD_TOO_SHORT(5),
        /**
         * The enumeration code indicating that there was an error during registration, caused by the password validator, validating that the given password and its repetition does not match.
         */
        REGISTRATION_ERROR_VALIDATOR_PASSWORD_DOES_NOT_MATCH(6),
        /**
         * The enumeration code indicating that there was a common server error during registration.
         */
        REGISTRATION_ERROR_SERVER_COMMON(7),
        /**
         * The enumeration code indicating that the server could not be reached during registration.
         */
        REGISTRATION_ERROR_SERVER_OFFLINE(8);

        /**
         * These codes match the integers the native side passes to onRegistrationError.
         * Renumbering a constant changes which error a native code maps to.
         */
        private final int code;

        RegistrationError(int code) {
            this.code = code;
        }

        /**
         * This is a linear scan over the nine constants. A code without a match returns null
         * rather than throwing, so a caller may receive null entries.
         */
        public static RegistrationError fromCode(int code) {
            for (RegistrationError currentType : RegistrationError.values()) {
                if (code == currentType.code) {
                    return currentType;
                }
            }
            return null;
        }
    };

    /**
     * An enumeration for a password process error code.
     */
    public enum PasswordError {
        /**
         * The enumeration code indicating that there was an error during password processing, caused by the password validator, validationg that the current password was invalid ("current version").
         */
        PASSWORD_ERROR_VALIDATOR_CURRENT_PASSWORD_INVALID(0),
        /**
         * The enumeration code indicating that there was an error during password processing, caused by the password validator, validating that the new password may not be empty.
         */
        PASSWORD_ERROR_VALIDATOR_PASSWORD_EMPTY(3),
        /**
         * The enumeration code indicating that there was an error during password processing, caused by the password validator, validating that the new password is invalid.
         */
        PASSWORD_ERROR_VALIDATOR_PASSWORD_INVALID(4),
        /**
         * The enumeration code indicating that there was an error during password processing, caused by the password validator, validating that the given password is too short.
         */
        PASSWORD_ERROR_VALIDATOR_PASSWORD_TOO_SHORT(5),
        /**
         * The enumeration code indicating that there was an error during password processing, caused by the password validator, validating that the given password and its repetition does not match.
         */
        PASSWORD_ERROR_VALIDATOR_PASSWORD_DOES_NOT_MATCH(6),
        /**
         * The enumeration code indicating that there was a common server error during password processing.
         */
        PASSWORD_ERROR_SERVER_COMMON(7);

        /**
         * The codes skip 1 and 2, so they line up with the shared validator numbering in
         * RegistrationError (3 to 7 mean the same checks there).
         */
        private final int code;

        PasswordError(int code) {
            this.code = code;
        }

        /**
         * Codes 1, 2 and anything above 7 have no constant and yield null. For example,
         * fromCode(2) returns null.
         */
        public static PasswordError fromCode(int code) {
            for (PasswordError currentType : PasswordError.values()) {
                if (code == currentType.code) {
                    return currentType;
                }
            }
            return null;
        }
    };

    /**
     * An enumeration to be used when saving the account information.
     */
    public enum AccountInformationSaveMode {
        /**
         * The mode indicating that we want to save the account information globally.
         */
        AccountInformationSaveModeGlobal(0),
        /**
         * The mode indicating that we want to save the account information only for a specific document.
         */
        AccountInformationSaveModeDocument(1);

        /**
         * This value is sent unchanged to the native saveAccountInformationWithSaveMode, so it
         * must match the numbering the native side expects.
         */
        private final int code;

        AccountInformationSaveMode(int code) {
            this.code = code;
        }

        /**
         * Returns the internal numerical code of the save mode type.
         *
         * @return the numerical code.
         */
        public int getCode() {
            return this.code;
        }
    }

    /**
     * An enumeration to be used for the return of a save operation.
     */
    public enum AccountInformationSaveResult {
        /**
         * The enumeration code indicating that the supporter account information could be saved.
         */
        AccountInformationSaveSuccess(0),
        /**
         * The enumeration code indicating that the saving of the supporter account information failed because the given iban is invalid.
         */
        AccountInformationSaveFailureInvalidIban(1),
        /**
         * The enumeration code indicating that the saving of the supporter account information failed because the given depositor name is invalid.
         */
        AccountInformationSaveFailureInvalidDepositor(2);

        private final int code;

        AccountInformationSaveResult(int code) {
            this.code = code;
        }

        /**
         * Any native return value other than 0, 1 or 2 maps to null, and the public save method
         * then returns null to its caller.
         */
        public static AccountInformationSaveResult fromCode(int code) {
            for (AccountInformationSaveResult currentType : AccountInformationSaveResult.values()) {
                if (code == currentType.code) {
                    return currentType;
                }
            }
            return null;
        }
    }

    /**
     * All state here is static and shared across the process. Every caller sees and overwrites the
     * same values.
     */
    static private UserLoginReceiver mLoginBroadcastReceiver;
    static private LoginProcessState sLoginProcessState;
    static private LogoutProcessState sLogoutProcessState;
    static private RegistrationProcessState sRegistrationProcessState;
    static private ArrayList<RegistrationError> sLastRegistrationErrors;
    static private ArrayList<PasswordError> sLastPasswordErrors;

    // Initialization
    static {
        // The native side is initialised before any of the state fields below are assigned. A
        // callback arriving during this call would still see those fields unset.
        initalize();
        sLoginProcessState = LoginProcessState.NOT_INITIALIZED;
        sLogoutProcessState = LogoutProcessState.NOT_INITIALIZED;
        sRegistrationProcessState = RegistrationProcessState.NOT_INITIALIZED;
        sLastRegistrationErrors = new ArrayList<>();
        // One shared receiver instance is used, so registering and unregistering always refer to
        // the same object.
        mLoginBroadcastReceiver = new UserLoginReceiver();
        sLastPasswordErrors = new ArrayList<>();
    }

    // C++
    private static native void initalize();

    // Getters/Setters
    public static LoginProcessState getCurrentLoginProcessState() {
        return sLoginProcessState;
    }

    public static LogoutProcessState getCurrentLogoutProcessState() {
        return sLogoutProcessState;
    }

    public static RegistrationProcessState getRegistrationProcessState() {
        return sRegistrationProcessState;
    }

    /**
     * This is the only public setter. It lets the UI move the state, for example to
     * EDITING_STARTED, which nothing else in this class assigns.
     */
    public static void setRegistrationProcessState(RegistrationProcessState registrationProcessState) {
        sRegistrationProcessState = registrationProcessState;
    }

    /**
     * The live list is returned, not a copy. Callbacks replace the field with a new list, so a
     * reference held earlier keeps the old errors.
     */
    public static ArrayList<RegistrationError> getRegistrationErrors() {
        return sLastRegistrationErrors;
    }

    /**
     * This is the live list, as with getRegistrationErrors. It stays empty until the first
     * onResetPasswordError.
     */
    public static ArrayList<PasswordError> getPasswordErrors() {
        return sLastPasswordErrors;
    }

    /**
     * Only the state is reset. The last registration errors stay in place until a new error
     * replaces them.
     */
    public static void resetRegistrationState() {
        sRegistrationProcessState = RegistrationProcessState.NOT_INITIALIZED;
    }

    public static void resetLogoutState() {
        sLogoutProcessState = LogoutProcessState.NOT_INITIALIZED;
    }

    public static void resetLoginState() {
        sLoginProcessState = LoginProcessState.NOT_INITIALIZED;
    }

    /**
     * The registration state is left untouched.
     */
    public static void resetLoginStates() {
        resetLoginState();
        resetLogoutState();
    }

    // Login Receiver
    private static class UserLoginReceiver extends BroadcastReceiver {

        /**
         * The receiver listens for login results only after a successful registration. It turns
         * those results into registration notifications.
         */
        public UserLoginReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A login success following registration is reported as registration success.
            // sRegistrationProcessState was already set to success in onRegistrationSuccessful.
            if (ServiceCallback.USER_SERVICE_ON_LOGIN_WITH_SUCCESS.toString().equals(intent.getAction())) {
                notifyUserServiceCallback(ServiceCallback.USER_SERVICE_ON_REGISTRATION_SUCCESS);
            }
            else if (ServiceCallback.USER_SERVICE_ON_LOGIN_WITH_ERROR.toString().equals(intent.getAction()) ||
                    ServiceCallback.USER_SERVICE_ON_LOGIN_WITH_ERROR_OFFLINE.toString().equals(intent.getAction())) {
                // The native registration errors are replaced with a single server error, whether
                // the login failed online or offline, and the state tells of the error too.
                sRegistrationProcessState = RegistrationProcessState.REGISTRATION_ERROR;
                sLastRegistrationErrors = new ArrayList<>();
                sLastRegistrationErrors.add(RegistrationError.REGISTRATION_ERROR_SERVER_COMMON);
                notifyUserServiceCallback(ServiceCallback.USER_SERVICE_ON_REGISTRATION_ERROR);
            }
            // The receiver is removed after the first matching broadcast, so it handles exactly
            // one login result per registerLoginBroadcastReceiver call.
            unregisterLoginBroadcastReceiver();
        }
    }

    private static void notifyUserServiceCallback(ServiceCallback callback) {
        BroadcastUtils.sendAction(callback.toString());
    }

    /**
     * This helper has no caller in this class.
     */
    private static void notifyUserServiceCallbackWithIntData(ServiceCallback callback, String key, int value) {
        BroadcastUtils.sendActionWithExtra(callback.toString(), key, value);
    }

    /**
     * Each call registers the same receiver again. Repeated successful registrations without a
     * login result in between may therefore register it more than once.
     */
    public static void registerLoginBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ServiceCallback.USER_SERVICE_ON_LOGIN_WITH_SUCCESS.toString());
        filter.addAction(ServiceCallback.USER_SERVICE_ON_LOGIN_WITH_ERROR.toString());
        filter.addAction(ServiceCallback.USER_SERVICE_ON_LOGIN_WITH_ERROR_OFFLINE.toString());
        // This is a local broadcast, so only receivers registered through BroadcastUtils in this
        // process get it.
        BroadcastUtils.registerLocalReceiver(mLoginBroadcastReceiver, filter);
    }

    public static void unregisterLoginBroadcastReceiver() {
        BroadcastUtils.unregisterLocalReceiver(mLoginBroadcastReceiver);
    }

    // Callbacks invoked from C++
    public static void onStart() {
        notifyUserServiceCallback(ServiceCallback.USER_SERVICE_ON_START);
    }

    public static void onReset() {
        notifyUserServiceCallback(ServiceCallback.USER_SERVICE_ON_RESET);
    }

    public static void onLoginStart() {
        notifyUserServiceCallback(ServiceCallback.USER_SERVICE_ON_LOGIN_START);
    }

    /**
     * The state is set before the broadcast, so receivers that read getCurrentLoginProcessState
     * see the new value. After a registration this broadcast also reaches UserLoginReceiver.
     */
    public static void onLoginWithSuccess() {
        sLoginProcessState = LoginProcessState.LOGIN_SUCCESS;
        notifyUserServiceCallback(ServiceCallback.USER_SERVICE_ON_LOGIN_WITH_SUCCESS);
    }

    /**
     * The error text for this state comes from getLastErrorMessageFromLoginRequest, not from the
     * broadcast.
     */
    public static void onLoginWithError() {
        sLoginProcessState = LoginProcessState.LOGIN_ERROR;
        notifyUserServiceCallback(ServiceCallback.USER_SERVICE_ON_LOGIN_WITH_ERROR);
    }

    public static void onLoginWithErrorOffline() {
        sLoginProcessState = LoginProcessState.LOGIN_ERROR_OFFLINE;
        notifyUserServiceCallback(ServiceCallback.USER_SERVICE_ON_LOGIN_WITH_ERROR_OFFLINE);
    }

    // Logout results are ignored while the controller suppresses them
    public static void onLogoutWithSuccess() {
        // Both the state update and the broadcast sit inside the check, so a suppressed result
        // leaves the previous logout state in place.
        if (!ScanController.getInstance().busy) {
            sLogoutProcessState = LogoutProcessState.LOGOUT_SUCCESS;
            notifyUserServiceCallback(ServiceCallback.USER_SERVICE_ON_LOGOUT_WITH_SUCCESS);
        }
    }

    public static void onLogoutWithError() {
        if (!ScanController.getInstance().busy) {
            sLogoutProcessState = LogoutProcessState.LOGOUT_ERROR;
            notifyUserServiceCallback(ServiceCallback.USER_SERVICE_ON_LOGOUT_WITH_ERROR);
        }
    }

    public static void onLogoutWithErrorOffline() {
        if (!ScanController.getInstance().busy) {
            sLogoutProcessState = LogoutProcessState.LOGOUT_ERROR_OFFLINE;
            notifyUserServiceCallback(ServiceCallback.USER_SERVICE_ON_LOGOUT_WITH_ERROR_OFFLINE);
        }
    }

    // The success notification is sent once the following login has finished
    public static void onRegistrationSuccessful() {
        sRegistrationProcessState = RegistrationProcessState.REGISTRATION_SUCCESS;
        registerLoginBroadcastReceiver();
    }

    /**
     * errorCodes must not be null, because its length is read. An empty array yields an empty list
     * but still broadcasts an error.
     */
    public static void onRegistrationError(int[] errorCodes) {
        sRegistrationProcessState = RegistrationProcessState.REGISTRATION_ERROR;
        // A new list is built instead of clearing the old one, so references taken earlier through
        // getRegistrationErrors keep the previous errors.
        sLastRegistrationErrors = new ArrayList<>(errorCodes.length);
        for (int errorCode : errorCodes) {
            // Unknown codes are added as null entries. Consumers of getRegistrationErrors must
            // handle null.
            sLastRegistrationErrors.add(RegistrationError.fromCode(errorCode));
        }
        notifyUserServiceCallback(ServiceCallback.USER_SERVICE_ON_REGISTRATION_ERROR);
    }

    public static void onResetPasswordSuccessful() {
        notifyUserServiceCallback(ServiceCallback.USER_SERVICE_ON_RESET_PASSWORD_SUCCESS);
    }

    /**
     * This sets no process state. Listeners learn the outcome only from the broadcast and
     * getPasswordErrors.
     */
    public static void onResetPasswordError(int[] errorCodes) {
        sLastPasswordErrors = new ArrayList<>(errorCodes.length);
        for (int errorCode : errorCodes) {
            // Codes 1 and 2, or any unknown code, become null entries.
            sLastPasswordErrors.add(PasswordError.fromCode(errorCode));
        }
        notifyUserServiceCallback(ServiceCallback.USER_SERVICE_ON_RESET_PASSWORD_ERROR);
    }

    /**
     * The last password errors are not cleared, so getPasswordErrors still returns the errors from
     * an earlier failure.
     */
    public static void onResetPasswordErrorOffline() {
        notifyUserServiceCallback(ServiceCallback.USER_SERVICE_ON_RESET_PASSWORD_ERROR_OFFLINE);
    }

    // -MARK: - Methods - User Operations - Public
    /**
     * Attempt to log in the specified account using the given accountname and password.
     *
     * @param accountName The name of the account.
     * @param accountPassword The password used to sign in into the given account.
     * @param online Choose this to prevent offline logins for the given login.
     * @param storeMode The store mode.
     * @param localUseOnly A boolean value indicating that this login should be local only.
     */
    public static native void    login(String accountName, String accountPassword, boolean online, String storeMode, boolean localUseOnly);

    /**
     * Attempt to restore the user's UserName and Password and perform a login using these credentials.
     */
    public static native void    restoreUserLogin(String defaultUserName);

    /**
     * Deletes the stored account information.
     */
    public static native void    deleteAccountInformation();

    /**
     * A boolean value indicating that the account found on restore contains a UserName and Password.
     *
     * @return YES if the account database contains a UserName and Password. NO if there is no such information found.
     */
    public static native boolean areLatestCredentialsSet();

    /**
     * Returns a boolean value indicating if the current user should be considered locked for logging in.
     *
     * @return YES if the current user is locked for log in. NO if not.
     */
    public static native boolean   isUserLocked();


    /**
     * Check if a User is logged in or not
     *
     * @return TRUE if the user is logged in, FALSE if not
     */
    public static native boolean   isUserLoggedIn();

    /**
     * Registers a new user account.
     *
     * @param userName The userName of the account.
     * @param userPassword The password of the account.
     * @param userPasswordRepeat A repetition of the given password, just to verify that the use did not misspell the password.
     * @param userEmail An email associated to the account.
     * @param userExtendedData Optional data that should be further attached during registration.
     */
    public static native void    registerUser(String userName,
                                              String userPassword,
                                              String userPasswordRepeat,
                                              String userEmail,
                                              String userExtendedData);

    /**
     * Resets the password of the given UserName.
     *
     * @param userName The userName used to perform the password reset.
     * @param currentPassword The current password of the associated user.
     * @param newPassword The new password.
     */
    public static native void    resetPassword(String userName, String currentPassword, String newPassword);


    /**
     * Performs a logout without server interaction
     */
    public static native void localLogout();


    /**
     * Logout the current user
     */
    public static native void logout();

    /**
     * Obtain the remaining waiting penalty time for the current used.
     *
     * @param userName The current used Name
     * @return A integer value indicating the remaining time.
     *
     */
    public static native int getRemainingWaitingPenaltyTimeForCurrentUser(String userName);

    /**
     * Retrieve the maximum number of possible allowed unauthorized login attempts until we start a timed login penalty. May be used to determine if a user may first be locked temporarely.
     *
     * @return The maxmimum number of allowed unauthorized login attempts, before a time penalty will be introduced.
     */
    public static native int getMaximumNumberOfUnAuthorizedLoginsToPenaltyTime();

    /**
     * Retrieve the number of possible allowed unauthorized login attempts with fallback to offline manager, for the given user. May be used to determine if a user may first need an online login to be activated for offline login.
     *
     * @param userName The user name to check against the number of possible no login attempts with offline fallback were performed.
     * @return A positive integer representing the no of unauthorized login attempts for the given user with offline usage. In case there was a login with valid permissions, the function will return 0 as the current number of unauthorized attempts, and thus would allow the user to easily switch to the offline version.
     */
    public static native int getNumberOfUnAuthorizedOfflineLogins(String userName);

    /**
     * Retrieve the authorized timestamp of the next possible login attempt for the current user.
     *
     * @param userName The current used Name
     * @return A integer value representing the timestamp.
     *
     */
    public static native int getTimeStampOfNextPossibleLoginAttemptForCurrentUser(String userName);

    /**
     * A boolean value indicating if the current user is registered.
     *
     * @return YES if a registration was performed, NO if not.
     */
    public static native boolean   isRegistered();

    /**
     * Returns the latest user name, which was used for logging in.
     *
     * @return The latest userName used for login.
     */
    public static native String getLatestUserName();

    /**
     * Returns an encrypted copy of the latest password used for logging in.
     *
     * @return A encrypted copy of the latest password used for logging in.
     */
    public static native String getLatestPassword();

    /**
     * This native overload returns the raw result code. The public overload below maps it to an
     * enum.
     */
    private static native int saveAccountInformationWithSaveMode(int saveMode, String iban, String depositorName);

    /**
     * Updates the current supporter information IBAN and depositor name.
     *
     * @param saveMode A save mode.
     * @param iban The new IBAN.
     * @param depositorName The name of the depositor.
     * @return An enumeration indicating if the save was successful, otherwise this value shows the type of error.
     */
    public static AccountInformationSaveResult saveAccountInformationWithSaveMode(AccountInformationSaveMode saveMode , String iban, String depositorName) {
        // saveMode must not be null, because getCode is called on it. A native result outside 0 to
        // 2 makes this method return null.
        return AccountInformationSaveResult.fromCode(saveAccountInformationWithSaveMode(saveMode.getCode(), iban, depositorName));
    }

    /**
     * Returns the IBAN used for the current user login.
     *
     * @return The IBAN used for the current user login.
     */
    public static native String getAccountInformationIban();

    /**
     * Returns the depositoruse for the current user login.
     *
     * @return The depositorname used for the current user login.
     */
    public static native String getAccountInformationDepositor();

    /**
     * Returns the error message from the latest login request.
     *
     * @return The error message for the last login request, if there was one.
     */
    public static native String getLastErrorMessageFromLoginRequest();

    /**
     * Get the current user agent of the current session
     *
     * @return The user agent
     */
    public static native String getUserAgent();


    /**
     *
     * @return A boolean value indicating if the user should see a appropriate use of terms dialog.
     */
    public static native boolean   shouldShowTermsOfUseForCurrentAppVersion();

    /**
     * Returns the terms of use document for the current user set language.
     *
     * @param language The language for which the document should be fetched, may be nil for the device language.
     * @return The terms of use for the current user set language.
     */
    public static native String termsOfUseData(String language);

    /**
     * Marks the terms of use document for the current version of the application to be acceppted by the user.
     *
     * @return A boolean indicating if the entry was correctly added, or already existed.
     */
    public static native boolean   setTermsOfUseAcceptedForCurrentAppVersion();

    /**
     * Export all user specific data to external backups.
     */
    public static native String   exportData();

    /**
     * Force the export of the whole user specific data.
     */
    public static native void   exportDateComplete();

    /**
     * Import user data into app.
     * @param importPassword The needed password to import and decrypt data.
     * @return A boolean indicating if the data import was successful.
     */
    public static native boolean   importData(String importFilePath, String importPassword);

    /**
     * Disable app rating reminder.
     */
    public static native void disableReminderForAppRating();
}

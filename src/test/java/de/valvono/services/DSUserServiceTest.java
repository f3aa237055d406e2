/*
 * Exercises the static user service through the same argument values the login, registration and
 * password screens pass. Results are read in two ways: from the state getters, and from the local
 * broadcasts the service sends, whose action names a receiver collects in order. The service keeps
 * login and registration state in statics, so setUp resets them and registers the receiver, and
 * tearDown unregisters it so that receivers do not pile up across tests. Most calls finish on the
 * main looper, so each is followed by runMainLooper before its state is read.
 */
package de.valvono.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import de.valvono.appstate.AppState;
import de.valvono.services.DSUserService.AccountInformationSaveMode;
import de.valvono.services.DSUserService.AccountInformationSaveResult;
import de.valvono.services.DSUserService.PasswordError;
import de.valvono.services.DSUserService.RegistrationError;
import de.valvono.utils.BroadcastUtils;
import de.valvono.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Registration, login, logout and password change through DSUserService, with the values the screens pass. */
@RunWith(RobolectricTestRunner.class)
public class DSUserServiceTest {

    private static final String USER = "12-34567890-1";
    private static final String PASSWORD = "Secret#123";

    /**
     * Action strings of the broadcasts received, in arrival order.
     */
    private final List<String> actions = new ArrayList<>();
    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            actions.add(intent.getAction());
        }
    };

    @Before
    public void setUp() {
        AppState.getInstance().setContext(RuntimeEnvironment.getApplication());
        // Clears the static login and registration states that an earlier test may have left
        // behind.
        DSUserService.resetLoginStates();
        DSUserService.resetRegistrationState();
        IntentFilter filter = new IntentFilter();
        // The filter gets one action per ServiceCallback value, so any callback the service
        // broadcasts is recorded.
        for (ServiceCallback callback : ServiceCallback.values()) {
            filter.addAction(callback.toString());
        }
        BroadcastUtils.registerLocalReceiver(recorder, filter);
    }

    @After
    public void tearDown() {
        BroadcastUtils.unregisterLocalReceiver(recorder);
    }

    @Test
    public void aRegisteredUserIsLoggedInAndLogsInAgainAfterLogout() {
        // RegisterFragment passes the insurance number as user name and as email
        DSUserService.registerUser(USER, PASSWORD, PASSWORD, USER, "en");
        runMainLooper();
        // contains is used rather than a full list, since registration may send other callbacks as
        // well.
        assertTrue(actions.contains(ServiceCallback.USER_SERVICE_ON_REGISTRATION_SUCCESS.toString()));
        assertTrue(DSUserService.isUserLoggedIn());
        assertTrue(DSUserService.isRegistered());
        // The stored user name is the one used to register, and it stays after logout.
        assertEquals(USER, DSUserService.getLatestUserName());

        DSUserService.logout();
        runMainLooper();
        // A finished logout reports success and leaves no user logged in.
        assertEquals(DSUserService.LogoutProcessState.LOGOUT_SUCCESS, DSUserService.getCurrentLogoutProcessState());
        assertFalse(DSUserService.isUserLoggedIn());
        assertEquals(USER, DSUserService.getLatestUserName());

        actions.clear();
        // The login screen passes remember=false as online and its negation as localUseOnly
        DSUserService.login(USER, PASSWORD, false, "en", true);
        runMainLooper();
        // A login sends exactly two broadcasts, start then success.
        assertEquals(Arrays.asList(ServiceCallback.USER_SERVICE_ON_LOGIN_START.toString(),
                ServiceCallback.USER_SERVICE_ON_LOGIN_WITH_SUCCESS.toString()), actions);
        assertTrue(DSUserService.isUserLoggedIn());
    }

    @Test
    public void aWrongPasswordFailsWithAnErrorTheLoginScreenKnows() {
        // The user exists only on the backend here, so the password is checked there and not
        // against stored credentials.
        Backend.get().addUser(USER, PASSWORD);

        DSUserService.login(USER, "Wrong#1234", false, "en", true);
        runMainLooper();

        assertEquals(DSUserService.LoginProcessState.LOGIN_ERROR, DSUserService.getCurrentLoginProcessState());
        assertFalse(DSUserService.isUserLoggedIn());
        String key = DSUserService.getLastErrorMessageFromLoginRequest();
        // The last error is a key; with "error_" in front it names the string resource the login
        // screen shows.
        assertEquals("Wrong username or password.", ResourceUtils.getStringByName("error_" + key));
    }

    @Test
    public void offlineOnlyTheStoredCredentialsLogInAndOthersEarnAPenalty() {
        DSUserService.registerUser(USER, PASSWORD, PASSWORD, USER, "en");
        runMainLooper();
        // From here on the backend is offline, so only locally stored credentials can let a user
        // in.
        Backend.get().setOnline(false);

        // From the login screen (online=false) the stored credentials do, from the lock screen (online=true) not
        DSUserService.login(USER, PASSWORD, false, "en", true);
        runMainLooper();
        assertEquals(DSUserService.LoginProcessState.LOGIN_SUCCESS, DSUserService.getCurrentLoginProcessState());
        DSUserService.login(USER, PASSWORD, true, "en", false);
        runMainLooper();
        // An online login cannot succeed offline, and it does not count as an unauthorized
        // attempt.
        assertEquals(DSUserService.LoginProcessState.LOGIN_ERROR_OFFLINE, DSUserService.getCurrentLoginProcessState());
        assertEquals(0, DSUserService.getNumberOfUnAuthorizedOfflineLogins(USER));

        int maximum = DSUserService.getMaximumNumberOfUnAuthorizedLoginsToPenaltyTime();
        // maximum + 1 wrong logins, one more than the limit, so the penalty applies.
        for (int i = 0; i <= maximum; i++) {
            DSUserService.login(USER, "Other#1234", false, "en", true);
        }
        runMainLooper();
        // Each of the maximum + 1 wrong offline attempts was counted.
        assertEquals(maximum + 1, DSUserService.getNumberOfUnAuthorizedOfflineLogins(USER));
        // The next allowed attempt is compared in seconds, so the current time is divided by 1000.
        assertTrue(DSUserService.getTimeStampOfNextPossibleLoginAttemptForCurrentUser(USER) > System.currentTimeMillis() / 1000L);
        assertTrue(DSUserService.getRemainingWaitingPenaltyTimeForCurrentUser(USER) > 0);

        // While the penalty runs, the stored credentials do not log in either
        DSUserService.login(USER, PASSWORD, false, "en", true);
        runMainLooper();
        // The penalty blocks even correct credentials, and this is reported as an offline login
        // error.
        assertEquals(DSUserService.LoginProcessState.LOGIN_ERROR_OFFLINE, DSUserService.getCurrentLoginProcessState());
    }

    @Test
    public void registrationReportsTheValidatorAndServerCodes() {
        // A short user name, a short password and a different repeat give every validator error at
        // once.
        DSUserService.registerUser("1234", "short", "other", "1234", "en");
        runMainLooper();
        assertEquals(DSUserService.RegistrationProcessState.REGISTRATION_ERROR, DSUserService.getRegistrationProcessState());
        // Four errors in this fixed order; the list compared is the one from the last
        // registration.
        assertEquals(Arrays.asList(RegistrationError.REGISTRATION_ERROR_VALIDATOR_USERNAME_INVALID,
                RegistrationError.REGISTRATION_ERROR_VALIDATOR_PASSWORD_INVALID,
                RegistrationError.REGISTRATION_ERROR_VALIDATOR_PASSWORD_TOO_SHORT,
                RegistrationError.REGISTRATION_ERROR_VALIDATOR_PASSWORD_DOES_NOT_MATCH), DSUserService.getRegistrationErrors());

        Backend.get().addUser(USER, PASSWORD);
        DSUserService.registerUser(USER, PASSWORD, PASSWORD, USER, "en");
        runMainLooper();
        // The user already exists on the backend, so the server refuses the name with a different
        // error from the local validator's.
        assertEquals(Arrays.asList(RegistrationError.REGISTRATION_ERROR_VALIDATOR_USERNAME_CUSTOM_INVALID), DSUserService.getRegistrationErrors());

        Backend.get().setOnline(false);
        DSUserService.registerUser("98-76543210-9", PASSWORD, PASSWORD, "98-76543210-9", "en");
        runMainLooper();
        // An offline backend gives only the offline error and leaves nobody logged in.
        assertEquals(Arrays.asList(RegistrationError.REGISTRATION_ERROR_SERVER_OFFLINE), DSUserService.getRegistrationErrors());
        assertFalse(DSUserService.isUserLoggedIn());
    }

    @Test
    public void aPasswordChangeChecksTheNewPasswordsAndTheCurrentOne() {
        DSUserService.registerUser(USER, PASSWORD, PASSWORD, USER, "en");
        runMainLooper();
        // Used as both new password and repeat in the successful case.
        String newPassword = "Changed#456";

        // ResetPasswordFragment passes (new, repeat, current)
        DSUserService.resetPassword(newPassword, "Changed#457", PASSWORD);
        runMainLooper();
        // The new password and its repeat differ, which is reported before the current password is
        // checked.
        assertEquals(Arrays.asList(PasswordError.PASSWORD_ERROR_VALIDATOR_PASSWORD_DOES_NOT_MATCH), DSUserService.getPasswordErrors());

        DSUserService.resetPassword(newPassword, newPassword, "Wrong#1234");
        runMainLooper();
        // With matching new passwords, a wrong current password is the only error reported.
        assertEquals(Arrays.asList(PasswordError.PASSWORD_ERROR_VALIDATOR_CURRENT_PASSWORD_INVALID), DSUserService.getPasswordErrors());

        actions.clear();
        DSUserService.resetPassword(newPassword, newPassword, PASSWORD);
        runMainLooper();
        // A successful change sends just the success broadcast.
        assertEquals(Arrays.asList(ServiceCallback.USER_SERVICE_ON_RESET_PASSWORD_SUCCESS.toString()), actions);
        // The stored password is the new one once the change succeeds.
        assertEquals(newPassword, DSUserService.getLatestPassword());

        DSUserService.logout();
        // logout and login run back to back, and the single looper run below completes both.
        DSUserService.login(USER, newPassword, false, "en", true);
        runMainLooper();
        // The new password now logs in from the login screen.
        assertEquals(DSUserService.LoginProcessState.LOGIN_SUCCESS, DSUserService.getCurrentLoginProcessState());
    }

    @Test
    public void aBankAccountNeedsValidCheckDigitsAndADepositor() {
        AccountInformationSaveMode mode = AccountInformationSaveMode.AccountInformationSaveModeDocument;
        // Document mode saves the account for the current document only; a valid IBAN and a
        // depositor name give success.
        assertEquals(AccountInformationSaveResult.AccountInformationSaveSuccess,
                DSUserService.saveAccountInformationWithSaveMode(mode, "DE89 3704 0044 0532 0130 00", "Erika Muster"));
        // Only the check digits differ, 88 instead of 89, so the IBAN check fails.
        assertEquals(AccountInformationSaveResult.AccountInformationSaveFailureInvalidIban,
                DSUserService.saveAccountInformationWithSaveMode(mode, "DE88 3704 0044 0532 0130 00", "Erika Muster"));
        // A depositor made only of whitespace counts as missing.
        assertEquals(AccountInformationSaveResult.AccountInformationSaveFailureInvalidDepositor,
                DSUserService.saveAccountInformationWithSaveMode(mode, "DE89 3704 0044 0532 0130 00", " "));
    }

    private static void runMainLooper() {
        // Runs every task due on the main looper, which includes the broadcasts and completions
        // the service posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package app.client.core.factory;

import android.app.AlertDialog;

/**
 * Registry of the components the application supplies to the shared code: its credentials, its
 * dialog factory and the factories of its login and settings screens. The application registers
 * its components before the startup runs.
 */
public class CacheInitializer {

    /**
     * All fields are static, so this instance only forwards to the shared registrations.
     */
    private static final CacheInitializer instance = new CacheInitializer();

    private static final LoginScreenFactory loginScreenFactory = new LoginScreenFactory();

    private static final SettingsScreenFactory settingsScreenFactory = new SettingsScreenFactory();

    /**
     * Stays null until register(Credentials) runs; the three getters below throw
     * NullPointerException before that.
     */
    private static Credentials credentials;

    /**
     * Stays null until register(DialogFactory) runs; showAlert throws NullPointerException before
     * that.
     */
    private static DialogFactory dialogFactory;

    public static CacheInitializer getInstance() {
        return instance;
    }

    /**
     * A later registration replaces the earlier one.
     */
    public static void register(Credentials value) {
        credentials = value;
    }

    public static void register(DialogFactory value) {
        dialogFactory = value;
    }

    public static LoginScreenFactory getLoginScreenFactory() {
        return loginScreenFactory;
    }

    public static SettingsScreenFactory getSettingsScreenFactory() {
        return settingsScreenFactory;
    }

    public String getLicense() {
        return credentials.getLicense();
    }

    public String getUserName() {
        return credentials.getUserName();
    }

    public String getPassword() {
        return credentials.getPassword();
    }

    public AlertDialog showAlert(String message) {
        return dialogFactory.showAlert(message);
    }
}

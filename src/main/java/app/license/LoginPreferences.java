/*
 * Persists two login options, fingerprint authentication and remembering the user's login data, as
 * booleans in the private SharedPreferences file named "insiders". Each setter and getter fetches
 * the application context from AppContextUtils. While that context is null, a setter does nothing
 * and a getter reports false. A getter also reports false for a key that was never written, and
 * the clear methods only store false through the matching setter.
 */
package app.license;

import android.content.Context;
import android.content.SharedPreferences;
import de.valvono.AppContextUtils;

public class LoginPreferences {

	public static void clearFingerprintAuthentication() {
		setFingerprintAuthentication(false);
	}

	public static void clearRememberUserLoginData() {
		setRememberUserLoginData(false);
	}

	public static void setFingerprintAuthentication(final boolean value) {
		final Context context = AppContextUtils.getAppContext();
		if(context != null) {
			final SharedPreferences sharedPreferences = context.getSharedPreferences("insiders", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("finger-print-authentication", value);
			// apply updates the in-memory preferences at once and writes to disk in the
			// background, so a getter called right afterwards already sees the new value.
			editor.apply();
		}
	}

	public static boolean isFingerprintAuthentication() {
		final Context context = AppContextUtils.getAppContext();
		if(context != null) {
			final SharedPreferences sharedPreferences = context.getSharedPreferences("insiders", Context.MODE_PRIVATE);
			return sharedPreferences.getBoolean("finger-print-authentication", false);
		} else {
			return false;
		}
	}

	public static void setRememberUserLoginData(final boolean value) {
		final Context context = AppContextUtils.getAppContext();
		if(context != null) {
			final SharedPreferences sharedPreferences = context.getSharedPreferences("insiders", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("remember-user-login-data", value);
			editor.apply();
		}
	}

	public static boolean isRememberUserLoginData() {
		final Context context = AppContextUtils.getAppContext();
		if(context != null) {
			final SharedPreferences sharedPreferences = context.getSharedPreferences("insiders", Context.MODE_PRIVATE);
			return sharedPreferences.getBoolean("remember-user-login-data", false);
		} else {
			return false;
		}
	}
}

/*
 * Stores a boolean setting under one key in a named private SharedPreferences file of the app
 * context, falling back to the cached value when the key has no entry.
 */
package de.valvono.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;

import de.valvono.AppContextUtils;

public class SharedPreferenceBoolean extends BooleanPreference {
    private String prefsName;
    private String key;

    public SharedPreferenceBoolean(String prefsName, String key) {
        this.prefsName = prefsName;
        this.key = key;
    }

    private SharedPreferences.Editor getEditor() {
        return getPreferences().edit();
    }

    private SharedPreferences getPreferences() {
        return AppContextUtils.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    @Override
    protected void saveValue(boolean value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(key, value);
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
        // following loadValue already sees the new value.
        editor.apply();
    }

    @Override
    protected boolean loadValue() {
        return getPreferences().getBoolean(key, getCachedValue());
    }
}

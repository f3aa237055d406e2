/*
 * Stores one timestamp under a key in a named SharedPreferences file and tells whether a set
 * interval has passed since then. markNow records the current time, and reset stores 0, which
 * means never. isExpired is true when the stored value is 0 or its age exceeds the interval. The
 * interval defaults to 0, so without setInterval any elapsed millisecond counts as expired.
 */
package de.valvono.utils;

import android.content.Context;
import android.content.SharedPreferences;

import de.valvono.AppContextUtils;

public class TimestampPreference {
    private String prefsName;
    private String key;
    private long intervalMillis = 0;

    public TimestampPreference(String prefsName, String key) {
       this.prefsName= prefsName;
       this.key = key;
    }

    /**
     * apply writes to disk in the background but updates the in-memory preferences at once, so an
     * immediate loadTimestamp sees the new value.
     */
    private void saveTimestamp(long timestamp) {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong(key, timestamp);
        editor.apply();
    }

    private SharedPreferences.Editor getEditor() {
        return getPreferences().edit();
    }
    private SharedPreferences getPreferences() {
        return AppContextUtils.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    private long loadTimestamp() {
        return getPreferences().getLong(key, 0);
    }

    public TimestampPreference setInterval(TimeInterval interval) {
        intervalMillis = interval.getMillis();
        return this;
    }


    /**
     * The comparison is strictly greater: with a one-day interval, a mark 25 hours ago is expired
     * and one 23 hours ago is not.
     */
    public boolean isExpired(){
        return loadTimestamp() == 0
            || System.currentTimeMillis() - loadTimestamp() > intervalMillis;
    }
    public TimestampPreference reset() {
        saveTimestamp(0);
        return this;
    }
    public TimestampPreference markNow() {
        saveTimestamp(System.currentTimeMillis());
        return this;
    }
}

/*
 * Static settings for two tutorials, capture and start. Each has a last-shown timestamp whose
 * interval comes from configuration in days, and a user toggle stored in the same "insiders"
 * preferences file. Changing a toggle resets its tutorial's timestamp to 0, so the tutorial counts
 * as due again.
 */
package de.valvono.utils;

import de.valvono.DSConfigurationUtils;
import de.valvono.ui.settings.BooleanPreference;
import de.valvono.ui.settings.SharedPreferenceBoolean;

public class TutorialSettings {


    public static final TimestampPreference captureTutorialTimestamp;
    public static final TimestampPreference startTutorialTimestamp;
    public static final BooleanPreference startTutorialToggle;
    public static final BooleanPreference captureTutorialToggle;

    static {
        TimestampPreference captureTutorialTimestampPref = new TimestampPreference("insiders", "show-capturing-tutorial-timestamp");
        captureTutorialTimestampPref.setInterval(new TimeInterval.DaysInterval(DSConfigurationUtils.captureTutorialInterval()));
        captureTutorialTimestamp = captureTutorialTimestampPref;

        TimestampPreference startTutorialTimestampPref = new TimestampPreference("insiders", "show-start-tutorial-timestamp");
        startTutorialTimestampPref.setInterval(new TimeInterval.DaysInterval(DSConfigurationUtils.startTutorialInterval()));
        startTutorialTimestamp = startTutorialTimestampPref;

        BooleanPreference startTutorialToggleHolder = createToggle("enable-start-tutorial-by-user");
        startTutorialToggleHolder.setCachedValue(DSConfigurationUtils.isStartTutorialEnabled());
        startTutorialToggleHolder.setListener(new BooleanPreference.ValueListener() {
            @Override
            public void onValueChanged(boolean newValue) {
                // Resetting stores 0, which isExpired treats as never shown, so the start tutorial
                // is due on the next check.
                startTutorialTimestamp.reset();
            }
        });
        startTutorialToggle = startTutorialToggleHolder;

        BooleanPreference captureTutorialToggleHolder = createToggle("enable-capture-tutorials-by-user");
        captureTutorialToggleHolder.setCachedValue(DSConfigurationUtils.isCaptureTutorialEnabled());
        captureTutorialToggleHolder.setListener(new BooleanPreference.ValueListener() {
            @Override
            public void onValueChanged(boolean newValue) {
                // Same as above, for the capture tutorial.
                captureTutorialTimestamp.reset();
            }
        });
        captureTutorialToggle = captureTutorialToggleHolder;
    }

    private static BooleanPreference createToggle(String key) {
        return new SharedPreferenceBoolean("insiders"
            , key
        );
    }

    /**
     * The zero-interval check makes the tutorial due even when no time has passed since markNow;
     * for example, an elapsed 0 ms with interval 0 fails isExpired but passes here.
     */
    public static boolean shouldShowCaptureTutorial() {
        return captureTutorialTimestamp.isExpired()
            || DSConfigurationUtils.captureTutorialInterval() == 0;
    }

    /**
     * Same rule as shouldShowCaptureTutorial, using the start timestamp and interval.
     */
    public static boolean shouldShowStartTutorial() {
        return startTutorialTimestamp.isExpired()
            || DSConfigurationUtils.startTutorialInterval() == 0;
    }

}

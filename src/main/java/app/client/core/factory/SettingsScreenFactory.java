package app.client.core.factory;

import de.evmetor.smartcapture.ui.ToggleSettingFragment;

/**
 * Creates the documents list screen of the app.
 */
public class SettingsScreenFactory {

    /**
     * Returns a new fragment on each call; nothing is cached.
     */
    public ToggleSettingFragment createToggleSettingFragment() {
        return new ToggleSettingFragment();
    }
}

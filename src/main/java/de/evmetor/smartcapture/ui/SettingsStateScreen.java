package de.evmetor.smartcapture.ui;

import de.valvono.ui.LiveScanFragment;

/**
 * The app's live scan screen.
 */
public class SettingsStateScreen extends LiveScanFragment {
}

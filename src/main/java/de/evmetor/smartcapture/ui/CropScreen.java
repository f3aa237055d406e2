package de.evmetor.smartcapture.ui;

import de.valvono.ui.DocumentPagerFragment;

/**
 * The app's document screen.
 */
public class CropScreen extends DocumentPagerFragment {
}

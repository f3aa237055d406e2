package de.evmetor.smartcapture.ui;

import de.valvono.ui.CropImageFragment;

/**
 * The app's crop screen.
 */
public class GalleryScreen extends CropImageFragment {
}

package de.evmetor.smartcapture.ui;

import de.valvono.ui.ImageEditFragment;

/**
 * The app's image edit screen.
 */
public class ContractScreen extends ImageEditFragment {
}

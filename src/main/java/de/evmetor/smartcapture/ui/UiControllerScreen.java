package de.evmetor.smartcapture.ui;

import de.valvono.ui.ContractsFragment;

/**
 * The app's contracts list.
 */
public class UiControllerScreen extends ContractsFragment {
}

/*
 * Keeps the main activity's help image in step with the tutorial: the image is visible only while
 * the tutorial is hidden, and this is rechecked on resume and whenever the tutorial closes.
 */
package de.evmetor.smartcapture.ui;

import app.navigation.AppNavigator;
import de.valvono.ui.DocumentsFragment;

public class ToggleSettingFragment extends DocumentsFragment {


    private void updateHelpImage() {
        boolean shouldShowHelpImage = !isTutorialVisible();
        AppNavigator.getInstance().getMainActivity().setHelpImageVisible(shouldShowHelpImage);
    }

    @Override
    protected void onTutorialHidden() {
        super.onTutorialHidden();
        updateHelpImage();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateHelpImage();

    }
}

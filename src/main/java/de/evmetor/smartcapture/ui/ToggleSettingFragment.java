package de.evmetor.smartcapture.ui;

import app.navigation.AppNavigator;
import de.valvono.ui.DocumentsFragment;

/**
 * Shows the help image only while the tutorial is hidden, rechecking on resume and whenever the
 * tutorial closes.
 */
public class ToggleSettingFragment extends DocumentsFragment {


    private void configureThumbnailSize() {
        boolean shouldShowHelpImage = !isTutorialVisible();
        AppNavigator.getInstance().getMainActivity().setHelpImageVisible(shouldShowHelpImage);
    }

    @Override
    protected void onTutorialHidden() {
        super.onTutorialHidden();
        configureThumbnailSize();
    }

    @Override
    public void onResume() {
        super.onResume();
        configureThumbnailSize();

    }
}

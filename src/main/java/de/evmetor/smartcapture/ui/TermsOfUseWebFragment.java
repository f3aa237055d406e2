package de.evmetor.smartcapture.ui;

import de.valvono.ui.WebsiteFragment;

/**
 * The app's web page screen.
 */
public class TermsOfUseWebFragment extends WebsiteFragment {

    /**
     * Opens the url with the title shown in the toolbar.
     */
    public void setUrl(String url, String title) {
        openUrl(url, title);
    }

    /**
     * A standalone page is shown on its own, as the app update page is, so the user cannot go
     * back from it.
     */
    public void setStandalone(boolean standalone) {
        // Standalone true turns going back off; false turns it on.
        setCanGoBack(!standalone);
    }
}

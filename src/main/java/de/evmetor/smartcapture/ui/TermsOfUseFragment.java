/*
 * Shows the terms of use in a web view and records their acceptance. onCreateView loads the HTML
 * for the device language, colours the accept button from the configuration, and on a tap records
 * acceptance for the current app version and lets the startup navigation pick the next screen.
 * onResume sets the toolbar title and refreshes the action bar.
 */
package de.evmetor.smartcapture.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ibm.de.ish.app.barmenia.prod.R;

import app.navigation.FlowNavigator;
import de.valvono.DSConfigurationUtils;
import de.valvono.appstate.AppState;
import de.valvono.base.BaseFragment;
import de.valvono.services.DSUserService;
import de.valvono.ui.components.ContentButton;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.SystemInfo;
import de.valvono.utils.ToolbarStyler;

/**
 * Shows the terms of use of the current app version; accepting them continues the startup.
 */
public class TermsOfUseFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terms_of_use, container, false);
        WebView webView = view.findViewById(R.id.terms_of_use_webview);
        ContentButton acceptButton = view.findViewById(R.id.terms_of_use_accept_button);

        // The HTML is passed as a string with a null base URL, declared as UTF-8 text/html, so
        // nothing is fetched to show it.
        webView.loadDataWithBaseURL(null, DSUserService.termsOfUseData(SystemInfo.getLanguage()), "text/html", "UTF-8", null);

        // Text, background and border colours come from the configuration, in that order.
        acceptButton.setupColorForButton(DSConfigurationUtils.termsOfUseButtonText(), DSConfigurationUtils.termsOfUseButtonBackground(), DSConfigurationUtils.termsOfUseButtonBorder());
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOG.info("terms of use accepted");
                // Recorded before navigating, so navigateAtStartup already sees the terms as
                // accepted.
                DSUserService.setTermsOfUseAcceptedForCurrentAppVersion();
                // The startup decides again, now past the terms of use.
                FlowNavigator.getInstance().navigateAtStartup();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ToolbarStyler.getInstance().setTitleText(ResourceUtils.getString(R.string.title_terms));
        // With both back answers left at the base false, the base updateActionBar shows no up
        // button here.
        AppState.getInstance().getHostActivity().updateActionBar();
    }
}

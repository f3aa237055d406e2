/*
 * Checks the terms-of-use step at start when the "termsOfUseRequired" override is on. The start
 * shows the terms fragment with its HTML loaded as inline data into a web view. Tapping accept
 * moves on to the login screen and records the acceptance for the app version. A fresh launch
 * afterwards skips the terms.
 */
package de.evmetor.smartcapture.ui;

import static de.evmetor.smartcapture.ui.AccountScreens.screen;
import static de.evmetor.smartcapture.ui.AccountScreens.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ibm.de.ish.app.barmenia.prod.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.valvono.services.DSUserService;
import nativecore.CoreState;

/** The terms of use that a new app version asks to accept at start. */
@RunWith(RobolectricTestRunner.class)
public class TermsOfUseFragmentTest {

    private final AccountScreens screens = new AccountScreens();

    @After
    public void tearDown() {
        screens.close();
    }

    @Test
    public void acceptedTermsAreKeptForTheVersionAndTheStartGoesOn() {
        // Set inside the test before launching, so the start decides to ask for the terms.
        CoreState.CONFIG_OVERRIDES.put("termsOfUseRequired", true);
        StartActivity start = screens.launch();
        assertTrue(String.valueOf(screen(start)), screen(start) instanceof TermsOfUseFragment);
        WebView terms = start.findViewById(R.id.terms_of_use_webview);
        // The terms come through loadDataWithBaseURL, so the HTML is read from the shadow's last
        // inline load rather than from a URL.
        assertTrue(shadowOf(terms).getLastLoadDataWithBaseURL().data.contains("<h1>Terms of use</h1>"));

        tap(start, R.id.terms_of_use_accept_button);

        // After accepting, the current version no longer asks for the terms.
        assertFalse(DSUserService.shouldShowTermsOfUseForCurrentAppVersion());
        assertTrue(String.valueOf(screen(start)), screen(start) instanceof LoginFragment2);
        // Closing and launching again shows that the acceptance outlives the activities: a
        // repeated terms screen would fail the last check.
        screens.close();
        assertTrue(screen(screens.launch()) instanceof LoginFragment2);
    }
}

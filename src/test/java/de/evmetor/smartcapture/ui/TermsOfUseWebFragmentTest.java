/*
 * Tests the web-page fragment in its different uses: side menu entries in the logged-in main
 * activity, links caught by its WebViewClient, HTTP load errors, and the login screen's
 * registration and forgot-password pages. The AppProcess rule opens activities, and
 * loggedInMainActivity logs a backend user in before opening the main activity. Instead of loading
 * real pages, the tests call the WebViewClient's callbacks directly with hand-made requests and
 * responses. Results are read from Robolectric shadows of the web view, the application's started
 * intents, the latest toast and the shown alert dialogs. The copied helper waits for the
 * background HTML copy before checking files on disk.
 */
package de.evmetor.smartcapture.ui;

import static de.evmetor.smartcapture.ui.AccountScreens.menu;
import static de.evmetor.smartcapture.ui.AccountScreens.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;


import com.ibm.de.ish.app.barmenia.prod.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import backend.Backend;
import de.valvono.services.DSUserService;
import de.valvono.ui.DocumentJobs;
import de.valvono.utils.ResourceUtils;
import nativecore.CoreState;

/** The web pages: the side menu's web and local items, the login screen's pages, links and load errors. */
@RunWith(RobolectricTestRunner.class)
public class TermsOfUseWebFragmentTest {

    /**
     * Added to the backend and used for the login; the FAQ request is expected to carry it again
     * as its From header.
     */
    private static final String USER = "12-34567890-1";
    private static final String PASSWORD = "Secret#123";

    /**
     * Source of the launch intent, and, through its shadow, of the intents the links start.
     */
    private final Application application = RuntimeEnvironment.getApplication();
    @Rule
    public final AppProcess process = new AppProcess();

    @Test
    public void theSideMenuOpensItsWebPageAndItsLocalPage() throws Exception {
        MainActivity main = loggedInMainActivity();

        menu(main, "FAQ");
        WebView web = shownWebView(main);
        // FAQ is a web item and is loaded by URL.
        assertEquals("https://example.org/faq", shadowOf(web).getLastLoadedUrl());
        // The logged-in user's name travels with the request in the From header.
        assertEquals(USER, shadowOf(web).getLastAdditionalHttpHeaders().get("From"));
        // The SDK's own user agent is appended after a space to the web view's default.
        assertTrue(web.getSettings().getUserAgentString().endsWith(" " + DSUserService.getUserAgent()));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals("FAQ", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());

        menu(main, "Imprint");
        // Imprint is a local item: it is loaded as inline data with a base URL, not by URL like
        // FAQ.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(shownWebView(main)).getLastLoadDataWithBaseURL();
        assertTrue(page.data.contains("<h1>Imprint</h1>"));
        // Its stylesheet is among the pages copied at start
        assertEquals("file://" + ResourceUtils.getHtmlPath(), page.baseUrl);
        assertTrue(copied(new File(ResourceUtils.getHtmlPath(), "style.css")));
    }

    @Test
    public void phoneAndMailLinksGoToOtherAppsAndTheChangedPasswordEndsTheSession() {
        MainActivity main = loggedInMainActivity();
        menu(main, "Imprint");
        WebView web = shownWebView(main);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Calling the client directly stands for tapping a tel link on the page; it must start a
        // dial intent for the same URI.
        client.shouldOverrideUrlLoading(web, "tel:+4912345678");
        Intent dial = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:+4912345678"), dial.getData());

        client.shouldOverrideUrlLoading(web, "mailto:info@example.org");
        // Mail links open a chooser, so the actual SENDTO intent is read from its EXTRA_INTENT.
        Intent chooser = shadowOf(application).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:info@example.org"), mail.getData());

        // Without a mail app the user is told so
        shadowOf(application).checkActivities(true);
        // With checkActivities(true), Robolectric fails to start intents that no installed
        // activity resolves, which is how the missing mail app is produced.
        client.shouldOverrideUrlLoading(web, "mailto:info@example.org");
        assertEquals("No email app found.", ShadowToast.getTextOfLatestToast());
        // Nor does a phone link without a dialer stop the app
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:+4912345678"));

        // This custom-scheme URL signals the changed password; following it logs the user out.
        client.shouldOverrideUrlLoading(web, "sc://change-password-success");
        assertFalse(DSUserService.isUserLoggedIn());
    }

    @Test
    public void aLoadErrorIsShownOnceAndUpgradeRequiredOpensTheUpdatePage() throws Exception {
        MainActivity main = loggedInMainActivity();
        menu(main, "FAQ");
        WebView web = shownWebView(main);

        // A 404 for the page and another for its stylesheet: two errors in one load.
        shadowOf(web).getWebViewClient().onReceivedHttpError(web, request("https://example.org/faq"), response(404));
        shadowOf(web).getWebViewClient().onReceivedHttpError(web, request("https://example.org/faq.css"), response(404));
        // Only one dialog for both errors, which is the "shown once" rule.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        assertEquals("Page not available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Dismissed so that the count checked later shows whether the 426 opened another dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        menu(main, "FAQ");
        web = shownWebView(main);
        // 426 Upgrade Required switches to the update page instead of reporting an error.
        shadowOf(web).getWebViewClient().onReceivedHttpError(web, request("https://example.org/faq"), response(426));
        // The switch is posted to the main looper, so it has to run before the screen is read.
        ShadowLooper.idleMainLooper();
        TermsOfUseWebFragment update = (TermsOfUseWebFragment) screen(main);
        String page = ResourceUtils.getHtmlPath() + "appUpdate/index.html";
        assertEquals("file://" + page, shadowOf(shownWebView(main)).getLastLoadedUrl());
        assertTrue(copied(new File(page)));
        // Still one dialog in total: the upgrade case opened none.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        // There is no way back from it
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        // The same fragment instance is still shown after back.
        assertSame(update, screen(main));
    }

    @Test
    public void theLoginScreenOpensTheRegistrationAndTheForgotPasswordPages() {
        // Makes the register button open its page in a web view.
        CoreState.CONFIG_OVERRIDES.put("isRegistrationViaWebViewEnabled", true);
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // Built by hand with the launcher intent instead of through the rule, so the test can
        // press back and destroy this activity itself.
        ActivityController<StartActivity> first = Robolectric.buildActivity(StartActivity.class, launch).setup();
        ShadowLooper.idleMainLooper();

        first.get().findViewById(R.id.forgot_password_button).performClick();
        ShadowLooper.idleMainLooper();
        // The forgot-password button loads its page from the web.
        assertEquals("https://example.org/password-forgotten", shadowOf(shownWebView(first.get())).getLastLoadedUrl());

        // Back leaves the app; it is opened again
        first.get().onBackPressed();
        assertTrue(first.get().isFinishing());
        // Destroyed before opening the start again, which stands for the app being opened anew.
        first.pause().stop().destroy();
        StartActivity start = process.open(StartActivity.class, launch);
        start.findViewById(R.id.register_button).performClick();
        ShadowLooper.idleMainLooper();
        WebView web = shownWebView(start);
        assertEquals("https://example.org/register", shadowOf(web).getLastLoadedUrl());
        // The registration page does not track its loads
        shadowOf(web).getWebViewClient().onReceivedHttpError(web, request("https://example.org/register"), response(500));
        // No alert at all, not even an earlier one, since this test showed none before.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Adds the user, logs in and lets the login's posted work finish before the main activity
     * opens, so the menu sees a logged-in session.
     */
    private MainActivity loggedInMainActivity() {
        Backend.get().addUser(USER, PASSWORD);
        DSUserService.login(USER, PASSWORD, false, "en", true);
        ShadowLooper.idleMainLooper();
        return process.open(MainActivity.class, null);
    }

    /**
     * The fragment's web view is found with the SDK's resource id, not the app's R class.
     */
    private static WebView shownWebView(androidx.fragment.app.FragmentActivity activity) {
        return screen(activity).getView().findViewById(de.valvono.R.id.website_webview);
    }

    /**
     * The html pages are copied in the background at start.
     */
    private static boolean copied(File file) {
        // Blocks until the background copy is done, so the file check does not race it.
        DocumentJobs.awaitHtmlCopy();
        return file.isFile();
    }

    private static WebResourceRequest request(final String url) {
        // A fixed GET request for the main frame; only the URL differs between calls.
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
    }

    private static WebResourceResponse response(int status) {
        // An HTML response with the given status and an empty body; only the status matters to the
        // client.
        return new WebResourceResponse("text/html", "utf-8", status, "Error", new HashMap<String, String>(),
                new ByteArrayInputStream(new byte[0]));
    }
}

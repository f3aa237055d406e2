package de.valvono.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import de.valvono.AppContextUtils;
import de.valvono.DSConfigurationUtils;
import de.valvono.R;
import de.valvono.ServiceLocator;
import de.valvono.appstate.AppState;
import de.valvono.appstate.ScanController;
import de.valvono.base.BaseFragment;
import de.valvono.ui2.UrlLoadListener;
import de.valvono.ui2.WebViewClientListener;
import de.valvono.services.DSUserService;
import de.valvono.ui.components.WebPageClient;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.SystemInfo;
import de.valvono.utils.ToolbarStyler;

import java.util.HashMap;
import java.util.Map;

/**
 * A fragment that shows a WebView.<br/>
 * The <code>WebsiteFragment</code> must get it's properties
 * by using {@link #openUrl(String, String)}, {@link #openUrlWithHeaders(String, String, Map)}
 * or {@link #loadHtmlContent(String, String, String)}.<br/>
 * If you want to uncouple the UrlLoadListener,
 * you have to set the webViewListener via {@link #setWebViewClientListener(WebViewClientListener)}.
 */
public class WebsiteFragment extends BaseFragment implements WebViewClientListener {

    private WebView webView;
    private ProgressBar progressBar;
    private WebPageClient webViewClient;
    private WebViewClientListener webViewClientListener;
    private Map<String, String> extraHeaders;
    private Menu menu;

    private String pageUrl;
    private String baseUrl;
    private String pageHtml;
    private String currentUrl;
    boolean trackPageLoad = true;
    boolean loadCompleted = false;
    boolean canGoBack = true;
    private boolean isLocalContent = false;

    /**
     * Builds the client, applies settings and the listener, then loads the page. Runs from
     * onCreateView; the listener is this fragment unless a caller set another.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webViewClient = new WebPageClient(new UrlLoadListener() {
            @Override
            public void onLoadStarted(String url) {
                showProgressOrContent();
                updateMenuItems();
            }

            @Override
            public void onLoadFinished(String url) {
                showWebView();
                updateMenuItems();
            }
        });
        webView.setPadding(0, 0, 0, 0);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient());
        // Remote WebView debugging is switched on only for debuggable builds of the app.
        if ((AppContextUtils.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        WebSettings webSettings = webView.getSettings();
        // getSettings() is checked for null here, but reloadPage and loadUrl call it without a
        // check.
        if (webSettings != null) {
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(false);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setAllowFileAccess(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setAppCachePath(AppContextUtils.getAppContext().getCacheDir().getAbsolutePath());
        } else {
            LOG.warn("web settings was null, could not set settings");
        }

        // This fragment is the client listener unless a caller set its own before.
        if (webViewClientListener == null) {
            setWebViewClientListener(this);
        }
        applyWebViewListener();

        // Loads whatever openUrl or loadHtmlContent stored before the view existed; without this,
        // content set early would never appear.
        reloadPage();
    }

    private void reloadPage() {
        if (webView != null) {
            // Clears only the in-memory cache (false keeps disk files), so the offline cache mode
            // below can still serve stored pages.
            webView.clearCache(false);
            // Blanks the view first so the previous page does not stay visible while the new one
            // loads.
            loadUrl("about:blank");

            if (pageUrl != null) {
                // load from cache only while offline
                int cacheMode = SystemInfo.isNetworkConnected() ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ONLY;
                webView.getSettings().setCacheMode(cacheMode);
                loadUrl(pageUrl);
            } else {
                // HTML content is only used when no pageUrl is set; openUrl and loadHtmlContent
                // each clear the other field.
                if (pageHtml != null) {
                    webView.loadDataWithBaseURL(baseUrl, pageHtml, "text/html", "utf-8", "");
                }
            }
        } else {
            LOG.warn("could not load current page, because web view was not yet initialized");
        }
    }

    /**
     * Shows the registration-info item only while the registration page is open and an info URL is
     * configured. Shows the cancel item only while a load is running.
     */
    private void updateMenuItems() {
        if (webView != null && menu != null) {
            final MenuItem registrationInfo = menu.findItem(R.id.menu_action_webview_registration_info);
            if (DSConfigurationUtils.isRegistrationWebViewInfoSiteEnabled() && DSConfigurationUtils.getRegistrationWebViewInfoSiteUrl() != null && webView.getUrl() != null && webView.getUrl().equals(DSConfigurationUtils.getRegistrationWebViewUrl())) {
                showMenuItem(registrationInfo);
            } else {
                hideMenuItem(registrationInfo);
            }

            final MenuItem cancel = menu.findItem(R.id.menu_action_webview_cancel);
            showMenuItem(cancel);
            // Cancel is shown first and then hidden when idle, so it ends up visible only while
            // loading.
            if (!webViewClient.isLoading()) {
                hideMenuItem(cancel);
            }
        }
    }

    private void updateTitle() {
        ToolbarStyler.getInstance().setTitleText(currentUrl);
    }

    private void applyWebViewListener() {
        if (webViewClient != null && webViewClientListener != null) {
            webViewClient.setListener(webViewClientListener);
        } else {
            LOG.debug("mWebViewClientListener is null or webclient was null");
        }
    }

    private void openRegistrationInfo() {
        if (webView != null) {
            loadUrl(DSConfigurationUtils.getRegistrationWebViewInfoSiteUrl());
        }
    }

    /**
     * All page loads go through here so the From header and user-agent suffix are always sent.
     */
    private void loadUrl(String url) {
        // Created lazily with the From header; addExtraHeaders builds the same map, so whichever
        // runs first creates it.
        if (extraHeaders == null) {
            extraHeaders = new HashMap<>();
            extraHeaders.put("From", DSUserService.getLatestUserName());
        }
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            String userAgent = webView.getSettings().getUserAgentString();
            String userAgentSuffix = " " + DSUserService.getUserAgent();
            // append the app's user agent only once
            if (userAgent == null || !userAgent.endsWith(userAgentSuffix)) {
                webSettings.setUserAgentString(userAgent + userAgentSuffix);
            }
            // Resets both flags so onReceivedHttpError reports at most one error for this load.
            loadCompleted = false;
            webViewClient.resetOpenExternally();
            webView.loadUrl(url, extraHeaders);
        }
    }

    /**
     * Stores the toolbar text, then reloads; the WebView loads pageUrl or pageHtml, not this
     * value.
     */
    private void setUrl(String currentUrl) {
        this.currentUrl = currentUrl;
        updateTitle();
        reloadPage();
    }

    private void setOptionsMenuEnabled(boolean enabled) {
        setHasOptionsMenu(enabled);
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    private void stopLoading() {
        if (webView != null) {
            webView.stopLoading();
        }
    }


    /**
     * Handles only the first HTTP error per load, because loadCompleted is set here and cleared
     * again only in loadUrl.
     */
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

        // Status 426 (Upgrade Required) opens the app upgrade screen instead of the generic error
        // and blocks going back.
        if (errorResponse != null && errorResponse.getStatusCode() == 426 && !loadCompleted) {
            ScanController.getInstance().showAppUpgrade();
            loadCompleted = true;
            canGoBack = false;
        } else {//Catchall else for showing error animations
            if (!loadCompleted) {
                loadCompleted = true;
                // When tracking is off, the error is still recorded as handled but nothing is
                // shown.
                if (trackPageLoad) {
                    ScanController.getInstance().showWebsiteLoadError();
                }
            }
        }
    }

    /**
     * Set a {@link WebViewClientListener} to react
     * on events from the internal web view client.
     *
     * @param listener the listener which hears web view client events
     */
    public void setWebViewClientListener(WebViewClientListener listener) {
        this.webViewClientListener = listener;
        applyWebViewListener();
    }

    /**
     * Call this method to open a url inside a <code>WebView</code>.<br/>
     *
     * @param pageUrl     the url which should be opened inside the <code>WebView</code>
     * @param toolbarText The URL displayed in the toolbar
     */
    public void openUrl(String pageUrl, String toolbarText) {
        // Remote content: the progress bar is shown during loads and the options menu is enabled.
        isLocalContent = false;
        setOptionsMenuEnabled(true);
        this.pageUrl = pageUrl;
        this.pageHtml = null;
        setUrl(toolbarText);
    }

    /**
     * Call this method to show raw html inside a <code>WebView</code>.<br/>
     *
     * @param htmlContent  the html which should be shown inside the <code>WebView</code>
     * @param baseUrl      the url which should be shown inside the toolbar or other places
     * @param absolutePath the path used as file base url for handling images etc.
     */
    public void loadHtmlContent(String htmlContent, String baseUrl, String absolutePath) {
        // Local HTML: no progress bar and no options menu.
        isLocalContent = true;
        setOptionsMenuEnabled(false);
        this.pageHtml = htmlContent;
        this.pageUrl = null;
        // Relative images and links in the HTML resolve against this file path. The baseUrl
        // parameter only becomes the toolbar text.
        this.baseUrl = "file://" + absolutePath;
        setUrl(baseUrl);
    }

    /**
     * Call this method to open a url inside a <code>WebView</code>.<br/>
     * Specify Extra headers which should be used for loading the url.
     *
     * @param pageUrl the url which should be opened inside the <code>WebView</code>
     */
    public void openUrlWithHeaders(String pageUrl, String displayedUrl, Map<String, String> extraHeaders) {
        // Headers must be added before openUrl, because openUrl starts the load at once.
        addExtraHeaders(extraHeaders);
        openUrl(pageUrl, displayedUrl);
    }

    /**
     * If extra headers are set, these are added <b>before</b> the open call.<br/>
     * There is no open call made if you added headers with this call.
     *
     * @param extraHeaders map with extra headers for web view
     */
    public void addExtraHeaders(Map<String, String> extraHeaders) {
        // The From header is added first, so a caller map with its own From key replaces it.
        if (this.extraHeaders == null) {
            this.extraHeaders = new HashMap<>();
            this.extraHeaders.put("From", DSUserService.getLatestUserName());
        }
        // Headers add up across calls and are never removed, so later loads also send them.
        this.extraHeaders.putAll(extraHeaders);
    }

    /**
     * Call this method to decide {@link WebView} can go back
     * or not.<br/> It allows/hinder the decision to go back, it does <b>not</b>
     * decide the backward direction on its own.<br/>
     * You need to check the last loaded urls of the <code>WebView</code> by
     * yourself.
     *
     * @param canGoBack allow or hinder the decision for backward direction
     */
    public void setCanGoBack(boolean canGoBack) {
        this.canGoBack = canGoBack;
    }

    /**
     * Returns true when the app handled the URL itself, so the WebView does not load it.
     */
    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        if (url.startsWith("tel:")) {
            // ACTION_DIAL only opens the dialer with the number filled in; it does not place the
            // call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                LOG.warn("no dialer found for " + url);
            }
            return true;
        } else if (url.startsWith("mailto:")) {
            //Write mail here
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            sendIntent.setData(Uri.parse(url));
            try {
                startActivity(Intent.createChooser(sendIntent, ResourceUtils.getString(R.string.action_send_mail)));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(AppState.getInstance().getHostActivity(), ResourceUtils.getString(R.string.action_no_mail_client_found), Toast.LENGTH_SHORT).show();
            }
            return true;

        } else if (url.equals("sc://change-password-success")) {
            // password changed: log out locally and reset stored login data
            DSUserService.localLogout();
            ServiceLocator.getValvonoManager().resetFingerPrintAuthenticationEnabled();
            ServiceLocator.getValvonoManager().resetRememberUserLoginData();
            return true;
        }

        return false;
    }

    /**
     * Set if the page load should be tracked or not. This will enable or disable connection animations / errors.
     *
     * @param trackPageLoad - true if we want to track connection state and show errors / animations,  false if not.
     */
    public void setTrackPageLoad(boolean trackPageLoad) {
        this.trackPageLoad = trackPageLoad;
    }

    @Override
    public boolean isAllowedToGoBack() {
        return canGoBack;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.website_menu, menu);
        this.menu = menu;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This calls onCreate, not onCreateView, a second time from inside onCreateView.
        super.onCreate(savedInstanceState);
        final View result = inflater.inflate(R.layout.fragment_website, container, false);

        webView = result.findViewById(R.id.website_webview);
        progressBar = result.findViewById(R.id.website_progress);
        // MULTIPLY blends the app's main color into the spinner's own colors.
        progressBar.getIndeterminateDrawable().setColorFilter(DSConfigurationUtils.mainColor(), PorterDuff.Mode.MULTIPLY);
        setupWebView();

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        int itemId = item.getItemId();
        if (itemId == R.id.menu_action_webview_registration_info) {
            openRegistrationInfo();
        } else if (itemId == R.id.menu_action_webview_cancel) {
            stopLoading();
        } else {
            result = false;
        }

        // Refreshes the items at once, e.g. hides cancel after stopLoading.
        updateMenuItems();

        return result;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        final MenuItem registrationInfo = menu.findItem(R.id.menu_action_webview_registration_info);
        final MenuItem stopLoading = menu.findItem(R.id.menu_action_webview_cancel);

        ToolbarStyler.getInstance().tintMenuItemIcon(registrationInfo);
        ToolbarStyler.getInstance().tintMenuItemIcon(stopLoading);
        // Tinting comes before the super call, and the visibility update comes after it.
        super.onPrepareOptionsMenu(menu);
        updateMenuItems();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppState.getInstance().getHostActivity().resetToolbar();
        if(AppState.getInstance().getLaunchMode() == AppState.LaunchMode.MAIN_ACTIVITY) {
            AppState.getInstance().getHostActivity().showMainNavigation();
            AppState.getInstance().getHostActivity().setMainNavigationEnabled(true);
        }
        else{
            AppState.getInstance().getHostActivity().showSecondaryNavigation();
        }

        // Local HTML content keeps the options menu hidden, as set in loadHtmlContent.
        if (pageHtml != null) {
            setOptionsMenuEnabled(false);
        } else {
            setOptionsMenuEnabled(true);
        }
        updateTitle();
    }


    public void showWebView() {
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Local HTML shows its content at once; remote loads hide the WebView behind the progress bar
     * until onLoadFinished.
     */
    public void showProgressOrContent() {
        if(isLocalContent){
            // just show content
            showWebView();
        } else {
            // INVISIBLE rather than GONE keeps the WebView laid out while it loads.
            webView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}

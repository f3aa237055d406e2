/*
 * Configures a WebView for showing HTML content. setUp installs a WebPageClient and a chrome
 * client, applies JavaScript, DOM storage, zoom and cache settings, and registers this view as the
 * client's listener. URL decisions passed to shouldOverrideUrl go to an optional UrlListener.
 * setUp is meant to run before setUpWebViewWithHtmlString, as WebViewPagerAdapter does.
 */
package de.valvono.ui.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.slf4j.Logger;

import de.valvono.AppContextUtils;
import de.valvono.ui2.UrlLoadListener;
import de.valvono.ui2.WebViewClientListener;
import de.valvono.ui.components.WebPageClient;
import de.valvono.utils.DSLogUtils;

/**
 * An "enhanced" WebView that provides some basic set up
 */
public class CustomWebView extends WebView implements WebViewClientListener {

    protected Logger log = DSLogUtils.getLogger(CustomWebView.class);

    private WebPageClient webViewClient;

    /**
     * Package-visible and null until setCustomWebViewUrlListener is called; while it is null,
     * shouldOverrideUrl returns false.
     */
    UrlListener urlListener;


    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void applyClientListener() {
        if (webViewClient != null) {
            webViewClient.setListener(this);
        } else {
            log.debug("mWebViewClientListener is null or webclient was null");
        }
    }

    /**
     * Each call builds a fresh WebPageClient and replaces the previous one.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void setUp() {
        // Renders this view in software instead of on a hardware layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setLongClickable(false);
        // Returning true consumes long presses, so the default long-press handling, such as text
        // selection, does not start.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // The load callbacks are empty, so this view does not act on page start or finish.
        webViewClient = new WebPageClient(new UrlLoadListener() {
            @Override
            public void onLoadStarted(String url) {

            }

            @Override
            public void onLoadFinished(String url) {

            }
        });
        setPadding(0, 0, 0, 0);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        setWebViewClient(webViewClient);
        setWebChromeClient(new WebChromeClient());
        // Remote content debugging is switched on only when the app is built with the debuggable
        // flag.
        if ((AppContextUtils.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        WebSettings webSettings = getSettings();
        // A null settings object skips all these settings, but the rest of setUp still runs.
        if (webSettings != null) {
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(false);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // Pinch zoom stays available while the on-screen zoom buttons are hidden.
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setAllowFileAccess(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setAppCachePath(AppContextUtils.getAppContext().getCacheDir().getAbsolutePath());
        } else {
            log.warn("web settings was null, could not set settings");
        }
        // Must run after webViewClient is created above, or only the debug message is logged.
        applyClientListener();
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        if (urlListener != null) {
            // The listener's answer is returned unchanged; by the UrlListener contract, true means
            // the URL was handled.
            return urlListener.handleUrl(url);
        } else {
            return false;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setCustomWebViewUrlListener(UrlListener urlListener) {
        this.urlListener = urlListener;
    }

    @SuppressWarnings("deprecation")
    public void setUpWebViewWithHtmlString(String htmlString, String baseUrl) {

        // Passing false clears only the in-memory cache and keeps disk files.
        clearCache(false);
        // The string is loaded as UTF-8 HTML, and baseUrl is used to resolve relative references
        // in it.
        loadDataWithBaseURL(baseUrl, htmlString, "text/html", "utf-8", "");
    }
}

/*
 * WebView client that reports page load starts and finishes to a callback and forwards HTTP errors
 * and link decisions to an optional listener. Once a page other than about:blank has finished,
 * further link navigations are handed to another app through an ACTION_VIEW intent instead of
 * loading in the view. The pageFinished and redirecting flags are shared between callbacks. A load
 * started through shouldOverrideUrlLoading while a page is still loading counts as a redirect, and
 * the finish of the page it replaces is not reported.
 */
package de.valvono.ui.components;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.valvono.appstate.AppState;
import de.valvono.ui2.UrlLoadListener;
import de.valvono.ui2.WebViewClientListener;

public class WebPageClient extends WebViewClient {

    private WebViewClientListener listener;
    private UrlLoadListener pageCallback;
    /**
     * Starts true so isLoading reports false before any page has started.
     */
    private boolean pageFinished = true;
    /**
     * Set when a new load begins before the current page finished. It is cleared by the next
     * onPageFinished, which then skips the finish callback.
     */
    private boolean redirecting = false;
    /**
     * Once true, link navigations open externally until resetOpenExternally is called.
     */
    private boolean openExternally = false;

    public WebPageClient(UrlLoadListener pageCallback) {
        this.pageCallback = pageCallback;
    }

    /**
     * Compares only the end of the full URL string, so any URL ending in those letters matches.
     */
    private boolean isIconRequest(WebResourceRequest request) {
        return request.getUrl().toString().endsWith("ico");
    }

    public void setListener(WebViewClientListener listener) {
        this.listener = listener;
    }

    public boolean isLoading() {
        return !pageFinished;
    }

    public void resetOpenExternally() {
        this.openExternally = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // While a redirect is pending, pageFinished stays false and the else branch below clears
        // the flag instead of reporting completion. The following finish event is then reported.
        if (!redirecting) {
            pageFinished = true;
        }
        if (pageFinished && !redirecting) {
            pageCallback.onLoadFinished(url);
            // about:blank finishing does not switch links to external handling.
            if (!url.equals("about:blank")) {
                openExternally = true;
            }
        } else {
            redirecting = false;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        pageFinished = false;
        pageCallback.onLoadStarted(url);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (listener != null && !isIconRequest(request)) {
            listener.onReceivedHttpError(view, request, errorResponse);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (listener != null && listener.shouldOverrideUrl(view, url)) {
            // do nothing
        } else if (openExternally) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            AppState.getInstance().getHostActivity().startActivity(intent);
        } else {
            // A load started before the previous page finished is marked as a redirect, so that
            // page's finish event is not reported as a completed load.
            if (!pageFinished) {
                redirecting = true;
            }
            pageFinished = false;
            view.loadUrl(url);
        }
        return true;
    }
}

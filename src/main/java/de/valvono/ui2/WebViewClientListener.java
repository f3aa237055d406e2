/*
 * Two WebView client hooks: one returns a boolean decision for a URL, the other receives the HTTP
 * error response to a request.
 */
package de.valvono.ui2;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public interface WebViewClientListener {
    boolean shouldOverrideUrl(WebView view, String url);

    void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);
}

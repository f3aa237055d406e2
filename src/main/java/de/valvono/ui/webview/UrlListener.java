package de.valvono.ui.webview;

/**
 * Determine what to do with WebView URLs.
 */
public interface UrlListener {
    /**
     * Returns true if the URL has been handled.
     */
    boolean handleUrl(String url);
}

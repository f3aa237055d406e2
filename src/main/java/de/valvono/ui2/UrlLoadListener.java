/*
 * Two callbacks, each given a URL, for the start and the end of a load.
 */
package de.valvono.ui2;

public interface UrlLoadListener {
    void onLoadStarted(String url);

    void onLoadFinished(String url);

}

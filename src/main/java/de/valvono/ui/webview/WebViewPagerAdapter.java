/*
 * Backs a ViewPager with one page per string in its list. Each page is an inflated layout whose
 * CustomWebView renders that string as HTML against a shared base URL and reports URL decisions to
 * one UrlListener. instantiateItem creates and adds pages, destroyItem removes them, and
 * showNextPage moves the pager forward.
 */
package de.valvono.ui.webview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import java.util.ArrayList;

/**
 * Adapter for WebView sliding pages
 */

public class WebViewPagerAdapter extends PagerAdapter {

    private final Context context;
    /**
     * Entries are passed to setUpWebViewWithHtmlString, so each one is rendered as HTML markup
     * rather than fetched as an address.
     */
    private final ArrayList<String> urls;
    private final String baseUrl;

    /**
     * Points at the web view of the most recently created page, which may be a neighboring page
     * rather than the one on screen.
     */
    private CustomWebView currentWebView;

    private UrlListener urlListener;



    public WebViewPagerAdapter(Context context, ArrayList<String> urls, String baseUrl, UrlListener urlListener) {
        this.context = context;
        this.urls = urls;
        this.baseUrl = baseUrl;
        this.urlListener = urlListener;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The views match because instantiateItem returns the inflated layout itself as the page
        // key.
        return view.equals(object);
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) layoutInflater.inflate(LayoutIds.fragment_web_view, container, false);
        currentWebView = layout.findViewById(ViewIds.webView);
        // setUp runs before loading so the content loads with the client and settings already in
        // place.
        currentWebView.setUp();
        currentWebView.setUpWebViewWithHtmlString(urls.get(position), baseUrl);
        currentWebView.setCustomWebViewUrlListener(urlListener);
        // The layout was inflated with attachToRoot false, so it is added to the container
        // explicitly here.
        container.addView(layout);
        return layout;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout)object);
    }

    public void showNextPage(ViewPager pager) {
        // Does nothing on the last page; for example, with 3 pages and current index 2, the pager
        // stays put.
        if ((pager.getCurrentItem() + 1) < getCount()) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
    }
}

package de.valvono.provider.tutorial;

import android.content.Context;

import org.slf4j.Logger;

import de.valvono.ui.DocumentsFragment;
import de.valvono.ui.ImageEditFragment;
import de.valvono.ui.LiveScanFragment;
import de.valvono.ui.webview.UrlListener;
import de.valvono.ui.webview.WebViewPagerAdapter;
import de.valvono.utils.DSLogUtils;
import de.valvono.utils.FileUtils;
import de.valvono.utils.ResourceUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Builds the pager adapters of the tutorials. Each tutorial is a folder under the HTML assets,
 * tutorial/&lt;name&gt;/, with its pages numbered 1.html, 2.html and so on; the pages are read up to
 * the first missing number. The fragment showing a tutorial handles its links.
 */
public class DSTutorialProvider {

    private static final Logger LOG = DSLogUtils.getLogger(DSTutorialProvider.class);

    /**
     * Folder under the HTML path that holds one folder per tutorial.
     */
    private static final String TUTORIAL_FOLDER = "tutorial";

    public WebViewPagerAdapter getStartTutorialAdapter(DocumentsFragment fragment) {
        return createAdapter(fragment.getActivity(), "start", fragment);
    }

    public WebViewPagerAdapter getCaptureTutorialAdapter(LiveScanFragment fragment) {
        return createAdapter(fragment.getActivity(), "capture", fragment);
    }

    public WebViewPagerAdapter getScannedImageTutorialAdapter(ImageEditFragment fragment) {
        return createAdapter(fragment.getActivity(), "scannedImage", fragment);
    }

    /**
     * The adapter takes the HTML of each page; the folder is the base URL, so pages can refer to
     * their images by relative paths.
     */
    private WebViewPagerAdapter createAdapter(Context context, String tutorialName, UrlListener urlListener) {
        File folder = new File(ResourceUtils.getHtmlPath(), TUTORIAL_FOLDER + "/" + tutorialName);
        ArrayList<String> pages = new ArrayList<>();
        File page;
        // A missing folder gives no pages; a gap ends the list, so with 1, 2 and 4 present only
        // two pages are read.
        for (int number = 1; (page = new File(folder, number + ".html")).isFile(); number++) {
            try {
                pages.add(FileUtils.readText(page));
            } catch (IOException e) {
                LOG.error("Could not read tutorial page " + page.getAbsolutePath(), e);
                // Stops at an unreadable page, so later pages do not move up a place.
                break;
            }
        }
        // The trailing slash makes relative paths resolve inside the folder, not its parent.
        String baseUrl = "file://" + folder.getAbsolutePath() + "/";
        return new WebViewPagerAdapter(context, pages, baseUrl, urlListener);
    }
}

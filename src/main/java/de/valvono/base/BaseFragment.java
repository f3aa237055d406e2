package de.valvono.base;

import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import org.slf4j.Logger;

import de.valvono.ui.TabTitle;
import de.valvono.utils.DSLogUtils;

/**
 * Common fragment of all screens: a per-class logger, menu item helpers, the answers the host
 * activity asks on a back press, and a title for when it is shown as a pager tab.
 */
public class BaseFragment extends Fragment {

    /**
     * Named after the concrete subclass.
     */
    public Logger LOG = DSLogUtils.getLogger(getClass());

    public void showMenuItem(MenuItem menuItem) {
        // The item is null while the options menu has not been created yet.
        if (menuItem != null) {
            menuItem.setVisible(true);
        }
    }

    /**
     * Same null rule as showMenuItem.
     */
    public void hideMenuItem(MenuItem menuItem) {
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
    }

    /**
     * Title shown when this fragment is a pager tab; empty unless a subclass gives one.
     */
    public TabTitle getTabTitle() {
        // A new title object is made on each call.
        return new TabTitle() {
            @Override
            public CharSequence getTitle() {
                return "";
            }
        };
    }

    /**
     * Whether a back press may do the normal back navigation (pop the back stack or leave the
     * activity). Off unless a screen allows it.
     */
    public boolean isAllowedToGoBack() {
        // If this and the two answers below are all false, the host ignores the back press after
        // onHardwareBackPressed has run.
        return false;
    }

    /**
     * Whether a back press closes the application.
     */
    public boolean shouldCloseApplicationOnBackPressed() {
        return false;
    }

    /**
     * Whether a back press leads to the documents list.
     */
    public boolean shouldShowMyDocumentsOnBackPressed() {
        // Screens that return true here also get the up button.
        return false;
    }

    /**
     * Called on every hardware back press while this fragment is shown, before the host acts on
     * the answers above.
     */
    public void onHardwareBackPressed() {
    }
}

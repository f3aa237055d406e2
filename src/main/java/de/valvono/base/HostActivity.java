package de.valvono.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.resources.ViewIds;
import de.valvono.appstate.AppState;
import de.valvono.appstate.ScanController;
import de.valvono.permission.PermissionHelper;
import de.valvono.utils.ToolbarStyler;

/**
 * Activity that hosts the screens: it swaps BaseFragments in one content frame, shows dialog
 * fragments, keeps the toolbar and up button in step with the shown screen and routes back presses
 * through the screen's answers.
 */
public class HostActivity extends AppCompatActivity {

    /**
     * Container the screens are shown in; a subclass sets its own before super.onCreate.
     */
    protected int contentFrameId = ViewIds.content_frame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set on create and again on resume, so the last created or resumed activity is the host,
        // even while the start activity stays below the main one.
        AppState.getInstance().setHostActivity(this);
    }

    /**
     * Runs when the subclass sets its layout, before any screen is created; a toolbar in that
     * layout is styled and becomes the action bar (unless the theme already gives the window one),
     * and a text view inside it becomes the title view.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        Toolbar toolbar = findToolbar(findViewById(android.R.id.content));
        if (toolbar != null) {
            // AppCompat throws IllegalStateException when a toolbar is set while the window
            // already has an action bar from the theme.
            if (getSupportActionBar() == null) {
                setSupportActionBar(toolbar);
            }
            ToolbarStyler.getInstance().setToolbar(toolbar);
            // Only direct children are checked and the first text view wins; a text view nested
            // deeper never becomes the title view.
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                if (toolbar.getChildAt(i) instanceof TextView) {
                    // The screens set their titles on this view, so the toolbar's own title is off.
                    getSupportActionBar().setDisplayShowTitleEnabled(false);
                    ToolbarStyler.getInstance().setTitleView((TextView) toolbar.getChildAt(i));
                    break;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.getInstance().setHostActivity(this);
    }

    /**
     * Depth first, in child order, so the first toolbar found in the layout is used.
     */
    private Toolbar findToolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Toolbar toolbar = findToolbar(group.getChildAt(i));
                if (toolbar != null) {
                    return toolbar;
                }
            }
        }
        return null;
    }

    /**
     * Replaces the shown screen with the fragment, which also becomes the shown fragment that a
     * recreated activity reopens.
     */
    public void showFragment(BaseFragment fragment, boolean addToBackStack) {
        // Recorded before the commit; commit runs later on the main thread, so the fragment
        // manager shows the fragment only after this method returns.
        AppState.getInstance().setShownFragment(fragment);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(contentFrameId, fragment);
        if (addToBackStack) {
            // Entries are unnamed, so the back stack can only be popped one entry at a time.
            transaction.addToBackStack(null);
        }
        // Must be called before the activity saves its state; commit throws IllegalStateException
        // after that.
        transaction.commit();
    }

    public void showDialogFragment(DialogFragment dialogFragment) {
        // Shown without a tag, so the dialog cannot be found again by tag.
        dialogFragment.show(getSupportFragmentManager(), null);
    }

    /**
     * The screen in the content frame, or its resumed child when it shows tabs (only the visible
     * tab is resumed); null when the frame holds no BaseFragment.
     */
    protected BaseFragment getCurrentFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(contentFrameId);
        if (!(fragment instanceof BaseFragment)) {
            return null;
        }
        // The first resumed BaseFragment child wins; a container with no resumed child answers for
        // itself.
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            if (child instanceof BaseFragment && child.isResumed()) {
                return (BaseFragment) child;
            }
        }
        return (BaseFragment) fragment;
    }

    /**
     * The shown screen is asked first: its own back handling runs, then the application closes,
     * the documents list is shown, or the normal back navigation runs, in this order; a screen
     * that allows none of them ignores the press.
     */
    @Override
    public void onBackPressed() {
        BaseFragment fragment = getCurrentFragment();
        // A frame without a BaseFragment gets the default back handling.
        if (fragment == null) {
            super.onBackPressed();
            return;
        }
        // Runs on every press, even when the answers below lead to ignoring it.
        fragment.onHardwareBackPressed();
        // The first answer that is true wins, so closing the application comes before the
        // documents list.
        if (fragment.shouldCloseApplicationOnBackPressed()) {
            finish();
        } else if (fragment.shouldShowMyDocumentsOnBackPressed()) {
            ScanController.getInstance().showDocumentsListed();
        } else if (fragment.isAllowedToGoBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.getInstance().onPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * A screen became visible: the up button follows whether it lets the user go back, and the
     * options menu is rebuilt. The other screen hooks below do the same; subclasses with more
     * navigation override them.
     */
    public void updateActionBar() {
        ActionBar actionBar = getSupportActionBar();
        BaseFragment fragment = getCurrentFragment();
        if (actionBar != null && fragment != null) {
            // A screen that only closes the application gets no up button.
            actionBar.setDisplayHomeAsUpEnabled(fragment.isAllowedToGoBack() || fragment.shouldShowMyDocumentsOnBackPressed());
        }
        // The menu is rebuilt even when there is no action bar or no screen.
        invalidateOptionsMenu();
    }

    public void onFragmentResumed() {
        updateActionBar();
    }

    public void onResumed() {
        updateActionBar();
    }

    public void onScreenResumed() {
        updateActionBar();
    }

    public void onContractsScreenShown() {
        updateActionBar();
    }

    public void onCropScreenShown() {
        updateActionBar();
    }

    public void refresh() {
        updateActionBar();
    }

    public void refreshToolbar() {
        updateActionBar();
    }

    public void resetToolbar() {
        updateActionBar();
    }

    public void showMainNavigation() {
        updateActionBar();
    }

    public void setMainNavigationEnabled(boolean enabled) {
        updateActionBar();
    }

    public void showSecondaryNavigation() {
        updateActionBar();
    }

    /**
     * Adds the fullscreen window flag; exitFullscreen clears it again.
     */
    public void enterFullscreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void exitFullscreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}

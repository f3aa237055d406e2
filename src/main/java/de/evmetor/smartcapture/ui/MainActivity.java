package de.evmetor.smartcapture.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.ibm.de.ish.app.barmenia.prod.R;

import app.menu.config.MenuItemRegistry;
import app.navigation.AppNavigator;
import app.navigation.FlowNavigator;
import app.sidemenu.SideMenuPresenter;
import de.valvono.appstate.ScanController;
import de.valvono.internal.services.DSManagerIntern;
import de.valvono.menu.DSMenuConfiguration;
import de.valvono.menu.DSMenuItem;
import de.valvono.services.DSUserService;
import de.valvono.services.ServiceCallback;
import de.valvono.ui.DSMainActivity;
import de.valvono.ui.components.DSNavigationView;
import de.valvono.utils.BroadcastUtils;
import de.valvono.utils.ResourceUtils;

/**
 * The app's main activity: the SDK main activity inside a drawer with the side menu, a help image
 * in the toolbar, and navigation that a screen can switch off. It offers the import of files that
 * arrived while the user was not in it.
 */
public class MainActivity extends DSMainActivity {

    private DrawerLayout drawerLayout;

    private ActionBarDrawerToggle drawerToggle;

    private ImageView helpImageView;

    /**
     * True until a screen switches navigation off; updateActionBar reads it.
     */
    private boolean navigationEnabled = true;

    private boolean importPending;

    /**
     * The result of a logout started from the side menu: the login screens that also listen are
     * stopped below this activity. As they do on resume, the handled result is reset.
     */
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the plain error shows the error; the offline error action takes the success
            // path.
            if (ServiceCallback.USER_SERVICE_ON_LOGOUT_WITH_ERROR.toString().equals(intent.getAction())) {
                FlowNavigator.getInstance().showLogoutError();
            } else {
                FlowNavigator.getInstance().onLogoutSuccess();
            }
            DSUserService.resetLogoutState();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These lookups need the content view, so they must stay after super.onCreate.
        drawerLayout = findViewById(R.id.drawer_layout);
        helpImageView = findViewById(R.id.help_image_view);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        setupSideMenu((DSNavigationView) findViewById(R.id.navigation_view));
        // Not every screen calls a host hook when it shows, so the home button follows each
        // resumed screen. The help image belongs to the documents list and goes with it.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                updateActionBar();
            }

            @Override
            public void onFragmentPaused(@NonNull FragmentManager fm, @NonNull Fragment f) {
                // Only a paused ToggleSettingFragment hides the image; showing it again is left to
                // callers of setHelpImageVisible.
                if (f instanceof ToggleSettingFragment) {
                    setHelpImageVisible(false);
                }
            }
        }, true);
        // Read only on a fresh start; a recreated activity does not offer the import again.
        importPending = savedInstanceState == null && !DSManagerIntern.isImportCacheEmpty();
    }

    /**
     * The layout the SDK main activity sets goes into the content area of the drawer layout.
     */
    @Override
    public void setContentView(int layoutResID) {
        // activity_main holds the drawer, and the screen's layout goes into main_content inside
        // it. Only this int overload is routed there.
        super.setContentView(R.layout.activity_main);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.main_content));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter logoutFilter = new IntentFilter();
        logoutFilter.addAction(ServiceCallback.USER_SERVICE_ON_LOGOUT_WITH_SUCCESS.toString());
        logoutFilter.addAction(ServiceCallback.USER_SERVICE_ON_LOGOUT_WITH_ERROR.toString());
        logoutFilter.addAction(ServiceCallback.USER_SERVICE_ON_LOGOUT_WITH_ERROR_OFFLINE.toString());
        // Registered only while resumed, so a logout that finishes while the activity is in the
        // background is not seen here.
        BroadcastUtils.registerLocalReceiver(logoutReceiver, logoutFilter);
        // Asked once the launch mode is the main activity's, so the import dialog is shown here.
        if (importPending) {
            // Cleared before showing, so a later resume does not open the dialog again.
            importPending = false;
            ScanController.getInstance().showFileImportDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BroadcastUtils.unregisterLocalReceiver(logoutReceiver);
    }

    /**
     * Fills the side menu from the presenter's model; a tap selects the item at its position.
     */
    private void setupSideMenu(DSNavigationView navigationView) {
        final SideMenuPresenter presenter = AppNavigator.getInstance().getSideMenuPresenter();
        MenuItemRegistry model = presenter.getModel();
        Menu menu = navigationView.getMenu();
        // Item ids equal positions, which selectItem uses to find the item. Titles come from
        // strings named "title_" plus the ident, e.g. title_inbox for ident inbox.
        for (int position = 0; position < model.getCount(); position++) {
            DSMenuItem item = model.getMenuItem(position);
            MenuItem menuItem = menu.add(Menu.NONE, position, position, ResourceUtils.getStringByName("title_" + item.getIdent()));
            String iconFilename = item.getIconFilename();
            if (iconFilename != null && !iconFilename.isEmpty()) {
                // As for the menu logo, the file name without its extension names the drawable.
                int dot = iconFilename.lastIndexOf('.');
                // menu_inbox.png gives menu_inbox, a name without a dot is used whole, and only
                // the last extension is cut: a.b.png gives a.b.
                String iconName = dot < 0 ? iconFilename : iconFilename.substring(0, dot);
                menuItem.setIcon(ResourceUtils.getDrawable(ResourceUtils.getDrawableId(iconName)));
            }
        }
        ImageView logoView = navigationView.inflateHeaderView(R.layout.side_menu_header).findViewById(R.id.side_menu_logo);
        logoView.setImageDrawable(DSMenuConfiguration.getMenuLogo());

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                presenter.selectItem(item.getItemId());
                // Returning false leaves the tapped item unchecked in the menu.
                return false;
            }
        });
    }

    /**
     * The home button opens the side menu while it shows the menu icon; otherwise the screen
     * handles it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home click only while its drawer indicator is enabled; with the up
        // arrow the click falls through to super.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Besides the up arrow of a screen that goes back, the home button shows the menu icon while
     * the navigation is on.
     */
    @Override
    public void updateActionBar() {
        super.updateActionBar();
        ActionBar actionBar = getSupportActionBar();
        // drawerToggle is still null if this runs before onCreate assigns it, and the activity may
        // have no action bar.
        if (drawerToggle != null && actionBar != null) {
            boolean upShown = (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
            drawerToggle.setDrawerIndicatorEnabled(navigationEnabled && !upShown);
            if (navigationEnabled) {
                // With navigation on, home stays shown to carry either the menu icon or the up
                // arrow. With navigation off it is left as super set it.
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public void setMainNavigationEnabled(boolean enabled) {
        // The flag is set before super, so an updateActionBar triggered from super already sees
        // it.
        setNavigationEnabled(enabled);
        super.setMainNavigationEnabled(enabled);
    }

    /**
     * Switches the side menu on or off; a screen calls updateActionBar afterwards.
     */
    public void setNavigationEnabled(boolean enabled) {
        navigationEnabled = enabled;
        // LOCKED_CLOSED also closes an open drawer and blocks opening it by swipe.
        drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * The help image shows while the documents list shows no tutorial.
     */
    public void setHelpImageVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the image gives up its space in the toolbar.
        helpImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void closeNavigation() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }
}

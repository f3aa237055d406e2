package app.sidemenu;

import de.valvono.menu.DSMenuItem;

/**
 * A listener that listens for SideMenu item selection events.
 */
public interface SideMenuListener {

    /**
     * On Side Menu item selected callback.
     */
    void onItemSelected(DSMenuItem item);

}

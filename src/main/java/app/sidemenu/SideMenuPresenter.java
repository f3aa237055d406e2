package app.sidemenu;

import app.menu.config.MenuItemRegistry;

/**
 * SideMenuPresenter is a simple Presenter for the SideMenu View. It handles the user's selection
 * of side menu items.
 */
public interface SideMenuPresenter {

    /**
     * Displays selected side menu item. If the presented item is of type WEB a new HTML page will be opened.
     * The item is looked up from the model by the position parameter.
     *
     * @param position position of the user selected item
     */
    void selectItem(int position);

    /**
     * Sets a SideMenuListener.
     */
    void setListener(SideMenuListener listener);

    /**
     * Returns the Presenter`s model.
     */
    MenuItemRegistry getModel();

}

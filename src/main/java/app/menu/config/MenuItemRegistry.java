package app.menu.config;

import de.valvono.menu.DSMenuItem;
import de.valvono.menu.DSMenuConfiguration;

/**
 * The side menu's items in display order, as the menu configuration gives them when the registry
 * is created.
 */
public class MenuItemRegistry {

    private final DSMenuItem[] menuItems;

    public MenuItemRegistry() {
        // Read once here; the registry never asks the configuration again.
        menuItems = DSMenuConfiguration.getMenuItems();
    }

    public int getCount() {
        return menuItems.length;
    }

    /**
     * Returns null for a position outside the menu.
     */
    public DSMenuItem getMenuItem(int position) {
        // With 4 items, positions -1 and 4 both give null.
        if (position < 0 || position >= menuItems.length) {
            return null;
        }
        return menuItems[position];
    }
}

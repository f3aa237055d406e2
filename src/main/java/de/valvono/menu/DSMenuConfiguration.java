package de.valvono.menu;

import android.graphics.drawable.Drawable;

import de.valvono.utils.ResourceUtils;

public class DSMenuConfiguration {

    /**
     * @return Returns the Menu items list.
     */
    public static native DSMenuItem[] getMenuItems();

    /**
     * @return The name of the file used for the logo.
     */
    public static native String logoFileName();


    /**
     * Retrieves the drawable for the menu logo from the app resources, falling back to the default "logo" drawable.
     *
     * @return the menu logo drawable
     */
    public static Drawable getMenuLogo() {
        String fileName = logoFileName();
        Drawable logo = ResourceUtils.getDrawable(ResourceUtils.getDrawableId("logo"));
        if (fileName != null && !fileName.isEmpty()) {
            // The extension is cut at the last dot to get the resource name, so "menu_logo.png"
            // looks up "menu_logo"; a name without a dot is used as it is.
            int dot = fileName.lastIndexOf('.');
            int resId = ResourceUtils.getDrawableId(dot < 0 ? fileName : fileName.substring(0, dot));
            // A zero id means no drawable of that name exists, so the default logo is kept.
            if (resId != 0) {
                logo = ResourceUtils.getDrawable(resId);
            }
        }

        return logo;
    }
}

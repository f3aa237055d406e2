/*
 * Navigation view whose background, item text colour and icon tint come from the app configuration
 * when it is constructed. Text and icons both use the side menu text colour, each wrapped in a
 * one-entry colour state list. All three constructors apply this styling after the base
 * constructor.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.google.android.material.navigation.NavigationView;

import de.valvono.DSConfigurationUtils;

public class DSNavigationView extends NavigationView {

    /**
     * Builds a list with a single entry that maps state_enabled to the given colour.
     */
    private ColorStateList createColorStateList(int color) {
        int [][] states = new int[][] {
                new int[]{ android.R.attr.state_enabled},

        };

        int[] colors = new int[] {
                color,
        };

        return new ColorStateList(states, colors);
    }

    private ColorStateList getColorStatesForMenuIcons() {
        return createColorStateList(DSConfigurationUtils.sideMenuTextColor());
    }

    /**
     * Uses the same colour as the icons, so item text and icons always match.
     */
    private ColorStateList getColorStatesForMenuItem() {
        return createColorStateList(DSConfigurationUtils.sideMenuTextColor());
    }

    /**
     * Runs after the base constructor in every constructor, so it overrides the background, text
     * colour and icon tint the base set from attributes.
     */
    private void applyStyle() {
        setBackgroundColor(DSConfigurationUtils.sideMenuListBackgroundColor());
        setItemTextColor(getColorStatesForMenuItem());
        setItemIconTintList(getColorStatesForMenuIcons());
    }

    public DSNavigationView(Context context) {
        super(context);
        applyStyle();
    }

    public DSNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public DSNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle();
    }
}

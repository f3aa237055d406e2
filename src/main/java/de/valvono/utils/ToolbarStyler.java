/*
 * Process-wide singleton that styles one toolbar and its title view from DSConfigurationUtils
 * settings. Styling is applied once, at the moment setToolbar or setTitleView is called. A toolbar
 * or title view set later is styled then, and configuration changes made afterwards are not
 * reapplied to views already set. Menu item icons and titles are styled per call.
 */
package de.valvono.utils;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.Toolbar;

import de.valvono.DSConfigurationUtils;
import de.valvono.ui.objects.Font;

public class ToolbarStyler {

    private static ToolbarStyler instance;

    private Toolbar toolbar;

    private TextView titleView;

    public static ToolbarStyler getInstance() {
        if (instance == null) {
            instance = new ToolbarStyler();
        }
        return instance;
    }

    private void applyNavigationBarStyle() {
        if (toolbar != null) {
            // a configured color wins, otherwise the navbar_background resource is used
            @ColorInt int navbar = DSConfigurationUtils.navigationBarBackgroundColor();
            // A colour value of 0 counts as unconfigured, so fully transparent black cannot be
            // chosen as a colour and falls through to the drawable.
            if(navbar == 0) {
                int id = ResourceUtils.getDrawableId("navbar_background");
                try {
                    Drawable d = ResourceUtils.getDrawable(id);
                    ResourceUtils.setViewBackground(toolbar, d);
                } catch (Resources.NotFoundException e) {
                    // A missing drawable is rethrown unchecked, so setToolbar fails fast when
                    // neither source is configured.
                    throw new RuntimeException("There was neither a color nor an icon named navbar_background configured for the toolbar!", e);
                }
            }else{
                toolbar.setBackgroundColor(navbar);
            }
        }
    }

    private void applyTitleStyle(){
        if(titleView != null){

            // size
            Font titleFont = DSConfigurationUtils.appFontMainWithNormalSize();
            // The size is read as dip, so it follows display density but not the user's font
            // scale.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleFont.getSize());
            // typeface
            Typeface titleTypeface = ResourceUtils.loadTypeface(titleFont.getName());
            titleView.setTypeface(titleTypeface);
            // color
            int titleColor = DSConfigurationUtils.navigationBarTitleTintColor();
            titleView.setTextColor(titleColor);

        }
    }

    public void tintMenuItemIcon(MenuItem menuItem) {
        @ColorInt int color = DSConfigurationUtils.navigationBarIconTintColor();
        ResourceUtils.tintMenuItem(menuItem, color);
    }

    public void setTitleView(TextView textView) {
        this.titleView = textView;
        applyTitleStyle();
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        applyNavigationBarStyle();
    }

    public void setTitleText(String title) {
        // Silently ignored until a title view has been set.
        if(titleView != null){
            titleView.setText(title);
        }
    }

    public void applyMenuTitleColor(MenuItem menuItem){
        CharSequence title = menuItem.getTitle();
        SpannableString coloredTitle = new SpannableString(title);
        @ColorInt int color = DSConfigurationUtils.mainColor();
        // Wrapping the title in a span applies the main colour to this item only, across the whole
        // title.
        coloredTitle.setSpan(new ForegroundColorSpan(color), 0, title.length(), 0);

        menuItem.setTitle(coloredTitle);
    }
}

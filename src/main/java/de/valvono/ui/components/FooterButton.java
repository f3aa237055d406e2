/*
 * Footer button styled from the app configuration. It has a transparent background, a width that
 * wraps its content and a height that fills the parent through RelativeLayout params. The
 * constructors that take resource ids add a tinted icon above the title. With no title, the icon
 * is drawn at the larger no-text size.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;

import app.resources.DimenResources;

import de.valvono.DSConfigurationUtils;
import de.valvono.ui.objects.Font;
import de.valvono.utils.ResourceUtils;

public class FooterButton extends AppCompatButton {

    private void applyStyle() {
        // Set as RelativeLayout params so Footer.addButton can cast them and add its RIGHT_OF
        // rule.
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setTextColor(DSConfigurationUtils.bottomBarTitleTint());
        Font font = DSConfigurationUtils.appFontSecondaryWithSmallSize();
        // Only the font's name is used; the text size is a fixed 11 dp.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        setTypeface(ResourceUtils.loadTypeface(font.getName()));
        setBackgroundColor(Color.TRANSPARENT);
    }

    private void applyIcon(String title, int drawableId) {
        int sizeForDrawable = ResourceUtils.getDimensionPixels(DimenResources.footer_button_drawable);
        // An empty title means icon only, so the icon uses the no-text dimension and no text is
        // set.
        if(title.equals("")) {
            sizeForDrawable = ResourceUtils.getDimensionPixels(DimenResources.footer_button_height_no_text);
        } else {
            setText(title);
        }

        // Square drawable with sizeForDrawable on both sides, tinted with the bottom bar icon
        // colour.
        Drawable drawable = ResourceUtils.createScaledDrawable(drawableId, sizeForDrawable, sizeForDrawable);
        ResourceUtils.tintDrawable(drawable, DSConfigurationUtils.bottomBarIconTint());
        // The top slot places the icon above the title.
        setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    public FooterButton(Context context) {
        super(context);
        applyStyle();
    }

    public FooterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public FooterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle();
    }

    public FooterButton(Context context, int drawableResId) {
        super(context);
        applyStyle();
        // The empty title selects the icon-only layout.
        applyIcon("", drawableResId);
    }

    public FooterButton(Context context, int titleResId, int drawableResId) {
        super(context);
        applyStyle();
        applyIcon(ResourceUtils.getString(titleResId), drawableResId);
    }
}

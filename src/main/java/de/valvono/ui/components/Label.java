/*
 * Single-line text label styled from the app-wide configuration. It gets the configured text color
 * (black in the layout editor preview), anti-aliased, subpixel-positioned and kerned paint, and
 * the secondary font's typeface and normal size. Subclasses can override the protected hooks,
 * which run from every constructor.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import app.resources.ColorResources;

import de.valvono.DSConfigurationUtils;
import de.valvono.ui.objects.Font;
import de.valvono.utils.ResourceUtils;

public class Label extends AppCompatTextView {


    public Label(Context context) {
        super(context);
        initStyle();
    }

    public Label(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle();
    }

    public Label(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle();
    }

    /**
     * Sets only the typeface. The size is applied separately by applySecondarySize, so either step
     * can be overridden alone.
     */
    protected void applySecondaryFont() {
        if (!isInEditMode()) {
            setUpFont(DSConfigurationUtils.appFontSecondaryWithNormalSize());
        }
    }

    protected void applySecondarySize() {
        if (!isInEditMode()) {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, DSConfigurationUtils.appFontSecondaryWithNormalSize().getSize());
        }
    }

    /**
     * Color and paint flags are always applied. The font and size steps each do nothing in the
     * layout editor.
     */
    protected void initStyle() {
        setTextColor(isInEditMode() ? ResourceUtils.getColorValue(ColorResources.black) : DSConfigurationUtils.commonViewTextColor());
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        setSingleLine(true);
        applySecondaryFont();
        applySecondarySize();
    }

    /**
     * Only the Font's name is used here, to load the typeface. Its size is ignored.
     */
    protected void setUpFont(Font font) {
        setTypeface(ResourceUtils.loadTypeface(font.getName()));
    }
}

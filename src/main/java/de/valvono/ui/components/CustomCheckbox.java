/*
 * Checkbox styled from the app configuration at construction. Text and box tint use the main
 * colour, and outside the layout editor a typeface is loaded by the name of the secondary
 * normal-size font. All three constructors run the same styling after the base constructor.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import de.valvono.DSConfigurationUtils;
import de.valvono.utils.ResourceUtils;

public class CustomCheckbox extends AppCompatCheckBox {

    public CustomCheckbox(Context context) {
        super(context);
        applyStyle();
    }

    public CustomCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public CustomCheckbox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStyle();
    }

    private void applyStyle() {
        int mainColor = DSConfigurationUtils.mainColor();
        setTextColor(mainColor);
        // ColorStateList.valueOf yields one colour for every state, so checked and unchecked boxes
        // share the tint.
        CompoundButtonCompat.setButtonTintList(this, ColorStateList.valueOf(mainColor));
        // The editor preview skips font loading and applies only the colours.
        if(!isInEditMode()) {
            setTypeface(ResourceUtils.loadTypeface(DSConfigurationUtils.appFontSecondaryWithNormalSize().getName()));
        }
    }

}

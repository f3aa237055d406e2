/*
 * Button that styles itself on construction from the app configuration: configured text,
 * background and border colors, falling back to the main color or white for any that are zero, a
 * rounded one-pixel border and the secondary font. In the layout editor black replaces the main
 * color, and the configured font and rounded background are skipped.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

import de.valvono.DSConfigurationUtils;
import de.valvono.R;
import de.valvono.ui.objects.Font;
import de.valvono.utils.ResourceUtils;

public class ContentButton extends AppCompatButton {

    public ContentButton(Context context) {
        super(context);
        applyTheme();
    }

    public ContentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTheme();
    }

    public ContentButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTheme();
    }

    private void applyTheme() {
        int mainColor;

        if (isInEditMode()) {
            mainColor = ResourceUtils.getColorValue(R.color.black);
        } else {
            mainColor = DSConfigurationUtils.mainColor();
        }

        setBackgroundColor(ResourceUtils.getColorValue(R.color.white));
        int padding = ResourceUtils.getDimensionPixels(R.dimen.button_padding);
        setPadding(padding, padding, padding, padding);

        final int buttonBackground = DSConfigurationUtils.commonButtonBackground();
        final int buttonBorder = DSConfigurationUtils.commonButtonBorder();
        final int buttonText = DSConfigurationUtils.commonButtonText();

        // A configured value of zero counts as unset, so a fully transparent color, which is also
        // 0, falls back as well.
        setupColorForButton(buttonText != 0 ? buttonText : mainColor,
                buttonBackground != 0 ? buttonBackground : ResourceUtils.getColorValue(R.color.white),
                buttonBorder != 0 ? buttonBorder : mainColor);

        if (!isInEditMode()) {
            Font font = DSConfigurationUtils.appFontSecondaryWithNormalSize();
            // The configured font size is applied as dp.
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, font.getSize());
            setTypeface(ResourceUtils.loadTypeface(font.getName()));
        }
    }

    public void setupColorForButton(int textColor, int backgroundColor, int strokeColor) {
        setTextColor(textColor);
        // Plain color first; outside the layout editor the rounded drawable below replaces it, so
        // the editor shows only this.
        setBackgroundColor(backgroundColor);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(backgroundColor);
        // Corner radius and stroke width are given in pixels, not dp.
        gradientDrawable.setCornerRadius(5F);
        gradientDrawable.setStroke(1, strokeColor);

        if (!isInEditMode()) {
            ResourceUtils.setViewBackground(this, gradientDrawable);
        }
    }

}

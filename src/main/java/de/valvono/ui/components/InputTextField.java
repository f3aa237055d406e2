/*
 * Single-line text input styled from the app-wide configuration: text color, background color,
 * font size and typeface. In the layout editor preview it uses black text and keeps the default
 * font.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

import app.resources.ColorResources;

import de.valvono.DSConfigurationUtils;
import de.valvono.ui.objects.Font;
import de.valvono.utils.ResourceUtils;

public class InputTextField extends AppCompatEditText {

    public InputTextField(Context context) {
        super(context);
        initView();
    }

    public InputTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public InputTextField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Runs from every constructor after the superclass constructor. Subclass overrides are
     * dispatched from these same constructors.
     */
    protected void initView() {
        setTextColor(isInEditMode() ? ResourceUtils.getColorValue(ColorResources.black) : DSConfigurationUtils.commonViewTextColor());
        setBackgroundColor(DSConfigurationUtils.commonViewBackgroundColor());
        setSingleLine(true);
        // The configured font lookup and typeface loading are skipped in the layout editor, so the
        // preview keeps the default text size and typeface.
        if (!isInEditMode()) {
            final Font font = DSConfigurationUtils.appFontMainWithNormalSize();
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, font.getSize());
            setTypeface(ResourceUtils.loadTypeface(font.getName()));
        }
    }
}

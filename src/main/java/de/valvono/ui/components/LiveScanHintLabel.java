/*
 * Multi-line text view that takes the configured secondary font's typeface but keeps its own
 * default text color and size. The font lookup is skipped in the layout editor preview.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import de.valvono.DSConfigurationUtils;
import de.valvono.utils.ResourceUtils;

public class LiveScanHintLabel extends AppCompatTextView {

    public LiveScanHintLabel(Context context) {
        super(context);
        configure();
    }

    public LiveScanHintLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    public LiveScanHintLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configure();
    }

    protected void applyFont() {
        if (!isInEditMode()) {
            setTypeface(ResourceUtils.loadTypeface(DSConfigurationUtils.appFontSecondaryWithNormalSize().getName()));
        }
    }

    /**
     * Runs from every constructor, turning on wrapping before the typeface is applied.
     */
    protected void configure() {
        setSingleLine(false);
        applyFont();
    }
}

/*
 * Label styled for badge text: white and centered, with the configured small secondary font, which
 * is skipped in the layout editor.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import de.valvono.DSConfigurationUtils;

public class BadgeIconLabel extends Label {

    public BadgeIconLabel(Context context) {
        super(context);
    }

    public BadgeIconLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeIconLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initStyle() {
        if (!isInEditMode()) {
            setUpFont(DSConfigurationUtils.appFontSecondaryWithSmallSize());
        }
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }
}

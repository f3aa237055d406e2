/*
 * Switch whose thumb and track colours come from the app configuration. Each constructor calls
 * applyColors once after the base constructor. Every later setChecked re-tints the track, so the
 * track shows the configured tint while on and grey while off. A configured toggle tint of 0 turns
 * all tinting off and leaves the default drawables.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import app.resources.ColorResources;

import de.valvono.DSConfigurationUtils;
import de.valvono.utils.ResourceUtils;

public class ControlSwitch extends SwitchCompat {

    public ControlSwitch(Context context) {
        super(context);
        applyColors();
    }

    public ControlSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyColors();
    }

    public ControlSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyColors();
    }


    /**
     * Multiplies the track with the toggle tint when checked and with grey when not. Skipped when
     * the tint is 0 or there is no track drawable.
     */
    private void tintTrack() {
        Drawable track = getTrackDrawable();
        int controlToggleTintColor = DSConfigurationUtils.controlToggleTintColor();
        if(controlToggleTintColor != 0 && track != null) {
            track.setColorFilter(isChecked() ? controlToggleTintColor : ResourceUtils.getColorValue(ColorResources.grey), PorterDuff.Mode.MULTIPLY);
        }
    }

    protected void applyColors() {
        setHighlightColor(DSConfigurationUtils.mainColor());
        int controlToggleTintColor = DSConfigurationUtils.controlToggleTintColor();
        if(controlToggleTintColor != 0) {
            Drawable thumb = getThumbDrawable();
            thumb.setColorFilter(controlToggleTintColor, PorterDuff.Mode.MULTIPLY);
            tintTrack();
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // The base class updates the state first, so isChecked() already returns the new value
        // when tintTrack picks the colour.
        tintTrack();
    }
}

/*
 * Switch that mirrors a BooleanPreference and tints its thumb and track with configured colors.
 * bind sets the checked state from the preference and writes every later toggle back to it.
 * setChecked retints the track to match each state. onRestoreInstanceState keeps a restored state
 * from writing to the preference.
 */
package de.valvono.ui.components.switches;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import app.resources.ColorResources;

import de.valvono.DSConfigurationUtils;
import de.valvono.ui.settings.BooleanPreference;
import de.valvono.utils.ResourceUtils;

public class BindingSwitch extends SwitchCompat {

    protected BooleanPreference binding;

    public BindingSwitch(Context context) {
        super(context);
        applyThemeColors();
    }

    public BindingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyThemeColors();
    }

    public BindingSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyThemeColors();
    }

    // Removes the check changed listener
    private void removeCheckListener() {
        this.setOnCheckedChangeListener(null);
    }

    public BindingSwitch bind(BooleanPreference value) {
        binding = value;
        applyThemeColors();
        // The checked state is set before the listener is attached, so loading the value does not
        // write it back to the preference.
        setChecked(binding.getValue());
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                binding.setValue(isChecked);
            }
        });
        return this;
    }

    protected void updateTrackTint() {
        Drawable trackDrawable = getTrackDrawable();
        int color = DSConfigurationUtils.controlToggleTintColor();
        if(color != 0 && trackDrawable != null) {
            // A checked switch uses the configured tint and an unchecked one the grey resource;
            // MULTIPLY multiplies the drawable's colors by that tint.
            int tintColor = isChecked() ? color : ResourceUtils.getColorValue(ColorResources.grey);
            trackDrawable.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    protected void applyThemeColors() {
        setHighlightColor(DSConfigurationUtils.mainColor());
        int color = DSConfigurationUtils.controlToggleTintColor();
        // When the configured tint color is zero, thumb and track stay untinted.
        if(color != 0) {
            getThumbDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            updateTrackTint();
        }
    }

    // Detaches the listener while the saved state is restored, then binds again.
    @Override public void onRestoreInstanceState(Parcelable state) {
        removeCheckListener();
        // Restoring may change the checked state while no listener is attached. bind then resets
        // it from the preference, so the stored value wins.
        super.onRestoreInstanceState(state);
        bind(binding);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Keeps the track tint in step with every state change, including those made by bind and
        // by restoring state.
        updateTrackTint();
    }
}

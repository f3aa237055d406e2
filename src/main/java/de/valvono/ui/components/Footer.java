/*
 * Bottom bar that lays out its buttons left to right. Each added button gets an id from its
 * position in the list and a rule placing it right of the previous last button. Adding a button
 * that is already present first removes it, then appends it at the end.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.resources.ColorResources;

import de.valvono.DSConfigurationUtils;
import de.valvono.utils.ResourceUtils;

import java.util.ArrayList;

public class Footer extends RelativeLayout {
    /**
     * Buttons in add order; the last one is the anchor for the next RIGHT_OF rule.
     */
    private ArrayList<FooterButton> buttons = new ArrayList<>();

    public Footer(Context context) {
        super(context);
        applyStyle();
    }

    public Footer(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public Footer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle();
    }

    protected void applyStyle() {
        setBackgroundColor(isInEditMode() ? ResourceUtils.getColorValue(ColorResources.black) : DSConfigurationUtils.bottomBarBackground());
        setGravity(Gravity.CENTER);
    }

    public void addButton(FooterButton button) {
        // Removing first keeps a button from being added twice.
        removeButton(button);
        Button lastButton = null;
        if(buttons.size() > 0) {
            lastButton = buttons.get(buttons.size() -1);
        }
        // Ids count from 1. For example, the third button gets 3 and is placed right of the button
        // with id 2.
        button.setId(buttons.size() + 1);
        // The cast needs RelativeLayout params, which FooterButton's styling sets in every
        // constructor.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)button.getLayoutParams();
        if(lastButton != null) {
            layoutParams.addRule(RelativeLayout.RIGHT_OF, lastButton.getId());
        }

        button.setLayoutParams(layoutParams);

        addView(button);
        buttons.add(button);
    }

    public void removeButton(FooterButton button) {
        // Other buttons keep their ids and rules.
        removeView(button);
        buttons.remove(button);
    }
}

/*
 * Click listener that calls onTriggered only once the clicks counted since the last trigger reach
 * requiredClicks, then counts again from zero. Example: with 3, clicks one and two do nothing and
 * click three triggers.
 */
package de.valvono.ui2;

import android.view.View;

public abstract class MultiClickListener implements View.OnClickListener {

    private int clickCount;
    private int requiredClicks;

    public MultiClickListener(int requiredClicks) {
        clickCount = 0;
        if (requiredClicks <= 0) {
            throw new IllegalArgumentException("The number of clicks to trigger the onclick must be bigger 0");
        }

        this.requiredClicks = requiredClicks;
    }

    public abstract void onTriggered(View view);

    @Override
    public void onClick(View view) {
        clickCount++;

        if (clickCount >= requiredClicks) {
            clickCount = 0;
            onTriggered(view);
        }
    }
}

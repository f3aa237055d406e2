/*
 * Horizontal bar of step views separated by thin divider views. setStepCount appends n steps and
 * n-1 dividers, with every step first drawn as off. setProgress turns all steps off, then colours
 * the first progress steps with the step colour while the rest keep the background colour.
 * Dividers use the divider colour, or the step colour when the divider colour is 0.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.resources.DimenResources;

import de.valvono.DSConfigurationUtils;
import de.valvono.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class DividedProgressbar extends LinearLayout {

    /**
     * Count from the last setStepCount; it bounds the reset loop in setProgress.
     */
    private int stepCount = 0;
    /**
     * Both lists keep insertion order, so index i is the i-th step or divider from the left.
     */
    private List<View> stepViews = new ArrayList<>();
    private List<View> dividerViews = new ArrayList<>();

    public DividedProgressbar(Context context) {
        super(context);
        applyBackground();
    }

    public DividedProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackground();
    }

    public DividedProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyBackground();

    }

    private void addDivider() {
        View divider = new View(getContext());
        LayoutParams dividerLayoutParams = new LayoutParams(ResourceUtils.getDimensionPixels(DimenResources.my_documents_progress_bar_divider_width),
                ResourceUtils.getDimensionPixels(DimenResources.my_documents_progress_bar_divider_height));
        // Weight 0.1 against 15 for each step gives the steps nearly all extra width. For example,
        // three steps and two dividers total 45.2, and each step gets 15/45.2 of it.
        dividerLayoutParams.weight = 0.1f;
        divider.setLayoutParams(dividerLayoutParams);
        setProgressBarBackgroundColorForDividerView(divider);
        addView(divider);
        dividerViews.add(divider);
    }

    private void setStepState(View stepView, boolean enabled) {
        stepView.setBackgroundColor(enabled ? DSConfigurationUtils.progressBarStepColor() : DSConfigurationUtils.progressBarBackgroundColor());
    }

    private void addStep() {
        View stepView = new View(getContext());
        LayoutParams stepLayoutParams = new LayoutParams(ResourceUtils.getDimensionPixels(DimenResources.my_documents_progress_bar_step_width),
                ResourceUtils.getDimensionPixels(DimenResources.my_documents_progress_bar_step_height));
        stepLayoutParams.weight = 15f;
        stepView.setLayoutParams(stepLayoutParams);
        setStepState(stepView, false);
        addView(stepView);
        stepViews.add(stepView);
    }

    private void applyBackground() {
        setBackgroundColor(DSConfigurationUtils.progressBarBackgroundColor());
    }

    /**
     * Views are appended to any already present, and stepCount is replaced rather than added to.
     * For example, 3 gives step, divider, step, divider, step.
     */
    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
        for(int i = 0; i < this.stepCount; i++) {
            addStep();
            // No divider follows the last step.
            if(i != this.stepCount - 1) {
                addDivider();
            }
        }

        invalidate();
    }

    private void setProgressBarBackgroundColorForDividerView(View view) {
        // A configured divider colour of 0 falls back to the step colour.
        view.setBackgroundColor(DSConfigurationUtils.progressBarDividerColor() == 0 ? DSConfigurationUtils.progressBarStepColor() : DSConfigurationUtils.progressBarDividerColor());
    }

    public void setProgress(int progress) {
        // Resetting first means lowering progress turns steps off. For example, going from 3 to 1
        // turns steps 1 and 2 back off.
        for(int i = 0; i < stepCount; i++) {
            if(i < stepViews.size()) {
                setStepState(stepViews.get(i), false);
            }
        }
        // The size checks cap progress at the step count, and 0 or a negative value leaves all
        // steps off.
        for(int i = 0; i < progress; i++) {
            if(i < stepViews.size()) {
                setStepState(stepViews.get(i), true);
            }
            if(i < dividerViews.size()) {
                // Gives the divider the same colour it got when added, so dividers look the same
                // at any progress.
                setProgressBarBackgroundColorForDividerView(dividerViews.get(i));
            }
        }

        invalidate();
    }
}

/*
 * Horizontal progress bar built from two plain views stacked in a frame. A full-width track uses
 * the configured background color, and a fill view on top uses the configured progress color; both
 * have the same height. Progress is shown only by resizing the fill view's width to a share of the
 * track's measured width.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.DimenResources;

import de.valvono.DSConfigurationUtils;
import de.valvono.utils.ResourceUtils;

public class UploadProgressbar extends FrameLayout {

    /**
     * Created with width 0 and widened by setProgressForProgressbar. It is added after the track,
     * so it is drawn over it.
     */
    private View progressFill;
    /**
     * Its measured width is the 100% reference for the fill.
     */
    private View progressTrack;

    public UploadProgressbar(@NonNull Context context) {
        super(context);
        initViews();
    }

    public UploadProgressbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public UploadProgressbar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Both children are created in code here rather than inflated, and initViews runs once per
        // constructor.
        progressTrack = new View(getContext());
        FrameLayout.LayoutParams layoutParamsProgressTrack = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ResourceUtils.getDimensionPixels(DimenResources.my_documents_progress_bar_step_height));
        progressTrack.setLayoutParams(layoutParamsProgressTrack);
        progressTrack.setBackgroundColor(DSConfigurationUtils.progressBarBackgroundColor());
        addView(progressTrack);

        progressFill = new View(getContext());
        // Width 0 makes the bar start empty until a progress value is set.
        FrameLayout.LayoutParams layoutParamsProgressFill = new FrameLayout.LayoutParams(
                0,
                ResourceUtils.getDimensionPixels(DimenResources.my_documents_progress_bar_step_height));
        progressFill.setLayoutParams(layoutParamsProgressFill);
        progressFill.setBackgroundColor(DSConfigurationUtils.progressBarColor());
        addView(progressFill);
    }

    /**
     * Takes a percentage on a 0 to 100 scale. With a measured track width of 600 px, 25 gives a
     * fill width of 150 px. Before the first layout pass the track's measured width is 0, so any
     * percentage then yields a fill width of 0.
     */
    public void setProgressForProgressbar(double percentage) {
        final double progressTrackWidth = progressTrack.getMeasuredWidth();
        final double progressFillWidth = (progressTrackWidth * (percentage / 100.0));
        ViewGroup.LayoutParams layoutParams = progressFill.getLayoutParams();
        // The cast drops the fraction: 33.3% of 100 px becomes 33 px.
        layoutParams.width = (int) progressFillWidth;
        progressFill.setLayoutParams(layoutParams);
    }
}

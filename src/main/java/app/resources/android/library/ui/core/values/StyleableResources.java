/*
 * Copies the CircularProgressView attribute array and its index constants from the generated R
 * class. The array lists the attribute ids to read from a view's XML attributes; each index
 * constant is a position in that array and in the TypedArray that obtainStyledAttributes returns
 * for it.
 */
package app.resources.android.library.ui.core.values;

import com.ibm.de.ish.app.barmenia.prod.R;

/**
 * Styleable attribute arrays and indices, taken from the generated R class.
 */
public final class StyleableResources {

    public static final int[] CircularProgressView = R.styleable.CircularProgressView;
    public static final int CircularProgressView_cpv_animAutostart = R.styleable.CircularProgressView_cpv_animAutostart;
    public static final int CircularProgressView_cpv_animDuration = R.styleable.CircularProgressView_cpv_animDuration;
    public static final int CircularProgressView_cpv_animSteps = R.styleable.CircularProgressView_cpv_animSteps;
    public static final int CircularProgressView_cpv_animSwoopDuration = R.styleable.CircularProgressView_cpv_animSwoopDuration;
    public static final int CircularProgressView_cpv_animSyncDuration = R.styleable.CircularProgressView_cpv_animSyncDuration;
    public static final int CircularProgressView_cpv_color = R.styleable.CircularProgressView_cpv_color;
    public static final int CircularProgressView_cpv_indeterminate = R.styleable.CircularProgressView_cpv_indeterminate;
    public static final int CircularProgressView_cpv_maxProgress = R.styleable.CircularProgressView_cpv_maxProgress;
    public static final int CircularProgressView_cpv_progress = R.styleable.CircularProgressView_cpv_progress;
    /**
     * For example, CircularProgressView_cpv_thickness is the index to pass to a TypedArray getter
     * to read cpv_thickness; it is only valid against an array obtained with CircularProgressView.
     */
    public static final int CircularProgressView_cpv_thickness = R.styleable.CircularProgressView_cpv_thickness;
}

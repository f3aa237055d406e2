/*
 * Circular progress indicator drawn as a stroked arc in one of two modes. In determinate mode the
 * arc length follows progress divided by maxProgress. In indeterminate mode a chained animation
 * makes a short arc grow, shrink and rotate in a loop. Appearance and timing are read once at
 * construction from XML attributes with resource defaults. start() cancels running animators and
 * builds the ones for the current mode; these write the shared angle fields and invalidate, and
 * onDraw reads only those fields. ProgressCallback entries in listeners are told about resets,
 * mode changes and progress.
 */
package de.valvono.ui.components.circularProgressViewDialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import app.resources.ColorResources;
import app.resources.DimenResources;
import app.resources.IntegerIds;
import app.resources.IntegerValues;
import app.resources.android.library.ui.core.values.StyleableResources;

import java.util.ArrayList;
import java.util.List;

public class CircularProgressView extends View {

    /**
     * Created empty in init. Callbacks run on resets, mode changes and progress updates.
     */
    private List<ProgressCallback> listeners;

    private boolean indeterminate;
    private boolean autoStart;
    private int color;
    private Paint paint;
    private int thickness;
    /**
     * Target value in the same units as maxProgress. The drawn arc follows displayedProgress,
     * which animates toward it.
     */
    private float progress;
    private float maxProgress;
    /**
     * Length in milliseconds of one full indeterminate cycle, split evenly over animSteps. Each
     * step gives half its time to growing the arc and half to shrinking it.
     */
    private int animDuration;
    private int animSteps;
    private int swoopDuration;
    private int syncDuration;
    /**
     * Rectangle the arc is inscribed in. It is recomputed from diameter, padding and thickness
     * when the size or thickness changes.
     */
    private RectF arcBounds;

    //Animation values.
    private float startAngle;
    /**
     * Arc length in degrees in indeterminate mode.
     */
    private float sweepAngle;
    /**
     * Extra rotation added to startAngle in indeterminate mode.
     */
    private float startOffset;
    /**
     * Progress value actually drawn in determinate mode, animated toward progress.
     */
    private float displayedProgress;

    private ValueAnimator swoopAnimator;
    private ValueAnimator syncAnimator;
    private AnimatorSet indeterminateAnimator;

    /**
     * Side of the square the arc fits in, 0 until the first measure.
     */
    private int diameter = 0;

    public CircularProgressView(Context context) {
        super(context);
        init(null, 0);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Builds one step of the indeterminate cycle from two halves, each lasting animDuration /
     * animSteps / 2 ms with integer division. First the arc grows from 15 degrees to 15 +
     * addSweep, then its start catches up with its end, while startOffset turns steadily
     * throughout. With animSteps 3: addSweep is 240, target is 255, and step 1 begins at
     * baseOffset -90 + 240 = 150.
     */
    private AnimatorSet createSweepSet(final float step) {
        //Extra degrees of sweep on top of the base arc.
        final float addSweep = (float) (animSteps - 1) * 360f / (float) animSteps;
        final float base = 15f;
        final float target = base + addSweep;
        //The starting offset within the animation.
        final float baseOffset = -90f + (step * (target - base));

        final ValueAnimator anim1 = ValueAnimator.ofFloat(base, target);
        anim1.setDuration(animDuration / animSteps / 2);
        anim1.setInterpolator(new DecelerateInterpolator(1f));
        anim1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator arg0) {
                sweepAngle = (Float) arg0.getAnimatedValue();
                invalidate();
            }
        });

        // Each step rotates startOffset by 720 / animSteps degrees, so a full cycle adds 720. With
        // 3 steps, step 1 runs from 240 to 360 here and from 360 to 480 in anim4.
        final ValueAnimator anim2 = ValueAnimator.ofFloat(720 * step / animSteps, 720 * (step + 0.5f) / animSteps);
        anim2.setDuration(animDuration / animSteps / 2);
        anim2.setInterpolator(new LinearInterpolator());
        anim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator arg0) {
                // No invalidate here; the sweep animator running over the same time triggers the
                // redraw.
                startOffset = (Float) arg0.getAnimatedValue();
            }
        });

        // startAngle advances by target - base. Keeping sweepAngle = target - startAngle +
        // baseOffset holds the arc's end fixed at baseOffset + target, so its length falls from
        // target back to 15.
        final ValueAnimator anim3 = ValueAnimator.ofFloat(baseOffset, baseOffset + target - base);
        anim3.setDuration(animDuration / animSteps / 2);
        anim3.setInterpolator(new DecelerateInterpolator(1f));
        anim3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator arg0) {
                startAngle = (Float) arg0.getAnimatedValue();
                sweepAngle = target - startAngle + baseOffset;
                invalidate();
            }
        });

        final ValueAnimator anim4 = ValueAnimator.ofFloat(720 * (step + 0.5f) / animSteps, 720 * (step + 1) / animSteps);
        anim4.setDuration(animDuration / animSteps / 2);
        anim4.setInterpolator(new LinearInterpolator());
        anim4.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator arg0) {
                startOffset = (Float) arg0.getAnimatedValue();
            }
        });

        final AnimatorSet set = new AnimatorSet();

        set.play(anim1).with(anim2);
        // anim3 and anim4 begin when anim2 ends. Since anim1 and anim2 share a duration, the set
        // plays the growing half and then the shrinking half.
        set.play(anim3).with(anim4).after(anim2);

        return set;
    }

    private void readAttributes(AttributeSet attrs, int def) {
        // Every value below falls back to a resource default when its attribute is absent.
        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableResources.CircularProgressView, def, 0);
        Resources res = getResources();

        progress = a.getFloat(StyleableResources.CircularProgressView_cpv_progress,
            res.getInteger(IntegerValues.cpv_default_progress));
        maxProgress = a.getFloat(StyleableResources.CircularProgressView_cpv_maxProgress,
            res.getInteger(IntegerValues.cpv_default_max_progress));
        thickness = a.getDimensionPixelSize(StyleableResources.CircularProgressView_cpv_thickness,
            res.getDimensionPixelSize(DimenResources.cpv_default_thickness));
        indeterminate = a.getBoolean(StyleableResources.CircularProgressView_cpv_indeterminate,
            res.getBoolean(IntegerIds.cpv_default_is_indeterminate));
        autoStart = a.getBoolean(StyleableResources.CircularProgressView_cpv_animAutostart,
            res.getBoolean(IntegerIds.cpv_default_anim_autostart));

        // Looks up an attribute named colorAccent in the app's own package; the result is 0 when
        // none is defined there.
        int accentAttr = getContext().getResources().getIdentifier("colorAccent", "attr", getContext().getPackageName());
        // An explicit cpv_color always wins. Otherwise the theme's accent color is used: the
        // platform attribute when the package defines none, else the package's own attribute.
        if (a.hasValue(StyleableResources.CircularProgressView_cpv_color)) {
            color = a.getColor(StyleableResources.CircularProgressView_cpv_color,
                res.getColor(ColorResources.cpv_default_color));
        } else if (accentAttr == 0) {
            // Obtain theme for attribute
            TypedArray d = getContext().obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
            color = d.getColor(0, res.getColor(ColorResources.cpv_default_color));
            d.recycle();
        } else {
            TypedValue value = new TypedValue();
            getContext().getTheme().resolveAttribute(accentAttr, value, true);
            color = value.data;
        }

        animDuration = a.getInteger(StyleableResources.CircularProgressView_cpv_animDuration,
            res.getInteger(IntegerValues.cpv_default_anim_duration));
        swoopDuration = a.getInteger(StyleableResources.CircularProgressView_cpv_animSwoopDuration,
            res.getInteger(IntegerValues.cpv_default_anim_swoop_duration));
        syncDuration = a.getInteger(StyleableResources.CircularProgressView_cpv_animSyncDuration,
            res.getInteger(IntegerValues.cpv_default_anim_sync_duration));
        animSteps = a.getInteger(StyleableResources.CircularProgressView_cpv_animSteps,
            res.getInteger(IntegerValues.cpv_default_anim_steps));
        // The TypedArray is recycled here, so every attribute must be read before this line.
        a.recycle();
    }

    /**
     * Insets the diameter-sized square by the left and top padding and by the stroke thickness.
     * With diameter 100, padding 0 and thickness 4, the rectangle runs from 4,4 to 96,96.
     */
    private void updateArcBounds() {
        final int xOffset = getPaddingLeft();
        final int yOffset = getPaddingTop();
        arcBounds.set(xOffset + thickness,
            yOffset + thickness,
            diameter - xOffset - thickness,
            diameter - yOffset - thickness);
    }

    private void updatePaint() {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(thickness);
        // Butt caps end the stroke exactly at the arc's angles, so the drawn length matches the
        // computed sweep.
        paint.setStrokeCap(Paint.Cap.BUTT);
    }

    /**
     * The paint is built after the attributes are read, because it depends on color and thickness.
     * arcBounds stays empty until onSizeChanged fills it.
     */
    protected void init(AttributeSet attrs, int defStyle) {
        listeners = new ArrayList<>();

        readAttributes(attrs, defStyle);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        updatePaint();

        arcBounds = new RectF();
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }

    public void start() {
        // Every running animator is cancelled first, so two animations never write the shared
        // angle fields at once.
        if (swoopAnimator != null && swoopAnimator.isRunning()) {
            swoopAnimator.cancel();
        }
        if (syncAnimator != null && syncAnimator.isRunning()) {
            syncAnimator.cancel();
        }
        if (indeterminateAnimator != null && indeterminateAnimator.isRunning()) {
            indeterminateAnimator.cancel();
        }

        // -90 degrees is the top of the circle in Canvas.drawArc.
        startAngle = -90f;
        if (!indeterminate) {
            // The arc's start swoops a full turn from the top, -90 to 270. Meanwhile
            // displayedProgress climbs from 0 to progress, so the progress arc sweeps in as the
            // start turns.
            swoopAnimator = ValueAnimator.ofFloat(-90f, 270f);
            swoopAnimator.setDuration(swoopDuration);
            swoopAnimator.setInterpolator(new DecelerateInterpolator(2f));
            swoopAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator arg0) {
                    startAngle = (Float) arg0.getAnimatedValue();
                    invalidate();
                }
            });
            swoopAnimator.start();

            displayedProgress = 0f;
            syncAnimator = ValueAnimator.ofFloat(0, progress);
            syncAnimator.setDuration(syncDuration);
            syncAnimator.setInterpolator(new LinearInterpolator());
            syncAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator arg0) {
                    displayedProgress = (Float) arg0.getAnimatedValue();
                    invalidate();
                }
            });
            syncAnimator.start();
        } else {
            // Chains animSteps sweep sets, each starting after the previous one ends. When the
            // whole chain ends without being cancelled, start() runs again, so the animation
            // loops.
            sweepAngle = 15f;
            indeterminateAnimator = new AnimatorSet();
            AnimatorSet prevSet = null, nextSet;
            for (int k = 0; k < animSteps; k++) {
                nextSet = createSweepSet(k);
                AnimatorSet.Builder builder = indeterminateAnimator.play(nextSet);
                if (prevSet != null) {
                    builder.after(prevSet);
                }
                prevSet = nextSet;
            }
            indeterminateAnimator.addListener(new AnimatorListenerAdapter() {
                // Needed because cancel() also delivers onAnimationEnd. Without this flag a
                // cancelled cycle would start itself again.
                boolean cancelled = false;

                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                public void onAnimationEnd(Animator animation) {
                    if (!cancelled) {
                        start();
                    }
                }
            });
            indeterminateAnimator.start();

            // Listeners are reset on each indeterminate cycle, including every automatic repeat.
            for (ProgressCallback pc : listeners) {
                pc.reset();
            }
        }
    }

    public void restart() {
        start();
    }

    public int getColor() {
        return color;
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    public float getProgress() {
        return progress;
    }

    public int getThickness() {
        return thickness;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Without autoStart, nothing animates until start() or restart() is called.
        if (autoStart) {
            restart();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Dropping the animators stops frame callbacks into a detached view. The indeterminate
        // loop's cancelled flag keeps it from restarting.
        if (swoopAnimator != null) {
            swoopAnimator.cancel();
            swoopAnimator = null;
        }
        if (syncAnimator != null) {
            syncAnimator.cancel();
            syncAnimator = null;
        }
        if (indeterminateAnimator != null) {
            indeterminateAnimator.cancel();
            indeterminateAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float angle;
        // No animation runs in the layout editor preview, so the static progress is drawn instead.
        // For example, progress 25 of maxProgress 100 draws a 90-degree arc.
        if (isInEditMode()) {
            angle = ((progress / maxProgress) * 360f);
        } else {
            angle = ((displayedProgress / maxProgress) * 360f);
        }
        if (!indeterminate)
            canvas.drawArc(arcBounds, startAngle, angle, false, paint);
        else {
            // Indeterminate mode ignores progress and draws sweepAngle degrees from startAngle
            // turned by startOffset.
            canvas.drawArc(arcBounds, startAngle + startOffset, sweepAngle, false, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int paddX = getPaddingLeft() + getPaddingRight();
        int paddY = getPaddingTop() + getPaddingBottom();

        int w = getMeasuredWidth() - paddX;
        int h = getMeasuredHeight() - paddY;

        // Shrinks the view to a square content area plus padding. For 300x200 with 10 px padding
        // all round, the content is 280x180, diameter is 180, and the measured size is 200x200.
        diameter = w < h ? w : h;
        setMeasuredDimension(diameter + paddX, diameter + paddY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        // Here w and h include padding, so diameter becomes the padded side, 200 in the measure
        // example. updateArcBounds then insets that side by padding and thickness.
        diameter = w < h ? w : h;

        updateArcBounds();
    }

    public void setColor(int colour) {
        this.color = colour;
        // onDraw reuses the shared paint, so it must be updated before the redraw.
        updatePaint();
        invalidate();
    }

    public void setIndeterminate(boolean indeterminate) {
        // Only a real change of mode restarts the animation and notifies listeners; passing the
        // current value changes nothing.
        final boolean same = (this.indeterminate == indeterminate);
        this.indeterminate = indeterminate;
        if (!same) {
            start();
        }
        if (!same) {
            for (ProgressCallback pc : listeners) {
                pc.setIndeterminate(indeterminate);
            }
        }
    }

    public void setMaxProgress(float maxProgress) {
        // Only a redraw is needed, because onDraw divides by maxProgress on every frame.
        this.maxProgress = maxProgress;
        invalidate();
    }

    /**
     * In determinate mode, displayedProgress animates from its current on-screen value to the new
     * progress over syncDuration. Any earlier sync is cancelled first, so only one animator writes
     * the value.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        if (!indeterminate) {
            if (syncAnimator != null && syncAnimator.isRunning()) {
                syncAnimator.cancel();
            }
            syncAnimator = ValueAnimator.ofFloat(displayedProgress, progress);
            syncAnimator.setDuration(syncDuration);
            syncAnimator.setInterpolator(new LinearInterpolator());
            syncAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator arg0) {
                    displayedProgress = (Float) arg0.getAnimatedValue();
                    invalidate();
                }
            });
            // When the sync ends, listeners get the new progress through setMaxProgress.
            // Cancellation also delivers onAnimationEnd, so this runs when a newer call interrupts
            // the sync too.
            syncAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    for (ProgressCallback pc : listeners) {
                        pc.setMaxProgress(progress);
                    }
                }
            });
            syncAnimator.start();

        }
        invalidate();
        // Listeners get setProgress at once, in either mode, before the animation reaches the
        // value.
        for (ProgressCallback pc : listeners) {
            pc.setProgress(progress);
        }
    }

    /**
     * Arc bounds depend on thickness, so they are recomputed together with the stroke width.
     */
    public void setThickness(int thickness) {
        this.thickness = thickness;
        updatePaint();
        updateArcBounds();
        invalidate();
    }

}

/*
 * Shows a hint made of a title and an image, and fades it in, fades it out, or swaps it with a
 * cross fade. setHintViewModel chooses the path. A view that is INVISIBLE fades in as a whole,
 * while a visible one fades its title and image out, swaps the content and fades them back in. The
 * animating flag is set when a change starts and cleared when its final fade ends, so callers can
 * poll isAnimating or wait getAnimationDuration for each fade.
 */
package de.valvono.ui.components.hint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import java.util.Objects;

public final class HintView extends LinearLayout {

    private TextView titleView;
    private ImageView imageView;
    /**
     * True from the start of a show, swap or hide until the final fade of that change ends.
     */
    private boolean animating;
    /**
     * Length in ms of one fade. A cross fade runs two fades in a row, so it takes 750 ms in total.
     */
    private long animationDuration = 375;

    public HintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public HintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public HintView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * The linear interpolator makes opacity change evenly over animationDuration.
     */
    private AlphaAnimation createFadeAnimation(float startAlpha, float endAlpha) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(startAlpha, endAlpha);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setDuration(animationDuration);
        return alphaAnimation;
    }

    private void initViews(Context context) {
        // Inflated with this view as root, so the layout's views become children of the hint.
        View view = LayoutInflater.from(context).inflate(LayoutIds.ds_fragment_live_scan_hint_container, this);
        imageView = view.findViewById(ViewIds.hint_image_view);
        titleView = view.findViewById(ViewIds.hint_text);
    }

    private void showHint(final HintViewModel viewModel) {
        // Visibility becomes VISIBLE before the fade starts, so the fade-in is seen from alpha 0.
        setVisibility(VISIBLE);
        titleView.setText(viewModel.getTitle());
        imageView.setImageDrawable(viewModel.getImage());

        final AlphaAnimation fadeInAnimation = createFadeAnimation(0f, 1f);
        fadeInAnimation.setAnimationListener(new HintAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }
        });
        // Animates the whole view, unlike crossfadeHint, which animates only the two children.
        startAnimation(fadeInAnimation);
    }

    // If a hint is already shown, do an animated cross fade of the hint.
    // The old one fades out first, then the new one fades in.
    private void crossfadeHint(final HintViewModel viewModel) {
        final AlphaAnimation fadeOutAnimation = createFadeAnimation(1f, 0f);
        final AlphaAnimation fadeInAnimation = createFadeAnimation(0f, 1f);

        fadeOutAnimation.setAnimationListener(new HintAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The content changes only after the fade-out ends, while nothing is visible, so
                // the swap itself is not seen.
                titleView.setText(viewModel.getTitle());
                imageView.setImageDrawable(viewModel.getImage());
                titleView.startAnimation(fadeInAnimation);
                imageView.startAnimation(fadeInAnimation);
            }
        });

        fadeInAnimation.setAnimationListener(new HintAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }
        });

        // Both children share one fade-out animation; its end listener swaps the content and
        // starts the fade-in.
        titleView.startAnimation(fadeOutAnimation);
        imageView.startAnimation(fadeOutAnimation);
    }

    public final void hideHint() {
        // A hint that is not VISIBLE is left alone, and the animating flag stays unchanged.
        if (getVisibility() == VISIBLE) {
            animating = true;
            AlphaAnimation fadeOutAnimation = createFadeAnimation(1f, 0f);
            fadeOutAnimation.setAnimationListener(new HintAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;

                    // INVISIBLE keeps the layout space, and it is the state that setHintViewModel
                    // checks before showing a hint afresh.
                    setVisibility(INVISIBLE);
                }
            });
            startAnimation(fadeOutAnimation);
        }
    }

    public final boolean isAnimating() {
        return animating;
    }

    public final long getAnimationDuration() {
        return animationDuration;
    }

    /**
     * Only the title is compared. For example, while title A is shown, a model with title A and a
     * different image changes nothing.
     */
    public final void setHintViewModel(final HintViewModel viewModel) {
// Only animate the change if the current and new message differ, or the hint was hidden.
        if (getVisibility() == INVISIBLE || !Objects.equals(titleView.getText(), viewModel.getTitle())) {
            animating = true;

            if (getVisibility() == INVISIBLE) {
                showHint(viewModel);
            } else {
                crossfadeHint(viewModel);
            }
        }
    }
}

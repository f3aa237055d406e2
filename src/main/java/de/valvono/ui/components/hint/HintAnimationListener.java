/*
 * Empty defaults leave only onAnimationEnd for each hint listener to implement.
 */
package de.valvono.ui.components.hint;

import android.view.animation.Animation;

interface HintAnimationListener extends Animation.AnimationListener {

    @Override
    default void onAnimationStart(Animation animation) {
    }

    @Override
    default void onAnimationRepeat(Animation animation) {
    }
}

package de.valvono.ui.components.hint;

import android.view.animation.Animation;

/**
 * Animation listener where start and repeat default to no-ops, so implementers only need
 * onAnimationEnd.
 */
interface HintAnimationListener extends Animation.AnimationListener {

    /**
     * Static bodies for the default methods; implementers delegate start and repeat here.
     */
    final class DefaultImpls {
        public static void onAnimationStart(HintAnimationListener $this, Animation animation) {
        }

        public static void onAnimationRepeat(HintAnimationListener $this, Animation animation) {
        }
    }
}

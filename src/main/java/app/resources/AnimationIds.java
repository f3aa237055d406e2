package app.resources;

import com.ibm.de.ish.app.barmenia.prod.R;

/**
 * Animation resource ids, taken from the generated R class.
 */
public final class AnimationIds {

    /**
     * Resource ids can change between builds, so never persist these values.
     */
    public static final int animation_capture_pulse = R.anim.animation_capture_pulse;
    public static final int floating_button_grow = R.anim.floating_button_grow;
}

package de.valvono.ui.components.hint;

import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Immutable pair of hint title and image; either may be null.
 */
public final class HintViewModel {
    private final String title;
    private final Drawable image;

    public HintViewModel(String title, Drawable image) {
        this.title = title;
        this.image = image;
    }

    public final Drawable getImage() {
        return this.image;
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * Equal when both title and image match, with nulls equal to each other; the image is compared
     * with its own equals.
     */
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof HintViewModel) {
                HintViewModel hintViewModel = (HintViewModel) obj;
                if (Intrinsics.areEqual((Object) this.title, (Object) hintViewModel.title) && Intrinsics.areEqual(this.image, hintViewModel.image)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        String str = this.title;
        // Null fields count as 0, e.g. a null title and a null image give 0 * 31 + 0 = 0, matching
        // equals.
        int i = (str != null ? str.hashCode() : 0) * 31;
        Drawable drawable = this.image;
        return i + (drawable != null ? drawable.hashCode() : 0);
    }

    public String toString() {
        return "HintViewModel(title=" + this.title + ", image=" + this.image + ")";
    }
}

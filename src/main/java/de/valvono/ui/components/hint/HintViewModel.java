/*
 * Holds a title and image pair for a hint that never changes after construction, with equality
 * based on both fields.
 */
package de.valvono.ui.components.hint;

import android.graphics.drawable.Drawable;

import java.util.Objects;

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
     * Two models are equal when both title and image match by Objects.equals, which also treats
     * two nulls as equal.
     */
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof HintViewModel) {
                HintViewModel hintViewModel = (HintViewModel) obj;
                if (Objects.equals(this.title, hintViewModel.title) && Objects.equals(this.image, hintViewModel.image)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        // The title hash times 31, plus the image hash, with 0 for each null. Equal models give
        // equal hashes; for example, title and image both null gives 0.
        int result = (title != null ? title.hashCode() : 0) * 31;
        return result + (image != null ? image.hashCode() : 0);
    }

    public String toString() {
        return "HintViewModel(title=" + this.title + ", image=" + this.image + ")";
    }
}

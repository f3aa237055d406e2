/*
 * Builds a tab title made of upper-cased text followed by an icon, loaded from the app context and
 * placed in the text as an image span.
 */
package de.valvono.ui;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import androidx.core.content.ContextCompat;

import de.valvono.AppContextUtils;

import java.util.Locale;

public class IconTabTitle implements TabTitle {

    private String title;
    private int iconRes;

    public IconTabTitle(final String title, final int iconRes) {
        // Upper-cased once, with the default locale.
        this.title = title.toUpperCase(Locale.getDefault());
        this.iconRes = iconRes;
    }

    @Override
    public CharSequence getTitle() {
        final Drawable drawable = ContextCompat.getDrawable(AppContextUtils.getAppContext(), iconRes);
        // The drawable is given its own intrinsic size, which ImageSpan needs in order to draw it.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Five spaces follow the title. Example: "INFO" gives length 9, and the span covers index
        // 7 only, which leaves three spaces before the icon and one after it.
        SpannableString sb = new SpannableString(title + "     ");
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        int length = sb.length();
        sb.setSpan(span, length - 2, length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }
}

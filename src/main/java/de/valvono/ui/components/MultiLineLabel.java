/*
 * Label variant that wraps its text over several lines and can display simple HTML markup as
 * styled text.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

public class MultiLineLabel extends Label {


    public MultiLineLabel(Context context) {
        super(context);
        initStyle();
    }

    public MultiLineLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle();
    }

    public MultiLineLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle();
    }

    /**
     * Label's constructor already dispatches to this override, and each constructor here runs it
     * again. Each run reapplies Label's styling and then turns wrapping back on.
     */
    @Override
    protected void initStyle() {
        super.initStyle();
        setSingleLine(false);
    }

    public void setHTMLText(@Nullable String htmlText) {
        // A null argument is treated as an empty string, so the label is cleared instead of
        // failing.
        Spanned text = Html.fromHtml(htmlText == null ? "" : htmlText);
        setText(text);
    }
}

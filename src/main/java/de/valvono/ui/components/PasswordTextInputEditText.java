/*
 * Password variant of DSTextInputEditText: after the parent's styling, input is marked as password
 * text and displayed masked.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

public class PasswordTextInputEditText extends DSTextInputEditText {

    public PasswordTextInputEditText(Context context) {
        super(context);
        applyStyle();
    }

    public PasswordTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public PasswordTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle();
    }

    /**
     * The parent's applyStyle runs first, so the password input type and masking are the last
     * values this method sets and take effect over anything set before.
     */
    @Override
    protected void applyStyle() {
        super.applyStyle();
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setTransformationMethod(new PasswordTransformationMethod());
    }
}

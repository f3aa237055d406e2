/*
 * Single-line input field with the configured styling whose contents are masked as a password.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

public class PasswordTextField extends InputTextField {


    public PasswordTextField(Context context) {
        super(context);
        initView();
    }

    public PasswordTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PasswordTextField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Base styling comes first. Then the password input type tells the keyboard the text is a
     * password, and the transformation method hides each typed character on screen.
     */
    @Override
    protected void initView() {
        super.initView();
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setTransformationMethod(new PasswordTransformationMethod());
    }
}

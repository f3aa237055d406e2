/*
 * Text input styled from the app configuration, with helpers to observe or rewrite text as the
 * user types. bindTextConsumer reports the full text after each change. bindTextTransformer builds
 * on it: it replaces the text with a transformed version and moves the cursor to the end. A shared
 * flag marks edits made by the transformer, so those edits are not passed to the consumers and do
 * not set off another transform.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.google.android.material.textfield.TextInputEditText;

import app.resources.ColorResources;

import de.valvono.DSConfigurationUtils;
import de.valvono.ui.objects.Font;
import de.valvono.utils.ResourceUtils;

public class DSTextInputEditText extends TextInputEditText {

    /**
     * True only while a transformer's own setText runs. Every watcher added by bindTextConsumer
     * skips notifying during that time.
     */
    private boolean isSettingText = false;

    public DSTextInputEditText(Context context) {
        super(context);
        applyStyle();
    }

    public DSTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public DSTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle();
    }

    protected void applyStyle() {
        // The layout editor preview uses black text and skips the configured font.
        setTextColor(isInEditMode() ? ResourceUtils.getColorValue(ColorResources.black) : DSConfigurationUtils.commonViewTextColor());
        if(!isInEditMode()) {
            Font font = DSConfigurationUtils.appFontMainWithBigSize();
            // The font size is taken as dp.
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, font.getSize());
            setTypeface(ResourceUtils.loadTypeface(font.getName()));
        }
    }

    public interface TextConsumer {
        public void accept(String text);
    }

    public interface TextTransformer {
        public String transform(String input);
    }

    /**
     * Each call adds another watcher, and earlier bindings stay active.
     */
    public void bindTextConsumer(final TextConsumer textConsumer) {
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits made by a transformer are skipped here, including for other consumers
                // bound to this view.
                if(!isSettingText) {
                    textConsumer.accept(s.toString());
                }
            }
        });
    }

    /**
     * For example, an upper-casing transformer turns typed "ab" into "AB". The replacing setText
     * runs with the flag set, so it causes no second transform, and then the cursor moves to the
     * end.
     */
    public void bindTextTransformer(final TextTransformer transformer) {
       bindTextConsumer(new TextConsumer() {
           @Override
           public void accept(String text) {
               try {
                   isSettingText = true;
                   setText(transformer.transform(text));
               } finally {
                   isSettingText = false;
               }
               // Puts the cursor after the last character, since the whole text was just replaced.
               setSelection(getText().length());
           }
       });
    }

    public String getString() {
        return getText().toString();
    }

}

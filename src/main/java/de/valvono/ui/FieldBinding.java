/*
 * Pairs one DSField with the text input and layout that show it, so FieldsBinder can style, fill,
 * check and lock each field with its own views.
 */
package de.valvono.ui;

import com.google.android.material.textfield.TextInputLayout;

import de.valvono.domain.DSField;
import de.valvono.ui.components.DSTextInputEditText;

public class FieldBinding {

    private DSField field;
    private DSTextInputEditText input;
    private TextInputLayout inputLayout;

    FieldBinding(final DSField field, final DSTextInputEditText input, final TextInputLayout inputLayout) {
        this.field = field;
        this.input = input;
        this.inputLayout = inputLayout;
    }

    DSField getField() {
        return field;
    }

    DSTextInputEditText getInput() {
        return input;
    }

    TextInputLayout getInputLayout() {
        return inputLayout;
    }
}

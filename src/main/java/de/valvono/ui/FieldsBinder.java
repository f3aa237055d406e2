/*
 * Builds input rows from a document's field configuration. render() inflates one group view per
 * field group and one row per field into it, and records a FieldBinding for each. It then styles
 * each input and feeds its typed text back to the field. The list of bindings drives every later
 * call, so lockFields, validate, enableFields and disableFields only act on fields already
 * rendered. Each render call appends new groups and bindings, so it is meant to run once per
 * container.
 */
package de.valvono.ui;

import android.graphics.Color;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;

import de.valvono.DSConfigurationUtils;
import de.valvono.domain.DSDocument;
import de.valvono.domain.DSField;
import de.valvono.domain.DSFieldConfiguration;
import de.valvono.domain.DSFieldGroup;
import de.valvono.sdk.R;
import de.valvono.ui.components.DSTextInputEditText;
import de.valvono.utils.ResourceUtils;

import java.util.LinkedList;
import java.util.List;

class FieldsBinder {

    private LayoutInflater inflater;
    private LinearLayout container;
    private List<FieldBinding> fieldHolders = new LinkedList<>();
    private DSFieldConfiguration configuration;

    FieldsBinder(final DSDocument document) {
        this.configuration = document.getFieldConfiguration();
        this.fieldHolders.clear();
    }

    private void addGroup(final LayoutInflater inflater, final DSFieldGroup group) {
        // The group view is inflated with no parent and added to the container only after all its
        // field rows are in place.
        final View groupView = inflater.inflate(R.layout.ds_field_group, null);
        final LinearLayout groupFieldsContainer = groupView.findViewById(R.id.fieldgroup_field_holder);
        final DSField[] fields = group.getFields();
        for (final DSField field : fields) {
            addField(field, groupFieldsContainer, inflater);
        }
        container.addView(groupView);
    }

    private void addField(final DSField field, final LinearLayout groupHolder, final LayoutInflater inflater) {
        // The field row is inflated against groupHolder for its layout params but attached by
        // hand, after its binding is recorded.
        final View fieldView = inflater.inflate(R.layout.ds_field, groupHolder, false);
        final DSTextInputEditText input = fieldView.findViewById(R.id.field_input_text);
        final TextInputLayout inputLayout = fieldView.findViewById(R.id.field_input_layout);
        fieldHolders.add(new FieldBinding(field, input, inputLayout));
        groupHolder.addView(fieldView);
    }

    private boolean isValidText(final String text) {
        // A valid text has at most 100 characters after trimming and at least 3 characters that
        // are not whitespace. Example: " a b " trims to "a b", which is 3 long, but without
        // whitespace it is "ab", only 2, so it is invalid.
        return text.trim().length() <= 100 && text.replaceAll("\\s+", "").length() >= 3;
    }

    private void bindFields() {
        for (final FieldBinding fieldHolder : fieldHolders) {
            final TextInputLayout inputLayout = fieldHolder.getInputLayout();
            final DSTextInputEditText input = fieldHolder.getInput();
            final DSField field = fieldHolder.getField();
            inputLayout.setHint(field.getTitle());
            inputLayout.setHintAnimationEnabled(true);
            input.setTextColor(DSConfigurationUtils.commonViewTextColor());
            input.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionPixels(R.dimen.document_info_font_size));
            // The 100-character filter and counter match the upper limit in isValidText.
            final InputFilter[] filters = {new InputFilter.LengthFilter(100)};
            input.setFilters(filters);
            inputLayout.setCounterMaxLength(100);
            // The consumer is bound before setText, and it writes each entered text back into the
            // field's value.
            input.bindTextConsumer(new DSTextInputEditText.TextConsumer() {
                @Override
                public void accept(String text) {
                    field.setValue(text);
                }
            });
            input.setText(field.getValue());
        }
    }

    /**
     * Unlike disableFields, this also hides the character counter and keeps the current text
     * color.
     */
    public void lockFields() {
        for (final FieldBinding field : fieldHolders) {
            final TextInputLayout inputLayout = field.getInputLayout();
            final EditText input = field.getInput();
            inputLayout.setCounterEnabled(false);
            input.setEnabled(false);
        }
    }

    public void render(final LayoutInflater inflater, final LinearLayout container) {
        this.inflater = inflater;
        this.container = container;
        final DSFieldGroup[] fieldGroups = configuration.getFieldGroups();
        for (final DSFieldGroup group : fieldGroups) {
            addGroup(this.inflater, group);
        }
        bindFields();
    }

    /**
     * Checks every field instead of stopping at the first failure, so each invalid input shows its
     * own error text.
     */
    public boolean validate() {
        boolean isValid = true;
        for (final FieldBinding fieldBinding : fieldHolders) {
            final DSTextInputEditText input = fieldBinding.getInput();
            if (!isValidText(input.getString())) {
                isValid = false;
                input.setError(fieldBinding.getField().getErrorText());
            }
        }
        return isValid;
    }

    public void enableFields() {
        for (final FieldBinding fieldBinding : fieldHolders) {
            final EditText input = fieldBinding.getInput();
            input.setEnabled(true);
            input.setTextColor(DSConfigurationUtils.commonViewTextColor());
        }
    }

    /**
     * Clearing focus keeps a disabled input from holding the cursor; gray text marks it as off
     * until enableFields restores the configured color.
     */
    public void disableFields() {
        for (final FieldBinding fieldBinding : fieldHolders) {
            final EditText input = fieldBinding.getInput();
            input.setEnabled(false);
            input.clearFocus();
            input.setTextColor(Color.GRAY);
        }
    }


}

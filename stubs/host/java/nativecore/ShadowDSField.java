// A stand-in for the native field behind de.valvono.domain.DSField: its value in the document and
// its texts from the field texts file (fields-config-texts.json).
package nativecore;

import de.valvono.domain.DSField;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The field object has no handle: CoreState.fieldRefs names its document, group and field. Values
 * go straight into the document, as FieldsBinder writes on every change.
 */
@Implements(value = DSField.class, isInAndroidSdk = false)
public class ShadowDSField {

    @RealObject
    private DSField realField;

    /**
     * "" until a value is set.
     */
    @Implementation
    protected String getValue() {
        CoreState state = CoreState.get();
        FieldRef field = state.fieldRefs.get(realField);
        return state.documents.get(field.documentId()).fieldValues.getOrDefault(field.key(), "");
    }

    @Implementation
    protected void setValue(String value) {
        CoreState state = CoreState.get();
        FieldRef field = state.fieldRefs.get(realField);
        state.documents.get(field.documentId()).fieldValues.put(field.key(), value);
    }

    @Implementation
    protected String getTitle() {
        return text("title");
    }

    @Implementation
    protected String getErrorText() {
        return text("error");
    }

    private String text(String kind) {
        CoreState state = CoreState.get();
        FieldRef field = state.fieldRefs.get(realField);
        return Documents.localized(state, state.fieldsTexts).optString(field.key() + "." + kind);
    }
}

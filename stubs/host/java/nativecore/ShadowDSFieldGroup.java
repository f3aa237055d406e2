// A stand-in for the native field group behind de.valvono.domain.DSFieldGroup, read from the field
// definitions file (fields-config.json).
package nativecore;

import de.valvono.domain.DSField;
import de.valvono.domain.DSFieldGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Constructor;

/**
 * The group object has no handle: CoreState.fieldRefs names its document and group.
 */
@Implements(value = DSFieldGroup.class, isInAndroidSdk = false)
public class ShadowDSFieldGroup {

    @RealObject
    private DSFieldGroup realGroup;

    @Implementation
    protected DSField[] getFields() {
        CoreState state = CoreState.get();
        FieldRef group = state.fieldRefs.get(realGroup);
        try {
            Constructor<DSField> constructor = DSField.class.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
            JSONArray fields = definition(state, group.group()).getJSONArray("fields");
            DSField[] result = new DSField[fields.length()];
            for (int i = 0; i < result.length; i++) {
                String name = fields.getJSONObject(i).getString("name");
                result[i] = constructor.newInstance(name);
                state.fieldRefs.put(result[i], new FieldRef(group.documentId(), group.group(), name));
            }
            return result;
        } catch (JSONException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject definition(CoreState state, String name) throws JSONException {
        JSONArray groups = state.fieldsConfig.getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            if (groups.getJSONObject(i).getString("name").equals(name)) {
                return groups.getJSONObject(i);
            }
        }
        throw new IllegalStateException("no field group " + name);
    }
}

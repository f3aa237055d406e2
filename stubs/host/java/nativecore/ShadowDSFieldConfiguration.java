// A stand-in for the native field configuration behind de.valvono.domain.DSFieldConfiguration, read
// from the field definitions file (fields-config.json).
package nativecore;

import de.valvono.domain.DSFieldConfiguration;
import de.valvono.domain.DSFieldGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Constructor;

/**
 * The configuration object has no handle: CoreState.fieldRefs names its document. The groups come
 * in the order of the definitions file.
 */
@Implements(value = DSFieldConfiguration.class, isInAndroidSdk = false)
public class ShadowDSFieldConfiguration {

    @RealObject
    private DSFieldConfiguration realConfiguration;

    @Implementation
    protected DSFieldGroup[] getFieldGroups() {
        CoreState state = CoreState.get();
        FieldRef configuration = state.fieldRefs.get(realConfiguration);
        try {
            Constructor<DSFieldGroup> constructor = DSFieldGroup.class.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
            JSONArray groups = state.fieldsConfig.getJSONArray("groups");
            DSFieldGroup[] result = new DSFieldGroup[groups.length()];
            for (int i = 0; i < result.length; i++) {
                String name = groups.getJSONObject(i).getString("name");
                result[i] = constructor.newInstance(name);
                state.fieldRefs.put(result[i], new FieldRef(configuration.documentId(), name, null));
            }
            return result;
        } catch (JSONException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

// A stand-in for the native font object behind de.valvono.ui.objects.Font.
package nativecore;

import de.valvono.ui.objects.Font;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * A font handle resolves to a Spec: the asset name under assets/valvono/fonts and the size in dp.
 */
@Implements(value = Font.class, isInAndroidSdk = false)
public class ShadowFont {

    record Spec(String name, int size) {
    }

    @RealObject
    private Font realFont;

    @Implementation
    protected int getSize() {
        return spec().size();
    }

    @Implementation
    protected String getName() {
        return spec().name();
    }

    @Implementation
    protected void deleteNativeObj() {
        CoreState state = CoreState.current();
        if (state != null) {
            state.handles.remove(realFont.nativeObj);
        }
    }

    private Spec spec() {
        return CoreState.get().handles.get(realFont.nativeObj, Spec.class);
    }
}

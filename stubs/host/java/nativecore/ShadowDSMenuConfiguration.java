// A stand-in for the native side-menu configuration behind de.valvono.menu.DSMenuConfiguration.
package nativecore;

import de.valvono.menu.DSMenuConfiguration;
import de.valvono.menu.DSMenuItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The items of the configuration's "menuItems" in their order: type "view" with the idents the side
 * menu acts on, "web" with a URL in destination, "web-local" with its HTML in data.
 */
@Implements(value = DSMenuConfiguration.class, isInAndroidSdk = false)
public class ShadowDSMenuConfiguration {

    @Implementation
    protected static DSMenuItem[] getMenuItems() {
        try {
            JSONArray items = CoreState.get().config().getJSONArray("menuItems");
            DSMenuItem[] result = new DSMenuItem[items.length()];
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                result[i] = new DSMenuItem(item.getString("ident"), item.optString("destination"), item.getString("type"),
                        item.optString("data"), item.optString("icon"));
            }
            return result;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected static String logoFileName() {
        return CoreState.get().text("menuLogoFileName");
    }
}

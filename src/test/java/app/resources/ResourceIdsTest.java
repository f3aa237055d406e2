/*
 * Checks under Robolectric that the constants in StringResources, ViewIds, MenuIds and IntegerIds
 * resolve to the expected entries of the app's merged resources.
 */
package app.resources;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The numeric ids in app.resources name the resources that the build pins to them. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void pinnedIdsResolveToTheirNames() {
        Context context = RuntimeEnvironment.getApplication();
        Resources resources = context.getResources();
        String pkg = context.getPackageName();

        // getResourceEntryName gives the bare entry name, without package or type, so a constant
        // set to the wrong id fails here.
        assertEquals("action_ok", resources.getResourceEntryName(StringResources.action_ok));
        // Compares the string found by name with the string read through the constant, so both
        // lookups must give the same text.
        assertEquals(resources.getString(resources.getIdentifier("action_ok", "string", pkg)),
                context.getString(StringResources.action_ok));
        assertEquals("content_frame", resources.getResourceEntryName(ViewIds.content_frame));
        assertEquals("ds_crop_menu", resources.getResourceEntryName(MenuIds.ds_crop_menu));
        // The class sets no qualifiers, so the default configuration applies, and under it
        // isTablet must be false.
        assertEquals(false, resources.getBoolean(IntegerIds.isTablet));
    }
}

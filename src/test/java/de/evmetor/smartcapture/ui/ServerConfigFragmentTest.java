/*
 * Checks the server input screen that StartActivity shows when the requiresServerInput override is
 * on. The test fills host, context path and client, then saves twice. A host made of a single
 * space is refused with an alert, and DSManagerIntern still reports that server input is needed. A
 * valid host clears that flag and moves on to the login screen. tearDown closes the helper.
 */
package de.evmetor.smartcapture.ui;

import static de.evmetor.smartcapture.ui.AccountScreens.alert;
import static de.evmetor.smartcapture.ui.AccountScreens.message;
import static de.evmetor.smartcapture.ui.AccountScreens.press;
import static de.evmetor.smartcapture.ui.AccountScreens.screen;
import static de.evmetor.smartcapture.ui.AccountScreens.tap;
import static de.evmetor.smartcapture.ui.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.ibm.de.ish.app.barmenia.prod.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.valvono.internal.services.DSManagerIntern;
import nativecore.CoreState;

/** The server input of a build that asks for the server at first start. */
@RunWith(RobolectricTestRunner.class)
public class ServerConfigFragmentTest {

    private final AccountScreens screens = new AccountScreens();

    @After
    public void tearDown() {
        screens.close();
    }

    @Test
    public void aServerWithoutHostIsRefusedAndAValidOneLeadsToTheLogin() {
        // The override is set before launch, so the start screen opens on the server input instead
        // of the login.
        CoreState.CONFIG_OVERRIDES.put("requiresServerInput", true);
        StartActivity start = screens.launch();
        assertTrue(String.valueOf(screen(start)), screen(start) instanceof ServerConfigFragment);

        // Only the host is blank. Context path and client are filled, so the refusal comes from
        // the host alone.
        type(start, R.id.host_edit_text, " ");
        type(start, R.id.context_path_edit_text, "api");
        type(start, R.id.client_edit_text, "client-a");
        tap(start, R.id.save_server_config_button);
        assertEquals("The server configuration could not be saved.", message(alert()));
        press(alert(), DialogInterface.BUTTON_NEUTRAL);
        // The failed save leaves the server input still required.
        assertTrue(DSManagerIntern.shouldShowServerInputView());

        type(start, R.id.host_edit_text, "capture.example.net");
        type(start, R.id.context_path_edit_text, "scan");
        type(start, R.id.client_edit_text, "client-b");
        tap(start, R.id.save_server_config_button);

        // Saving a host, context path and client clears the flag, and the start activity replaces
        // the input with LoginFragment2.
        assertFalse(DSManagerIntern.shouldShowServerInputView());
        assertTrue(String.valueOf(screen(start)), screen(start) instanceof LoginFragment2);
    }
}

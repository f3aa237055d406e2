package app.core;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ibm.de.ish.app.barmenia.prod.R;

import app.client.core.factory.Credentials;
import app.client.core.factory.DialogFactory;
import app.sidemenu.SideMenuListener;
import de.evmetor.smartcapture.ui.MainActivity;
import de.valvono.action.ActionHandler;
import de.valvono.appstate.AppState;
import de.valvono.menu.DSMenuItem;
import de.valvono.utils.DialogUtils;
import de.valvono.utils.ResourceUtils;

/**
 * The components the application hands to the shared code: its credentials and dialog factory,
 * its action handler and the handler of side menu selections.
 */
public class AppComponents {

    /**
     * Created on the first getInstance call; the components below then live as long as this
     * instance.
     */
    private static AppComponents instance;

    /**
     * The app keeps no licence or login data of its own: the licence comes from the bundled asset
     * only, and the login fields are filled from the remembered login.
     */
    private final Credentials credentials = new Credentials() {
        // CacheInitializer hands these nulls straight to its callers.
        @Override
        public String getLicense() {
            return null;
        }

        @Override
        public String getUserName() {
            return null;
        }

        @Override
        public String getPassword() {
            return null;
        }
    };

    private final DialogFactory dialogFactory = new DialogFactory() {
        @Override
        public AlertDialog showAlert(String message) {
            // Every alert has a single OK button whose listener does nothing.
            return DialogUtils.createSingleButtonDialog(message, ResourceUtils.getString(R.string.action_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        }
    };

    /**
     * The same handler serves every action, so state it keeps, such as currentResult, carries over
     * between calls.
     */
    private final ActionHandler actionHandler = new AppActionHandler();

    /**
     * Told of a selection before the side menu navigates, it closes the main activity's drawer.
     */
    private final SideMenuListener menuHandler = new SideMenuListener() {
        @Override
        public void onItemSelected(DSMenuItem item) {
            // Does nothing while another activity is the host.
            if (AppState.getInstance().getHostActivity() instanceof MainActivity) {
                ((MainActivity) AppState.getInstance().getHostActivity()).closeNavigation();
            }
        }
    };

    public static AppComponents getInstance() {
        if (instance == null) {
            instance = new AppComponents();
        }
        return instance;
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public DialogFactory getDialogFactory() {
        return dialogFactory;
    }

    public ActionHandler getActionHandler() {
        return actionHandler;
    }

    public SideMenuListener getMenuHandler() {
        return menuHandler;
    }
}

package app.sidemenu;

import app.menu.config.MenuItemRegistry;
import app.navigation.FlowNavigator;
import org.slf4j.Logger;
import de.valvono.appstate.ScanController;
import de.valvono.menu.DSMenuItem;
import de.valvono.utils.DSLogUtils;
import de.valvono.utils.ResourceUtils;

/**
 * SideMenuPresenter is a simple Presenter for the SideMenu View. It maps the user's selection
 * of side menu items to navigation actions.
 */
public class SideMenuPresenterImpl implements SideMenuPresenter {

    protected Logger log = DSLogUtils.getLogger(SideMenuPresenterImpl.class);

    /**
     * The data model
     */
    private MenuItemRegistry menuModel;

    /**
     * The presenter listener that gets notified
     */
    private SideMenuListener listener;

    /**
     * The constructor creates the model.
     */
    public SideMenuPresenterImpl() {
        // The model is built eagerly, so selectItem can look items up before getModel is ever
        // called.
        createModel();
    }

    /**
     * Creates a new MenuItemRegistry instance.
     */
    private void createModel() {
        menuModel = new MenuItemRegistry();
    }

    /**
     * Returns a newly created data model.
     */
    @Override
    public MenuItemRegistry getModel() {
        // Every call replaces the model with a new registry, so a caller's earlier reference no
        // longer matches the one selectItem reads from.
        createModel();
        return menuModel;
    }

    /**
     * Maps a user action regarding a side menu item to an action.
     */
    @Override
    public void selectItem(int position) {
        // Without a model the selection is dropped silently; no listener call and no navigation
        // happen.
        if (menuModel != null) {
            DSMenuItem item = menuModel.getMenuItem(position);
            if (item != null) {
                if (listener != null) {
                    // The listener is told first, before any navigation starts, and only for
                    // positions that resolve to an item.
                    listener.onItemSelected(item);
                }
                // Type and ident are compared case-sensitively with the literal on the left, so a
                // null type or ident matches nothing and the selection is ignored.
                if ("view".equals(item.getType())) {
                    if ("my_documents".equals(item.getIdent())) {
                        ScanController.getInstance().showDocumentsListedFlagged(true);
                    } else if ("settings".equals(item.getIdent())) {
                        FlowNavigator.getInstance().showSettings();
                    } else if ("logout".equals(item.getIdent())) {
                        FlowNavigator.getInstance().confirmLogout();
                    } else if ("send_email".equals(item.getIdent())) {
                        FlowNavigator.getInstance().sendFeedbackEmail();
                    } else if ("inbox".equals(item.getIdent())) {
                        FlowNavigator.getInstance().showInbox();
                    }
                } else if ("web".equals(item.getType())) {
                    // The page title is found by resource name, for example ident "imprint" looks
                    // up the string named "title_imprint".
                    String title = "title_" + item.getIdent();
                    FlowNavigator.getInstance().openWebPageWithTitle(item.getDestination(), ResourceUtils.getStringByName(title), true);
                } else if ("web-local".equals(item.getType())) {
                    String title = "title_" + item.getIdent();
                    // Local web items pass their data as HTML content, not a URL, and the page is
                    // always added to the back stack.
                    FlowNavigator.getInstance().openWebPage(item.getData(), ResourceUtils.getStringByName(title));
                }
            } else {
                // An unknown position is only logged; the listener is not notified.
                log.error("side menu item does not exist at position = " + position);
            }
        }
    }

    /**
     * Sets a SideMenuListener to this presenter.
     */
    @Override
    public void setListener(SideMenuListener listener) {
        this.listener = listener;
    }
}

package app.core;

import android.content.Intent;

import app.navigation.AppNavigator;
import app.navigation.FlowNavigator;
import de.evmetor.smartcapture.ui.MainActivity;
import de.evmetor.smartcapture.ui.TermsOfUseWebFragment;
import de.valvono.action.ActionState;
import de.valvono.action.DefaultActionHandler;
import de.valvono.appstate.AppState;
import de.valvono.appstate.ScanController;
import de.valvono.base.BaseFragment;
import de.valvono.utils.ResourceUtils;

/**
 * The app's flow: the SDK flow of the default handler, with the app's main activity and the
 * states that only the app shows. DOCUMENT_CREATED, DOCUMENT_REMARK_EDITED, DOCUMENT_STATE_SHOWN
 * and SHOW_DEFAULT_PDF are not dispatched to this handler and stay ignored.
 */
public class AppActionHandler extends DefaultActionHandler {

    @Override
    public BaseFragment handleAction(ActionState state, BaseFragment previousResult) {
        // Each handled case returns without passing its state to super, so the default handler
        // never sees these states.
        switch (state) {
            case ACTION_STATE_START_MAIN_ACTIVITY:
                // These cases navigate on their own and hand back the previous result unchanged.
                currentResult = previousResult;
                // Nothing happens while the main activity is already the host.
                if (AppState.getInstance().getHostActivity() instanceof MainActivity) {
                    return currentResult;
                }
                // Started from the application context, so it needs a new task flag; in the
                // launcher's task it opens above the start activity.
                ScanController.getInstance().openActivity(MainActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK);
                return currentResult;
            case ACTION_STATE_SHOW_LOCK_SCREEN:
                currentResult = previousResult;
                // The start activity shows the lock screen in place of the main activity.
                FlowNavigator.getInstance().goToLockScreen();
                return currentResult;
            case ACTION_STATE_CONTRACT_SELECTION_CANCELED:
                // Leaving the contracts of a new document returns to the documents list.
                return super.handleAction(ActionState.ACTION_STATE_DOCUMENTS_LISTED, previousResult);
            case ACTION_STATE_SHOW_APP_UPGRADE:
                currentResult = previousResult;
                showAppUpgrade();
                return currentResult;
            case ACTION_STATE_SHOW_ACCOUNT_RESULT:
                currentResult = previousResult;
                FlowNavigator.getInstance().showAccountResults();
                return currentResult;
            case ACTION_STATE_SHOW_INBOX_DETAIL_VIEW:
                currentResult = previousResult;
                FlowNavigator.getInstance().showInboxEntry();
                return currentResult;
            // All other states keep the default handler's behaviour.
            default:
                return super.handleAction(state, previousResult);
        }
    }

    /**
     * Shows the bundled app update page on its own, as the login does when an update is due.
     */
    private void showAppUpgrade() {
        String url = "file://" + ResourceUtils.getHtmlPath() + "appUpdate" + "/" + "index.html";
        TermsOfUseWebFragment webViewScreen = AppNavigator.getInstance().getWebViewScreen();
        webViewScreen.setUrl(url, "");
        webViewScreen.setStandalone(true);
        showResult(webViewScreen, false);
    }
}

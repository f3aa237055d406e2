/*
 * Maps each action state to a fragment held by the shared AppState, decides whether that fragment
 * goes on the back stack, and asks the host activity to show it. Two states instead finish the
 * host or switch to the main activity. Subclasses reuse showResult and currentResult, which holds
 * the last fragment actually shown and is what handleAction returns.
 */
package de.valvono.action;

import de.valvono.appstate.AppState;
import de.valvono.appstate.ScanController;
import de.valvono.base.BaseFragment;
import de.valvono.base.HostActivity;
import de.valvono.ui.DSMainActivity;
import de.valvono.ui.DocumentsFragment;

/**
 * Default application flow.
 */
public class DefaultActionHandler implements ActionHandler {

    /**
     * Static, so a value set once applies to every instance until it is changed; in this class it
     * is read only for ACTION_STATE_DOCUMENT_SELECTED.
     */
    private static boolean preserveSelection;

    public static void setPreserveSelection(boolean value) {
        preserveSelection = value;
    }

    /**
     * Each call starts this with the incoming previous result, and it is replaced only when
     * showResult shows a fragment.
     */
    protected BaseFragment currentResult;


    @Override
    public BaseFragment handleAction(ActionState state, BaseFragment previousResult) {
        currentResult = previousResult;
        // Whether the shown fragment goes on the back stack; it defaults to true, which is what the
        // documents-listed and creation-completed branches pass on.
        boolean addToBackStack = true;
        BaseFragment fragment = null;

        switch (state) {
            case ACTION_STATE_DOCUMENT_SELECTED:
                // The document pager gets the flag before it is shown, so it can already see it when
                // showFragment runs.
                AppState.getInstance().getDocumentPagerFragment().setPreserveSelection(DefaultActionHandler.preserveSelection);
                fragment = AppState.getInstance().getDocumentPagerFragment();
                // With preserveSelection true the pager goes on the back stack; with false it
                // replaces the current view without an entry.
                addToBackStack = preserveSelection;
                break;
            case ACTION_STATE_DOCUMENTS_LISTED:
                fragment = AppState.getInstance().getDocumentsFragment();
                break;
            case ACTION_STATE_CONTRACTS_LISTED:
                fragment = AppState.getInstance().getContractsFragment();
                addToBackStack = false;
                break;
            case ACTION_STATE_PAGE_ADDED:
            case ACTION_STATE_CONTRACT_SELECTED:
            case ACTION_STATE_IMAGE_SCAN_PRECONDITION_FULFILLED:
                // Clears the image edit fragment before the live scan is shown, for all three of
                // these states.
                AppState.getInstance().setImageEditFragment(null);

                fragment = AppState.getInstance().getLiveScanFragment();
                addToBackStack = false;

                break;
            case ACTION_STATE_IMAGE_PREPARED_FOR_CROPPING:
                fragment = AppState.getInstance().getCropImageFragment();
                addToBackStack = false;
                break;
            case ACTION_STATE_IMAGE_CROPPED:
            case ACTION_STATE_IMAGE_SCANNED:
                fragment = AppState.getInstance().getImageEditFragment();
                addToBackStack = false;
                break;
            case ACTION_STATE_IMAGE_SAVED:
            case ACTION_STATE_IMAGE_SCANS_LISTED:
                // Unlike the document-selected branch, these two states reset the pager's
                // selection flag to false regardless of preserveSelection.
                AppState.getInstance().getDocumentPagerFragment().setPreserveSelection(false);
                fragment = AppState.getInstance().getDocumentPagerFragment();
                addToBackStack = false;
                break;
            case ACTION_STATE_DOCUMENT_CREATION_COMPLETED:
                DocumentsFragment documentsFragment = AppState.getInstance().getDocumentsFragment();
                fragment = documentsFragment;
                // Sends the documents list's tutorial back to its first position.
                documentsFragment.tutorialPosition = 0;
                break;
            case ACTION_STATE_SHOW_LOCK_SCREEN:
                // Returns at once, so showResult is skipped and the result stays unchanged.
                AppState.getInstance().getHostActivity().finish();
                return currentResult;
            case ACTION_STATE_START_MAIN_ACTIVITY:
                HostActivity hostActivity = AppState.getInstance().getHostActivity();
                // Nothing happens when the main activity is already the host; otherwise the stored
                // states are cleared before it is opened.
                if (hostActivity != null
                        && DSMainActivity.class.equals(hostActivity.getClass()))
                    return currentResult;
                AppState.getInstance().clearStates();
                ScanController.getInstance().openActivity(DSMainActivity.class);
                return currentResult;
        }
        // States with no case here, such as the ones subclasses handle, arrive with fragment null,
        // and showResult then does nothing.
        showResult(fragment, addToBackStack);
        return currentResult;
    }

    public void showResult(BaseFragment result, boolean addToBackStack) {
        HostActivity context = AppState.getInstance().getHostActivity();
        // Without a host activity or a fragment nothing is shown, and currentResult keeps its
        // previous value.
        if (context == null || result == null) {
            return;
        }
        currentResult = result;
        context.showFragment(result, addToBackStack);
    }
}

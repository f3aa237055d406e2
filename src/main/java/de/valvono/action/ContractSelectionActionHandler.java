/*
 * Handles contract selection. A listed-contracts state is passed down to the handler beneath this
 * one on the stack, while a selection or a cancel pops the stack; in this class only a selection
 * goes on to show the selected document.
 */
package de.valvono.action;

import de.valvono.appstate.ScanController;
import de.valvono.base.BaseFragment;

/**
 * Handles actions while a contract is being selected.
 */
public class ContractSelectionActionHandler extends DefaultActionHandler {

    @Override
    public BaseFragment handleAction(ActionState state, BaseFragment previousResult) {
        currentResult = previousResult;
        switch (state) {
            case ACTION_STATE_CONTRACTS_LISTED:
                ActionHandler previousHandler = ActionHandlerStack.getPreviousHandler(this);
                // The delegate's return value is dropped, so this handler returns the fragment it
                // was given.
                previousHandler.handleAction(state, currentResult);
                break;
            case ACTION_STATE_CONTRACT_SELECTED:
                ActionHandlerStack.pop();
                ScanController.getInstance().showDocumentSelected();
                break;
            case ACTION_STATE_CONTRACT_SELECTION_CANCELED:
                ActionHandlerStack.pop();
                break;
        }
        return currentResult;
    }
}

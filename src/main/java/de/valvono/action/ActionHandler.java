/*
 * Maps an action state and the previous result to a new result fragment.
 */
package de.valvono.action;

import de.valvono.base.BaseFragment;

public interface ActionHandler {

    public BaseFragment handleAction(ActionState state, BaseFragment previousResult);
}

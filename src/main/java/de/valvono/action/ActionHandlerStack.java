/*
 * Keeps a static stack of action handlers and sends each dispatched state to the top handler.
 * lastResult is shared by all handlers, so each call receives whatever the previous dispatch
 * returned, even if another handler returned it.
 */
package de.valvono.action;

import de.valvono.ServiceLocator;
import de.valvono.base.BaseFragment;

import java.util.Stack;

public class ActionHandlerStack {

    private static BaseFragment lastResult;

    private static Stack<ActionHandler> handlerStack = new Stack<>();


    /**
     * Returns the handler just below the given one. If the given handler is at the bottom, or
     * absent (indexOf gives -1), the handler itself is returned.
     */
    public static ActionHandler getPreviousHandler(ActionHandler actionHandler) {
        ActionHandler resultHandler = actionHandler;
        int handlerIndex = handlerStack.indexOf(actionHandler);
        if (handlerIndex > 0) {
            resultHandler = handlerStack.elementAt(handlerIndex - 1);
        }
        return resultHandler;
    }


    /**
     * java.util.Stack throws EmptyStackException when nothing is on the stack.
     */
    public static void pop() {
        handlerStack.pop();
    }

    /**
     * contains uses equals, so a handler already anywhere in the stack is neither pushed again nor
     * moved to the top.
     */
    public static void push(ActionHandler actionHandler, boolean dropStack) {
        if (dropStack)
            handlerStack.clear();
        if (!handlerStack.contains(actionHandler))
            handlerStack.push(actionHandler);
    }

    public static void dispatch(ActionState state) {
        // An empty stack falls back to the default action handler.
        if (handlerStack.empty())
            handlerStack.push(ServiceLocator.getDefaultActionHandler());
        ActionHandler handler = handlerStack.peek();
        if (handler != null) {
            lastResult = handler.handleAction(state, lastResult);
        }
    }
}

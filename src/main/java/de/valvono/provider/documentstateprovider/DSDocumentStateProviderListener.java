package de.valvono.provider.documentstateprovider;

import de.valvono.domain.DSDocumentHistory;

/**
 * Gives native code an object to keep and call through: the state provider lays out a document's
 * state view with these callbacks.
 */
public interface DSDocumentStateProviderListener {
    void layoutAsMainState();

    void layoutAsSubState();

    void layoutAsErrorState();

    void showText(String text);

    void enableSendButton();

    void disableSendButton();

    void enableCellClick();

    void disableCellClick();

    void enableDeleteButton();

    void disableDeleteButton();

    void enableItalicTextStyle();

    void disableItalicTextStyle();

    void showProgressIndicator();

    void hideProgressIndicator();

    void resolveErrorStatus();

    /**
     * Only the status cells of the history list show reached and unreached states.
     */
    default void updateElementsForReachedState(DSDocumentHistory documentHistory) {
    }

    default void updateElementsForUnreachedState() {
    }
}

package de.valvono.ui2;

/**
 * Receives the clicks on a document card and its buttons, each identified by the card's position.
 */
public interface NavigationListener {
    void onAddCardClicked();

    void onCardClicked(int position);

    void onDeleteClicked(int position);

    void onSendClicked(int position);

}

package de.valvono.ui2;

/**
 * Receives page navigation events, each identified by a page position.
 */
public interface NavigationListener {
    void onReset();

    void onPageChanged(int pagePosition);

    void onPageSelected(int pagePosition);

    void onItemRemoved(int pagePosition);

}

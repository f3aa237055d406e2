package de.valvono.lifecycle;

/**
 * Interface for views to get notified about their lifecycle changes.
 */
public interface ViewLifecycleListener {

    /**
     * Called when the view was loaded.
     */
    void viewLoaded();

    /**
     * Called when the view appeared.
     */
    void viewAppeared();

    /**
     * Called when the view disappeared.
     */
    void viewDisappeared();
}

/*
 * Callback interface with a single no-argument onComplete method.
 */
package de.valvono.ui2;

public interface CompletionCallback {
    void onComplete();
}

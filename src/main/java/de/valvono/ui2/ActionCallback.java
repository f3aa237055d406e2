/*
 * A single no-argument task, handed to TaskRunner's background and main-thread runners.
 */
package de.valvono.ui2;

public interface ActionCallback {
    void run();
}

/*
 * Marker type for conflicts that are passed as an array to native conflict resolution.
 */
package de.valvono.datasync;

public interface SyncConflict {
}

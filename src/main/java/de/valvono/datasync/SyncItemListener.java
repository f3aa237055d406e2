/*
 * Marker type accepted by DSCloudSyncDriver.readCurrentItem; it declares no methods.
 */
package de.valvono.datasync;

public interface SyncItemListener {
}

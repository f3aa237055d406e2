/*
 * Package-private marker type passed to the native item read in DSCloudSyncDriver.
 */
package de.valvono.datasync;

interface SyncItemCallback {
}

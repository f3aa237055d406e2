/*
 * A sync file store that supplies the root path native sync calls receive.
 */
package de.valvono.datasync;

public interface SyncFileStore {

    String getRootPath();
}

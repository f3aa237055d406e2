/*
 * Java front end to a native sync engine working on one SyncFileStore. The store is set at
 * construction and shared by all calls. Each public method turns its list arguments into arrays
 * and hands them to a native method, together with the store object and, where needed, its root
 * path. resolveConflicts also passes a second store, so the native side receives both stores at
 * once.
 */
package de.valvono.datasync;

import java.util.ArrayList;
import java.util.List;

public class DSCloudSyncDriver {

    /**
     * Store whose object, and usually whose root path, every native call receives.
     */
    private final SyncFileStore mFileStore;

    public DSCloudSyncDriver(SyncFileStore fileStore) {
        mFileStore = fileStore;
    }

    public void readCurrentItem(SyncItemListener listener) {
        // Every DSHashedContent in this list is freed in the finally block, even if the native
        // read throws.
        List<DSHashedContent> hashedContents = new ArrayList<>();
        try {
            readCurrentItemsNative(new SyncItemCallback() {

            }, mFileStore.getRootPath(), mFileStore);
        } finally {
            for (DSHashedContent hashedContent : hashedContents) {
                hashedContent.free();
            }
        }
    }

    public void resolveConflicts(List<SyncConflict> conflicts, SyncFileStore otherFileStore) {
        resolveConflictsNative(conflicts.toArray(new SyncConflict[]{}), mFileStore, otherFileStore);
    }

    public void acceptImportNative(List<String> filenames) {
        // Passing new String[0] lets toArray allocate an array of the right size; an empty list
        // yields an empty array.
        acceptImportNative(mFileStore.getRootPath(), filenames.toArray(new String[0]), mFileStore);
    }

    private native void readCurrentItemsNative(SyncItemCallback callback,
                                               String rootPath,
                                               SyncFileStore syncFileStore);

    private native void resolveConflictsNative(SyncConflict[] conflicts,
                                               SyncFileStore syncFileStore,
                                               SyncFileStore otherStore);

    private native void acceptImportNative(String rootPath,
                                           String[] filenames,
                                           SyncFileStore syncFileStore);
}

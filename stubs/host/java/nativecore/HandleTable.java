// A stand-in for the native core's object handles: the values behind the wrappers' long nativeObj.
package nativecore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Maps each handle given to a Java wrapper to the object it stands for. Handles are never reused,
 * not even after a reset, so a wrapper finalized late cannot release a newer entry.
 */
final class HandleTable {

    private static final AtomicLong sLastHandle = new AtomicLong();

    private final Map<Long, Object> mEntries = new ConcurrentHashMap<>();

    /**
     * Returns a new non-zero handle for the object.
     */
    long put(Object value) {
        long handle = sLastHandle.incrementAndGet();
        mEntries.put(handle, value);
        return handle;
    }

    <T> T get(long handle, Class<T> type) {
        return type.cast(mEntries.get(handle));
    }

    /**
     * Called from the wrappers' finalizers, on the finalizer thread.
     */
    void remove(long handle) {
        mEntries.remove(handle);
    }
}

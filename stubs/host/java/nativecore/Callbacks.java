// A stand-in for the native core's way back into Java: the main thread and the manager's callbacks.
package nativecore;

import android.os.Handler;
import android.os.Looper;

import de.valvono.internal.services.DSManagerDefaultImpl;
import de.valvono.internal.services.DSManagerIntern;

import java.lang.reflect.Field;

/**
 * Posts the core's work to the main looper, so calls return before their callbacks arrive, and
 * reaches the manager that registered itself as DSManagerIntern's listener.
 */
final class Callbacks {

    private Callbacks() {
    }

    static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    /**
     * The listener field is private and never read in Java: it is there for the native side.
     */
    static DSManagerDefaultImpl manager() {
        try {
            Field listener = DSManagerIntern.class.getDeclaredField("_listener");
            listener.setAccessible(true);
            return (DSManagerDefaultImpl) listener.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

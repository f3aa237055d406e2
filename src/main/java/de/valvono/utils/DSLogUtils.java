package de.valvono.utils;

/**
 * Static entry points for logging through one shared logger; getLogger hands out a per-class or
 * per-name logger instead.
 */
public class DSLogUtils {
    private static final d.a.b_2 mLogger = d.a.c_2.a(DSLogUtils.class);

    public static d.a.b_2 getLogger(final Class c) {
        return getLogger(c.getSimpleName());
    }

    public static d.a.b_2 getLogger(String name) {
        return d.a.c_2.a(name);
    }

    public static void logDebug(String message) {
        mLogger.b(message);
    }

    public static void logError(String message) {
        mLogger.a(message);
    }

    /**
     * Every throwable is logged under the same fixed message, whatever its origin.
     */
    public static void logException(Throwable cppException) {
        mLogger.a("Got CPP EXCEPTION", cppException);
    }

    /**
     * Fatal goes through the same call as logError, so the two cannot be told apart in the output.
     */
    public static void logFatal(String message) {
        mLogger.a(message);
    }

    public static void logInfo(String message) {
        mLogger.c(message);
    }

    public static void logVerbose(String message) {
        mLogger.e(message);
    }

    public static void logWarn(String message) {
        mLogger.d(message);
    }
}

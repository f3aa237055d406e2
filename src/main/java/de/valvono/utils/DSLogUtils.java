/*
 * A thin static front to SLF4J: it hands out named loggers and forwards messages at each level to
 * one shared logger named after this class.
 */
package de.valvono.utils;

public class DSLogUtils {
    private static final org.slf4j.Logger mLogger = org.slf4j.LoggerFactory.getLogger(DSLogUtils.class);

    /**
     * Uses the simple class name, so classes with the same simple name in different packages share
     * one logger.
     */
    public static org.slf4j.Logger getLogger(final Class c) {
        return getLogger(c.getSimpleName());
    }

    public static org.slf4j.Logger getLogger(String name) {
        return org.slf4j.LoggerFactory.getLogger(name);
    }

    public static void logDebug(String message) {
        mLogger.debug(message);
    }

    public static void logError(String message) {
        mLogger.error(message);
    }

    public static void logException(Throwable cppException) {
        mLogger.error("Got CPP EXCEPTION", cppException);
    }

    /**
     * Fatal has no SLF4J level of its own and is written at error level.
     */
    public static void logFatal(String message) {
        mLogger.error(message);
    }

    public static void logInfo(String message) {
        mLogger.info(message);
    }

    /**
     * Verbose maps to the SLF4J trace level.
     */
    public static void logVerbose(String message) {
        mLogger.trace(message);
    }

    public static void logWarn(String message) {
        mLogger.warn(message);
    }
}

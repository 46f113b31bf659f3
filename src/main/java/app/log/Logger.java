/*
 * Static logging entry points, one per severity, each taking a tag and message, so callers need no
 * instance or setup before logging.
 */
package app.log;

// All logging calls are no-ops.
public final class Logger {
    public static void logVerbose(String tag, String message) {}

    public static void logDebug(String tag, String message) {}

    /**
     * Only the error level also takes a throwable, which is dropped with the message.
     */
    public static void logError(String tag, String message, Throwable throwable) {}

    public static void logInfo(String tag, String message) {}

    public static void logWarning(String tag, String message) {}

    public static void logWtf(String tag, String message) {}
}

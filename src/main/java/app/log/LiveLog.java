/*
 * Static wrappers around common.Logger that prefix every tag with "LIVE:", so a tag "player" is
 * logged as "LIVE:player"; each method forwards to a single Logger call.
 */
package app.log;

import common.Logger;

public class LiveLog {
    /**
     * Applied by prefixTag to each tag before it is forwarded.
     */
    public final static String TAG_PREFIX = "LIVE:";


    private static String prefixTag(String tag) {
        return TAG_PREFIX + tag;
    }

    public static void debug(String tag, String message) {
        Logger.debug(prefixTag(tag), message);
    }

    public static void error(String tag, String message) {
        Logger.error(prefixTag(tag), message);
    }

    public static void warning(String tag, String message) {
        Logger.warn(prefixTag(tag), message);
    }

    public static void info(String tag, String message) {
        Logger.debug(prefixTag(tag), message);
    }

    public static void infoWithThrowable(String tag, String message, Throwable e) {
        Logger.errorWithTrace(prefixTag(tag), message, e);
    }
}

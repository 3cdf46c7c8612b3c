/*
 * Forwards IM log calls to LiveLog with each tag prefixed "IMKit-"; verbose goes out at info
 * level, and errorWithThrowable at warning level with only the throwable's message.
 */
package im;

import app.log.LiveLog;

public class ImKitLogger {

    private static final String TAG_PREFIX = "IMKit-";

    private static String prefixTag(String tag) {
        return TAG_PREFIX + tag;
    }

    public static void debug(String tag, String message) {
        LiveLog.debug(prefixTag(tag), message);
    }

    public static void info(String tag, String message) {
        LiveLog.info(prefixTag(tag), message);
    }

    public static void warn(String tag, String message) {
        LiveLog.warning(prefixTag(tag), message);
    }

    public static void error(String tag, String message) {
        LiveLog.error(prefixTag(tag), message);
    }

    public static void verbose(String tag, String message) {
        LiveLog.info(prefixTag(tag), message);
    }

    public static void errorWithThrowable(String tag, String message, Throwable throwable) {
        // The message and getMessage() are joined with no separator, and a null throwable throws
        // NullPointerException.
        LiveLog.warning(prefixTag(tag), message  + throwable.getMessage());
    }
}

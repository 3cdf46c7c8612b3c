/*
 * Wraps android.util.Log behind one static threshold: each method writes only when level is at
 * least its own rank, from error at 1 up to verbose at 5. Every written message goes to logcat
 * under a tag prefixed with BSY and is also passed to writeToFile, which does nothing. The
 * threshold is a public mutable field, so callers can raise or lower it at runtime.
 */
package common;

import android.util.Log;

public class Logger {

    private static final String TAG = "BSY";
    public static final int  LEVEL_NONE = 0;
    public static final int  LEVEL_ERROR = 1;
    public static final int  LEVEL_WARN = 2;
    public static final int LEVEL_INFO = 3;
    public static final int LEVEL_DEBUG = 4;

    public static final int  LEVEL_ERROR_ALT = 1;
    public static final int  LEVEL_WARN_ALT = 2;
    public static final int LEVEL_INFO_ALT = 3;

    public static final int LEVEL_VERBOSE = 5;

    /**
     * Defaults to 2, so only warn and error calls and their trace variants are written; setting
     * LEVEL_NONE silences every method.
     */
    public static int level = LEVEL_WARN_ALT;
    public static int fileLevel = LEVEL_INFO;


    public static void verbose(String tag, String msg) {
        if (level >= LEVEL_VERBOSE) {
            Log.d(tagOf(tag), msg);
            writeToFile(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (level >= LEVEL_DEBUG) {
            Log.d(tagOf(tag), msg);
            writeToFile(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (level >= LEVEL_INFO) {
            Log.i(tagOf(tag), msg);
            writeToFile(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (level >= LEVEL_WARN) {
            Log.w(tagOf(tag), msg);
            writeToFile(tag, msg);
        }
    }

    public static void warnWithTrace(String tag, String msg, Throwable e) {
        if (level >= LEVEL_WARN) {
            Log.w(tagOf(tag), msg, e);
            // The file copy gets the message and the stack trace joined by a colon.
            writeToFile(tag, msg + ":" + Log.getStackTraceString(e));
        }
    }

    public static void error(String tag, String msg) {
        if (level >= LEVEL_ERROR) {
            Log.e(tagOf(tag), msg);
            writeToFile(tag, msg);
        }
    }

    public static void errorWithTrace(String tag, String msg, Throwable e) {
        if (level >= LEVEL_ERROR) {
            Log.e(tagOf(tag), msg, e);
            writeToFile(tag, msg + ":" + Log.getStackTraceString(e));
        }
    }

    public static void writeToFile(String tag, String msg) {
        // File logging is disabled.
    }

    private static String tagOf(String tag) {
        // For tag "Net" this yields "BSY#Net".
        return TAG + "#" + tag;
    }

}

/*
 * Thin static wrapper over LiveLog that prefixes every tag with "RTC-", so "Foo" is logged as
 * "RTC-Foo". debug and info both go to LiveLog.info, while verbose goes to LiveLog.debug.
 */
package com.zenrira.warrior.rtc;

import app.log.LiveLog;

public class RtcLog {

    private static final String TAG_PREFIX = "RTC-";

    private static String withPrefix(String tag) {
        return TAG_PREFIX + tag;
    }

    public static void error(String tag, String msg) {
        LiveLog.error(withPrefix(tag), msg);
    }

    public static void debug(String tag, String msg) {
        LiveLog.info(withPrefix(tag), msg);
    }

    public static void verbose(String tag, String msg) {
        LiveLog.debug(withPrefix(tag), msg);
    }

    public static void warn(String tag, String msg) {
        LiveLog.warning(withPrefix(tag), msg);
    }

    public static void info(String tag, String msg) {
        LiveLog.info(withPrefix(tag), msg);
    }

    public static void errorWithThrowable(String tag, String msg, Throwable throwable) {
        // The throwable's message is appended with no separator. A null message appends "null",
        // and a null throwable would throw.
        LiveLog.error(withPrefix(tag), msg + throwable.getMessage());
    }

}

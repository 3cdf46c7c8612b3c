/*
 * Sends whiteboard logs to LiveLog, with "WhiteBoard-" put in front of every tag.
 */
package com.zenrira.warrior.whiteboard;

import app.log.LiveLog;

/**
 * WhiteBoard log
 */
public class WhiteboardLog {
  
  private final static String TAG_PREFIX = "WhiteBoard-";
  
  public static void debug(final String tag, final String message) {
    LiveLog.debug(mixTag(tag), message);
  }
  
  /**
   * Logs at info level, the same as info.
   */
  public static void verbose(final String tag, final String message) {
    LiveLog.info(mixTag(tag), message);
  }
  
  public static void warn(final String tag, final String message) {
    LiveLog.warning(mixTag(tag), message);
  }
  
  public static void error(final String tag, final String message) {
    LiveLog.error(mixTag(tag), message);
  }
  
  public static void info(final String tag, final String message) {
    LiveLog.info(mixTag(tag), message);
  }
  
  /**
   * Joins the method name and message with no separator at error level, so "join" and "timeout"
   * log as "jointimeout".
   */
  public static void logThrowable(String tag, String methodName, Throwable t) {
    error(tag, methodName + t.getMessage());
  }
  
  private static String mixTag(final String tag) {
    return TAG_PREFIX + tag;
  }
}

package com.zenrira.warrior.video.utils;

import common.Logger;

/**
 * app日志
 */
public class VideoLog {
  
  /**
   * Prefixed to every tag, e.g. "PlaybackReporter" is logged as "videoSdk:PlaybackReporter".
   */
  public final static String groupTag = "videoSdk:";
  
  /**
   * 调试日志
   */
  public static void d(final String tag, final String data) {
    Logger.debug(mixTag(tag), data);
  }
  
  /**
   * 错误日志
   */
  public static void e(final String tag, final String message) {
    Logger.error(mixTag(tag), message);
  }
  
  /**
   * 警告日志
   */
  public static void w(final String tag, final String message) {
    Logger.warn(mixTag(tag), message);
  }
  
  /**
   * 组合标签
   */
  private static String mixTag(final String tag) {
    return groupTag + tag;
  }
}

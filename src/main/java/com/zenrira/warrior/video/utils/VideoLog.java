package com.zenrira.warrior.video.utils;

import common.Logger;

/**
 * app日志
 */
public class VideoLog {
  
  /**
   * Prefixed to every tag, e.g. "b" is logged as "videoSdk:b".
   */
  public final static String groupTag = "videoSdk:";
  
  /**
   * 调试日志
   */
  public static void d(final String sillyTag, final String data) {
    Logger.debug(mixTag(sillyTag), data);
  }
  
  /**
   * 错误日志
   */
  public static void e(final String sillyTag, final String message) {
    Logger.error(mixTag(sillyTag), message);
  }
  
  /**
   * 警告日志
   */
  public static void w(final String sillyTag, final String message) {
    Logger.warn(mixTag(sillyTag), message);
  }
  
  /**
   * 组合标签
   */
  private static String mixTag(final String sillyTag) {
    return groupTag + sillyTag;
  }
}

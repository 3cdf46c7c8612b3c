/*
 * Chooses the video API's base URL from the current run mode. DEV, TEST and PRE map to their
 * static host fields, and any other mode gets DEFAULT_HOST. getBaseUrl hands out the same value
 * through BaseUrlProvider.
 */
package com.zenrira.warrior.video.usecase;

import app.config.BaseUrlProvider;
import app.config.RunModeConfig;

public class ApiHostConfig implements BaseUrlProvider {
  /**
   * Public and not final, so these three hosts can be reassigned at runtime; getHost reads them
   * afresh on each call.
   */
  public static         String preHost             = "https://api-vod.example";
  public static         String testHost            = "https://test-api-vod.example";
  public static         String devHost             = "https://test-api-vod.example";
  public static final   String DEFAULT_HOST        = "https://api-vod.example";
  /**
   * The single %s takes the media id. Callers add further query parameters with "&", since the
   * path already holds a "?".
   */
  public static final   String MEDIA_DETAIL_PATH = "/vod/v1/platform/media/detail?mediaId=%s";
  
  public static String getHost() {
    String host;
    switch (RunModeConfig.getMode()) {
    case DEV:
      host = devHost;
      break;
    case TEST:
      host = testHost;
      break;
    case PRE:
      host = preHost;
      break;
    default:
      host = DEFAULT_HOST;
    }
    return host;
  }
  
  @Override
  public String getBaseUrl() {
    return getHost();
  }

}

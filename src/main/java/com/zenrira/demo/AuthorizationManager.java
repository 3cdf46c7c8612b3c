/*
 * BSYPlayerActivity reads these three fields when it creates its media player.
 */
package com.zenrira.demo;

/**
 * 播放器的授权信息，打开播放页之前设置
 */
public class AuthorizationManager {
    public static String tenantId;
    public static String userId;
    public static String accessToken;
}

package com.zenrira.demo;

/**
 * The authorization the demo player plays with; the host app sets it before it opens the player.
 */
public class AuthorizationManager {
    public static String tenantId;
    public static String userId;
    public static String accessToken;
}

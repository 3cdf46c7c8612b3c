package com.zenrira.warrior.core.http;

/**
 * The process-wide http settings the SDK's connections rely on.
 */
public class HttpInit {

    public static void init() {
        // HttpUtils asks for "Connection: Keep-Alive" on every request
        System.setProperty("http.keepAlive", "true");
    }
}

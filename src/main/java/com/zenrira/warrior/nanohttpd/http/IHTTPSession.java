package com.zenrira.warrior.nanohttpd.http;

import java.util.Map;

/**
 * One request as a handler sees it.
 */
public interface IHTTPSession {

    /** The request's path, decoded. */
    String getUri();

    /** The request headers, names in lower case. */
    Map<String, String> getHeaders();
}

/*
 * Pairs a numeric status code with its text description; implementers supply both values.
 */
package com.zenrira.warrior.nanohttpd.http.response;

public interface ResponseStatus {
    String getDescription();

    int getStatusCode();
}

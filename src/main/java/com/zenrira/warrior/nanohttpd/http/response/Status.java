/*
 * The two statuses the server answers with; each supplies the code and reason phrase that
 * Response.send writes into the status line.
 */
package com.zenrira.warrior.nanohttpd.http.response;

/**
 * The statuses the server answers with.
 */
public enum Status implements ResponseStatus {
    OK(200, "OK"),
    NOT_FOUND(404, "Not Found");

    private final int code;
    private final String description;

    Status(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public int getStatusCode() {
        return code;
    }
}

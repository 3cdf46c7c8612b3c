package com.zenrira.warrior.core.http;

/**
 * Canceler for processing api.
 */
public interface Cancelable {

    /**
     * Once cancelled, a request's pending result is no longer delivered.
     */
    void cancel();

    boolean isCanceled();
}

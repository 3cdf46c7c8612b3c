/*
 * Contract for tracking cancelable requests: register one, unregister one, and cancel every
 * tracked one.
 */
package net.rentarex;

import com.zenrira.warrior.core.http.Cancelable;

public interface RequestTracker {
    void add(Cancelable request);

    void remove(Cancelable request);

    void cancelAll();
}

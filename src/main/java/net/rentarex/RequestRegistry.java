/*
 * Keeps pending cancelable requests in a map so they can all be cancelled in one call.
 */
package net.rentarex;

import com.zenrira.warrior.core.http.Cancelable;

import java.util.HashMap;
import java.util.Map;

public class RequestRegistry implements RequestTracker {
    /**
     * Keyed by hashCode, so two requests with equal hash codes share one slot and the later add
     * replaces the earlier.
     */
    private final Map<Integer, Cancelable> requests = new HashMap<>();

    @Override
    public void add(Cancelable request) {
        requests.put(request.hashCode(), request);
    }

    @Override
    public void remove(Cancelable request) {
        requests.remove(request.hashCode());
    }

    @Override
    public void cancelAll() {
        for (Map.Entry<Integer, Cancelable> entry : requests.entrySet()) {
            entry.getValue().cancel();
        }
        // Clearing after the loop avoids changing the map while its entries are being iterated.
        requests.clear();
    }
}

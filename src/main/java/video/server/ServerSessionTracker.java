/*
 * Runs each accepted client connection on a ThreadUtils worker while holding it in a synchronized
 * list, so closeAll can close every open connection; unregister drops a connection from that list,
 * and requestCount counts calls to execute.
 */
package video.server;

import app.http.runner.RequestExecutor;
import com.zenrira.warrior.core.thread.ThreadUtils;
import com.zenrira.warrior.nanohttpd.http.ClientConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServerSessionTracker implements RequestExecutor {
    public long requestCount;
    private final List<ClientConnection> sessions;

    public ServerSessionTracker() {
        sessions = Collections.synchronizedList(new ArrayList<ClientConnection>());
    }

    @Override
    public void closeAll() {
        // copy of the list for thread safety
        for (ClientConnection connection : new ArrayList<>(sessions)) {
            connection.closeQuietly();
        }
    }

    public List<ClientConnection> getSessions() {
        return sessions;
    }

    @Override
    public void unregister(ClientConnection connection) {
        sessions.remove(connection);
    }

    @Override
    public void execute(ClientConnection connectionRunnable) {
        requestCount += 1;
        // Added before the task starts so closeAll can reach the connection even while it is still
        // running.
        sessions.add(connectionRunnable);
        ThreadUtils.execute(connectionRunnable);
    }

}

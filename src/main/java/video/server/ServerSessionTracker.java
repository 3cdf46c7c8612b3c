package video.server;

import app.http.runner.RequestExecutor;
import com.zenrira.warrior.core.thread.ThreadUtils;
import com.zenrira.warrior.nanohttpd.http.ClientHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServerSessionTracker implements RequestExecutor {
    public long requestCount;
    private final List<ClientHandler> sessions;

    public ServerSessionTracker() {
        sessions = Collections.synchronizedList(new ArrayList<ClientHandler>());
    }

    @Override
    public void closeAll() {
        // copy of the list for thread safety
        for (ClientHandler connection : new ArrayList<>(sessions)) {
            connection.a();
        }
    }

    public List<ClientHandler> getSessions() {
        return sessions;
    }

    @Override
    public void unregister(ClientHandler connection) {
        sessions.remove(connection);
    }

    @Override
    public void execute(ClientHandler connectionRunnable) {
        requestCount += 1;
        sessions.add(connectionRunnable);
        ThreadUtils.execute(connectionRunnable);
    }

}

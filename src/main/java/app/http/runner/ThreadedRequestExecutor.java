/*
 * Runs each client connection on its own daemon thread and keeps it in a shared list until
 * unregister removes it. execute counts, registers, then starts the thread, and closeAll closes
 * every connection still listed.
 */
package app.http.runner;

import com.zenrira.warrior.nanohttpd.http.ClientConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ThreadedRequestExecutor implements RequestExecutor {

    /**
     * Wrapped synchronized because adds and removes may come from different threads.
     */
    private final List<ClientConnection> runningRequests = Collections
            .synchronizedList(new ArrayList<ClientConnection>());


    /**
     * The number for next thread name.
     */
    public long threadCount;

    /**
     * Close all the current requests.
     */
    @Override
    public void closeAll() {
        // Iterates a copy, since closing may lead to unregister removing entries from the live
        // list mid-loop.
        for (ClientConnection clientConnection : new ArrayList<ClientConnection>(this.runningRequests)) {
            clientConnection.closeQuietly();
        }
    }

    public List<ClientConnection> getRunningRequests() {
        return runningRequests;
    }

    public Thread createThread(final ClientConnection request) {
        Thread t = new Thread(request);
        t.setDaemon(true);
        // threadCount is already incremented in execute, so the first thread is named #1.
        t.setName("NanoHttpd Request Processor (#" + threadCount + ")");
        return t;
    }

    /**
     * Remove the request from request pool.
     */
    @Override
    public void unregister(final ClientConnection finished) {
        this.runningRequests.remove(finished);
    }


    /**
     * Starts a new thread to process the request.
     */
    @Override
    public void execute(final ClientConnection request) {
        ++this.threadCount;
        // Listed before the thread starts so closeAll can reach it at once.
        this.runningRequests.add(request);
        Thread requestThread = createThread(request);
        requestThread.start();
    }
}

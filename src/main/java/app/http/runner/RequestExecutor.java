package app.http.runner;

import com.zenrira.warrior.nanohttpd.http.ClientConnection;

/**
 * Contract for running client connections: execute starts one, unregister drops a finished one,
 * closeAll closes them all.
 */
public interface RequestExecutor {

    /**
     * Close all current requests.
     */
    void closeAll();

    /**
     * 注销请求
     *
     * @param finished finished
     */
    void unregister(ClientConnection finished);

    /**
     * 执行实际的业务请求
     *
     * @param clientConnection client connection
     */
    void execute(ClientConnection clientConnection);

}

package com.zenrira.warrior.nanohttpd.http;

import com.zenrira.warrior.nanohttpd.http.response.Response;
import com.zenrira.warrior.nanohttpd.http.response.Status;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;

import app.functional.Factory;
import app.functional.ThrowingSupplier;
import app.http.runner.RequestExecutor;
import app.http.runner.ThreadedRequestExecutor;
import app.socket.PlainServerSocketFactory;
import app.tempfile.TempFileManager;
import app.tempfile.TempFileManagerFactory;

/**
 * The embedded HTTP server: listens on 127.0.0.1 and hands each connection to its
 * RequestExecutor; subclasses answer requests by overriding serve.
 */
public class NanoHTTPD extends HttpServer {

    /** The port it listens on (the bound one once started). */
    protected int port;
    private final ThrowingSupplier<ServerSocket, IOException> serverSocketFactory = new PlainServerSocketFactory();
    final Factory<TempFileManager> tempFileManagerFactory = new TempFileManagerFactory();
    RequestExecutor executor = new ThreadedRequestExecutor();
    private volatile ServerSocket serverSocket;
    private Thread listener;

    public NanoHTTPD(int port) {
        this.port = port;
    }

    /** Handles a request: by default hands it to serve. */
    public Response handle(IHTTPSession session) {
        return serve(session);
    }

    /** Serves a request: 404 by default. */
    public Response serve(IHTTPSession session) {
        return Response.newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "Not Found");
    }

    public boolean isAlive() {
        return serverSocket != null && !serverSocket.isClosed() && listener != null && listener.isAlive();
    }

    public void setRequestExecutor(RequestExecutor executor) {
        this.executor = executor;
    }

    /** Starts listening: each accepted socket gets the read timeout; daemon marks the listener. */
    public void start(int timeout, boolean daemon) throws IOException {
        final ServerSocket socket = serverSocketFactory.get();
        try {
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        } catch (IOException e) {
            safeClose(socket);
            throw e;
        }
        port = socket.getLocalPort();
        serverSocket = socket;
        listener = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    if (timeout > 0) {
                        client.setSoTimeout(timeout);
                    }
                    executor.execute(new ClientConnection(this, client));
                } catch (IOException e) {
                    LOG.log(Level.FINE, "accept ended", e);
                }
            }
        }, "NanoHttpd Main Listener");
        listener.setDaemon(daemon);
        listener.start();
    }

    /** Stops: closes the socket and every open connection, and waits for the listener to end. */
    public void stop() {
        safeClose(serverSocket);
        executor.closeAll();
        if (listener != null) {
            try {
                listener.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}

package com.zenrira.warrior.nanohttpd.http;

import java.io.Closeable;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * What the server's parts share: its logger and a close that never throws.
 */
public abstract class HttpServer {

    public static final Logger LOG = Logger.getLogger(HttpServer.class.getName());

    public static void safeClose(Object closeable) {
        try {
            if (closeable instanceof Closeable) {
                ((Closeable) closeable).close();
            }
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "could not close", e);
        }
    }
}

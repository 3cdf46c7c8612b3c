/*
 * Each close overload forwards to the matching closeQuietly, chosen at compile time by the
 * argument's static type.
 */
package common;

import java.io.Closeable;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Closes streams and connections. Every method takes null and never throws.
 */
public class StreamUtils {

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static void close(HttpURLConnection connection) {
        closeQuietly(connection);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Runtime exceptions are swallowed as well as IOException.
                closeable.close();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    public static void closeQuietly(HttpURLConnection connection) {
        if (connection != null) {
            try {
                // A connection is released with disconnect, since HttpURLConnection is not
                // Closeable.
                connection.disconnect();
            } catch (RuntimeException ignored) {
            }
        }
    }
}

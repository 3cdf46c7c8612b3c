/*
 * Serves one request per socket. Session.read parses the request line and headers and copies any
 * body into a temp file. The server's handle then builds the response, which gets cookie headers
 * before it is sent. Whatever happens, the temp files are cleared, the socket is closed and the
 * connection is unregistered from the executor.
 */
package com.zenrira.warrior.nanohttpd.http;

import com.zenrira.warrior.nanohttpd.http.response.Response;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import app.cookie.CookieStore;
import app.tempfile.TempFileManager;

/**
 * One accepted socket: reads one request, has the server answer it, writes the response and
 * closes, so no idle connection holds the executor's thread. Run by the server's RequestExecutor.
 */
public class ClientConnection implements Runnable {

    private final NanoHTTPD server;
    private final Socket socket;

    ClientConnection(NanoHTTPD server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    public void closeQuietly() {
        HttpServer.safeClose(socket);
    }

    @Override
    public void run() {
        // Each connection gets its own temp file manager, and clear in finally removes the body
        // file whatever the outcome.
        TempFileManager tempFiles = server.tempFileManagerFactory.create();
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            Session session = Session.read(in, tempFiles);
            // Null when the stream ended before a request line, so nothing is written back.
            if (session != null) {
                Response response = server.handle(session);
                new CookieStore(session.headers).addHeaders(response);
                response.send(out);
            }
        } catch (Exception e) {
            // Read timeouts, malformed input and write failures all end here, logged at FINE, and
            // the client gets no response.
            HttpServer.LOG.log(Level.FINE, "connection ended", e);
        } finally {
            tempFiles.clear();
            closeQuietly();
            // Unregistered only after closing, so the executor stops tracking a connection that is
            // already shut.
            server.executor.unregister(this);
        }
    }

    private static final class Session implements IHTTPSession {
        final Map<String, String> headers = new HashMap<>();
        private String path;

        /** The request on the stream, or null if none came; a body goes to a temp file. */
        static Session read(InputStream in, TempFileManager tempFiles) throws Exception {
            String line = readLine(in);
            if (line == null || line.isEmpty()) {
                return null;
            }
            Session session = new Session();
            String[] parts = line.split(" ");
            // Example: "GET /a%20b?x=1 HTTP/1.1" gives target /a%20b?x=1 and path "/a b";
            // URLDecoder also turns '+' into a space, and a line with no space gives "/".
            String target = parts.length > 1 ? parts[1] : "/";
            int query = target.indexOf('?');
            session.path = URLDecoder.decode(query < 0 ? target : target.substring(0, query), "UTF-8");
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    // Names are trimmed and lower-cased, a repeated header keeps its last value,
                    // and a line with no colon, or with one at index 0, is skipped.
                    session.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                }
            }
            String length = session.headers.get("content-length");
            // A non-numeric Content-Length throws here and ends the connection through run's
            // catch.
            long remaining = length == null ? 0 : Long.parseLong(length);
            if (remaining > 0) {
                OutputStream body = tempFiles.createFile(null).getOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                // Reads at most the declared count, stopping early if the stream ends first.
                while (remaining > 0 && (read = in.read(buffer, 0, (int) Math.min(buffer.length, remaining))) != -1) {
                    body.write(buffer, 0, read);
                    remaining -= read;
                }
            }
            return session;
        }

        private static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int c;
            // CR bytes are dropped, so both CRLF and a bare LF end a line.
            while ((c = in.read()) != -1 && c != '\n') {
                if (c != '\r') {
                    line.write(c);
                }
            }
            // Null only at end of stream with nothing read, while a blank line gives the empty
            // string that ends the headers; ISO-8859-1 maps each byte to one char.
            return c == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1.name());
        }

        @Override
        public String getUri() {
            return path;
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }
    }
}

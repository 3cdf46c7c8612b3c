/*
 * Holds a status, a type, a stream and a declared length. send writes the status line with
 * Content-Type, Content-Length and Connection: close, then the Set-Cookie lines added by
 * addCookieHeader, then copies up to length bytes and closes the stream.
 */
package com.zenrira.warrior.nanohttpd.http.response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A fixed-length response: status, type, and length bytes of a stream.
 */
public class Response {

    private final ResponseStatus status;
    private final String mimeType;
    private final InputStream data;
    private final long length;
    /**
     * Each entry becomes its own Set-Cookie line, in the order added.
     */
    private final List<String> cookieHeaders = new ArrayList<>();

    private Response(ResponseStatus status, String mimeType, InputStream data, long length) {
        this.status = status;
        this.mimeType = mimeType;
        this.data = data;
        this.length = length;
    }

    public static Response newFixedLengthResponse(ResponseStatus status, String mimeType, String text) {
        // Encoded as UTF-8 first, so the length counts bytes: "é" counts 2.
        return newFixedLengthResponse(status, mimeType, text.getBytes(StandardCharsets.UTF_8));
    }

    public static Response newFixedLengthResponse(ResponseStatus status, String mimeType, byte[] data) {
        return newFixedLengthResponse(status, mimeType, new ByteArrayInputStream(data), data.length);
    }

    public static Response newFixedLengthResponse(ResponseStatus status, String mimeType, InputStream data, long length) {
        return new Response(status, mimeType, data, length);
    }

    public void addCookieHeader(String cookie) {
        cookieHeaders.add(cookie);
    }

    /** Writes the response and closes its stream. */
    public void send(OutputStream out) throws IOException {
        try {
            // Connection: close matches ClientConnection, which closes the socket after one
            // response.
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status.getStatusCode()).append(' ')
                    .append(status.getDescription()).append("\r\nContent-Type: ").append(mimeType)
                    .append("\r\nContent-Length: ").append(length).append("\r\nConnection: close\r\n");
            for (String cookie : cookieHeaders) {
                head.append("Set-Cookie: ").append(cookie).append("\r\n");
            }
            // The extra CRLF is the blank line that ends the head.
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            byte[] buffer = new byte[16 * 1024];
            long remaining = length;
            int read;
            // Copies in 16 KiB chunks and never past length: for 20000 it reads 16384, then 3616.
            // A longer stream is cut off, and a shorter one stops at its end.
            while (remaining > 0 && (read = data.read(buffer, 0, (int) Math.min(buffer.length, remaining))) != -1) {
                out.write(buffer, 0, read);
                remaining -= read;
            }
            out.flush();
        } finally {
            // Closed even when writing fails.
            data.close();
        }
    }
}

/*
 * Builds HTTP request bodies that pair a content type with a fixed byte array and write those
 * bytes unchanged to an output stream. fromJson and fromMap serialize to UTF-8 JSON text and pass
 * the bytes to create. create returns an anonymous subclass that keeps the type and bytes in
 * captured final variables.
 */
package com.zenrira.warrior.core.http;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RequestBody {
    public static RequestBody fromJson(JSONObject jsonObject) {
        return create("application/json;charset=UTF-8",
                jsonObject.toString().getBytes(Charset.forName("UTF-8")));
    }

    /**
     * Nested Map values become nested JSONObjects by recursion, and the cast expects each nested
     * map to be a HashMap<String, Object>, so another Map type throws ClassCastException. putOpt
     * skips entries whose key or value is null. On JSONException the result is an empty object,
     * not a partly filled one.
     */
    private static JSONObject toJsonObject(HashMap<String, Object> requestMap) {
        JSONObject jsonObject = new JSONObject();

        try {
            for (Map.Entry<String, Object> entry : requestMap.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof Map) {
                    value = toJsonObject((HashMap<String, Object>) value);
                }
                jsonObject.putOpt(entry.getKey(), value);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            return new JSONObject();
        }
        return jsonObject;
    }

    public static RequestBody fromMap(HashMap<String, Object> requestMap) {
        return create("application/json;charset=UTF-8",
                toJsonObject(requestMap).toString().getBytes(Charset.forName("UTF-8")));
    }

    public static RequestBody create(final String contentType, final byte[] content) {
        return new RequestBody() {
            @Override
            public String getContentType() {
                return contentType;
            }

            // Decodes content with the platform default charset, so this text is for display and
            // need not match the bytes that writeTo sends.
            @Override
            public String toString() {
                return "RequestBody{" +
                        "contentType='" + contentType + '\'' +
                        ", content='" + new String(content) + '\'' +
                        '}';
            }

            @Override
            public void writeTo(OutputStream sink) throws IOException {
                sink.write(content);
            }
        };
    }

    public abstract String getContentType();

    public abstract void writeTo(OutputStream sink) throws IOException;
}

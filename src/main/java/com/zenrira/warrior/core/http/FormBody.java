/*
 * Encodes name/value pairs as an application/x-www-form-urlencoded request body. Builder collects
 * the pairs in order, and build copies both lists. writeTo encodes every pair with URLEncoder in
 * UTF-8 and writes the joined bytes; toString encodes the same way for logging.
 */
package com.zenrira.warrior.core.http;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public final class FormBody extends RequestBody {
    private static final String CONTENT_TYPE = "application/x-www-form-urlencoded";

    /**
     * Parallel lists: index i of each list holds one pair, so both must be the same size. Despite
     * the names, they hold raw text that encodeBody encodes.
     */
    private final List<String> encodedNames;
    private final List<String> encodedValues;

    public FormBody(List<String> encodedNames, List<String> encodedValues) {
        this.encodedNames = encodedNames;
        this.encodedValues = encodedValues;
    }


    /**
     * Encodes each side, then joins with '=' and '&'. For example, names a and "b c" with values 1
     * and "x&y" give a=1&b+c=x%26y. A null name or value makes URLEncoder throw.
     */
    private String encodeBody() throws UnsupportedEncodingException {
        StringBuilder content = new StringBuilder();
        final int size = encodedNames.size();
        for (int i = 0; i < size; i++) {
            if (i > 0)
                content.append('&');
            content.append(URLEncoder.encode(encodedNames.get(i), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(encodedValues.get(i), "UTF-8"));
        }
        return content.toString();
    }

    @Override
    public String toString() {
        String content = null;
        try {
            content = encodeBody();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "FormBody{" +
                "contentType='" + CONTENT_TYPE + '\'' +
                ", content='" + content + '\'' +
                '}';
    }


    @Override
    public void writeTo(OutputStream out) throws IOException {
        byte[] bytes = encodeBody().getBytes(Charset.forName("UTF-8"));
        out.write(bytes);
    }


    @Override
    public String getContentType() {
        return CONTENT_TYPE;
    }

    public static final class Builder {
        private final List<String> names = new ArrayList<>();
        private final List<String> values = new ArrayList<>();

        public Builder add(String name, String value) {
            names.add(name);
            values.add(value);
            return this;
        }

        public FormBody build() {
            // Copies, so add() after build() leaves bodies already built as they are.
            return new FormBody(new ArrayList<>(names), new ArrayList<>(values));
        }
    }

}

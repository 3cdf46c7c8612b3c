/*
 * An M3U8 item whose type, and so file extension, is "key".
 */
package app.m3u8;

public class M3u8KeyItem extends M3u8Item {
    public static final String TYPE_KEY = "key";

    public M3u8KeyItem(String uri) {
        super(uri);
    }

    @Override
    public String getType() {
        return TYPE_KEY;
    }
}

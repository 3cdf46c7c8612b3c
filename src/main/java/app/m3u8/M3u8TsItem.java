/*
 * An M3U8 item whose type, and so file extension, is "ts".
 */
package app.m3u8;

public class M3u8TsItem extends M3u8Item {
    public static final String TYPE_TS = "ts";

    public M3u8TsItem(String uri) {
        super(uri);
    }

    @Override
    public String getType() {
        return TYPE_TS;
    }
}

/*
 * Models one downloadable entry of an M3U8 playlist, kept by URI with a downloaded flag.
 * Subclasses supply the type, which becomes the extension of a local file name built from the MD5
 * hex of the URI. Equality and hashing use the URI alone.
 */
package app.m3u8;

import android.text.TextUtils;

import common.Md5Utils;

/**
 * M3U8 item's model.
 */
public abstract class M3u8Item {

    private String uri;
    private boolean downloaded;

    public M3u8Item(String uri) {
        this.uri = uri;
    }

    /**
     * Get file name. Use the hashed item URI joined with the type.
     *
     * @return file name
     */
    public String getFileName() {
        // For example, a ts item yields md5Hex(uri) + ".ts".
        return Md5Utils.md5Hex(uri) + "." + getType();
    }

    public abstract String  getType();

    public String getUri() {
        return uri;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class compare keeps a key item and a ts item with one URI unequal.
        if (o == null || getClass() != o.getClass()) return false;
        M3u8Item m3u8Item = (M3u8Item) o;
        return TextUtils.equals(this.uri, m3u8Item.uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public String toString() {
        return "M3U8Item{" +
                "fileUri='" + uri + '\'' +
                "type='" + getType() + '\'' +
                '}';
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}

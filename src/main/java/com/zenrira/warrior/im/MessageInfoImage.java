/*
 * Adds image fields to a MessageInfo: two int sizes and two URL strings, each with a plain getter
 * and setter. Fields hold 0 and null until set, and no value is checked.
 */
package com.zenrira.warrior.im;

/**
 * An image message: sizes of the shown (thumbnail) image, and the original and thumbnail URLs.
 */
public class MessageInfoImage extends MessageInfo {
    private int width;
    private int height;
    private String url;
    private String thumbnailUrl;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public int getMsgType() {
        // Fixed for this class, so the type does not depend on any field.
        return MSG_TYPE_IMAGE;
    }
}

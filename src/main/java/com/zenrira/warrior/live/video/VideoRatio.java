package com.zenrira.warrior.live.video;

/**
 * The shape of the live picture: 16:9 until useOriginalRatio() asks for the video's own.
 */
public class VideoRatio {
    private int width;
    private int height;
    private boolean original;

    public void useOriginalRatio() {
        original = true;
    }

    void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Height over width.
     */
    float heightRatio() {
        return original && width > 0 && height > 0 ? (float) height / width : 9f / 16f;
    }
}

/*
 * Immutable width and height pair with parsing from text, value equality and a mapping from pixel
 * count to a quality code. parse reads strings such as "1280x720", and getQualityCode compares
 * width × height against the VideoQuality pixel thresholds from smallest to largest. equals and
 * hashCode both depend only on the two dimensions.
 */
package com.zenrira.warrior.live;

public class VideoSize {
    private final int width;

    private final int height;

    public VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }

    /**
     * Parses a size specification ("width*height" or "widthxheight") to a VideoSize object.
     */
    public static VideoSize parse(String sizeString) throws NumberFormatException {
        // '*' is looked for first, so in "640*480x" the split happens at the '*' and "480x" then
        // fails to parse as a number.
        int xPos = sizeString.indexOf('*');
        if (xPos < 0) {
            xPos = sizeString.indexOf('x');
        }
        if (xPos < 0) {
            throw invalidSizeException(sizeString);
        }

        // For "1280x720" the separator is at index 4, giving width 1280 and height 720. Spaces or
        // an empty side make parseInt fail, and that failure is reported with the whole input in
        // the message.
        try {
            int width = Integer.parseInt(sizeString.substring(0, xPos));
            int height = Integer.parseInt(sizeString.substring(xPos + 1));
            return new VideoSize(width, height);
        } catch (NumberFormatException nfe) {
            throw invalidSizeException(sizeString);
        }
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (o instanceof VideoSize) {
            VideoSize size = (VideoSize) o;
            return width == size.width && height == size.height;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Rotates width by 16 bits and XORs it with height, so width and height land in different
        // halves. For example 1x2 hashes to 0x00010002 = 65538, while 2x1 gives 131073.
        return height ^ ((width << (Integer.SIZE / 2)) | (width >>> (Integer.SIZE / 2)));
    }

    private static NumberFormatException invalidSizeException(String s) {
        throw new NumberFormatException("Invalid Size: \"" + s + '"');
    }

    /**
     * Pixel thresholds in ascending order: 307200, 921600, 2073600, 3686400 and 8847360.
     * getQualityCode relies on this ordering.
     */
    public enum VideoQuality {
        LSD("lsd", 640 * 480), //标清
        LHD("lhd", 1280 * 720), // 高清
        LUD("lud", 1920 * 1080),// 超清
        _2K("2k", 2560 * 1440), // 2k
        _2KPLUS("2k_plus", 3840 * 2304); // 2k+

        VideoQuality(String code, int pixels) {
            this.code = code;
            this.pixels = pixels;
        }

        private String code;
        private int pixels;

        public String getCode() {
            return code;
        }

        public int getPixels() {
            return pixels;
        }
    }

    public String getQualityCode() {
        // 1280x720 = 921600, which is not above LSD's limit only if it is at most 307200, so the
        // first check fails and the LHD check (≤ 921600) returns "lhd". 1920x1200 = 2304000
        // exceeds 2073600 and returns "2k". Anything above 3686400 is "2k_plus".
        long pixels = width * height;
        if (pixels <= VideoQuality.LSD.getPixels()) {
            return VideoQuality.LSD.getCode();
        } else if (pixels <= VideoQuality.LHD.getPixels()) {
            return VideoQuality.LHD.getCode();
        } else if (pixels <= VideoQuality.LUD.getPixels()) {
            return VideoQuality.LUD.getCode();
        } else if (pixels <= VideoQuality._2K.getPixels()) {
            return VideoQuality._2K.getCode();
        } else {
            return VideoQuality._2KPLUS.getCode();
        }
    }

}

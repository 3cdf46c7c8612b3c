/*
 * Unchecked exception for download failures, built from a message, a message plus a cause, or only
 * a cause.
 */
package com.zenrira.warrior.video.downloader;

/**
 * 下载错误
 */
public class DownloadException extends RuntimeException {

    public DownloadException(String message) {
        super(message);
    }

    public DownloadException(String message, Throwable cause) {
        super(message, cause);
    }

    public DownloadException(Throwable cause) {
        super(cause);
    }
}

package com.zenrira.warrior.video.downloader;

import java.io.IOException;

public interface Downloader {

    /**
     * 下载
     *
     * @return true 下载完成
     */
    boolean download() throws IOException;

    void setListener(ProgressListener listener);

    public interface ProgressListener {

        /**
         * 是否在运行状态，false 会取消下载
         */
        boolean isRunning();

        /**
         * 下载进度
         *
         * @param readCount  读取的字节数
         * @param readTotal  当前总共读取的字节数
         * @param totalCount 总字节数
         */
        void onProgress(long readCount, long readTotal, long totalCount);
    }
}

/*
 * Downloads one file over HTTP into a '.downloading' file, resuming from that file's current
 * length with a Range request, and renames it to the final name when the stream ends. The optional
 * ProgressListener is polled after setup and on every chunk so a caller can cancel, and it
 * receives progress after each write. An IOException triggers a one-second pause and a recursive
 * retry that resumes from whatever reached disk. There are at most five retries, counted on the
 * instance. Cancellation makes download() return false or rethrow, and the partial file stays in
 * place.
 */
package com.zenrira.warrior.video.downloader;

import android.os.SystemClock;

import com.zenrira.warrior.video.utils.VideoLog;
import common.StreamUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class RangeDownloader implements Downloader {
    private static final String TAG = "RangeDownloader";
    private static final int TIMEOUT_MS = 15000;

    private final String url;
    private final File directory;
    private final String fileName;

    private ProgressListener listener;
    /**
     * Shared by all download() calls on this instance and never reset, so at most 5 retries in
     * total. Each retry adds one level of recursion.
     */
    private int retryCount = 0;

    public RangeDownloader(String url, File directory, String fileName) {
        this.url = url;
        this.directory = directory;
        this.fileName = fileName;
    }

    /**
     * With no listener, the download is never cancelled.
     */
    private boolean shouldContinue() {
        return listener == null || listener.isRunning();
    }

    @Override
    public boolean download() throws IOException {
        InputStream inputStream = null;
        RandomAccessFile downloadFile = null;
        HttpURLConnection connection = null;
        File downloadingFile = null;

        try {
            File resultFile = new File(directory, fileName);
            if (resultFile.exists()) {
                VideoLog.d(TAG, "文件已经存在 downloadUrl=" + url + " fileName=" + fileName);
                return true;
            }
            downloadingFile = new File(directory, fileName + ".downloading");
            // File.length() is 0 when the partial file does not exist, so a fresh download
            // requests 'bytes=0-'.
            long downloadSize = downloadingFile.length();
            VideoLog.d(TAG, "下载切片文件 downloadUrl=" + url + " fileName=" + fileName + " startOffset=" + downloadSize);
            connection = openConnection(url, downloadSize);
            // Checked before getResponseCode() sends the request, so a cancel during setup returns
            // false without any transfer.
            if (!shouldContinue()) {
                return false;
            }
            // A server that ignores the range sends the whole file, so it is written from the start.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                downloadSize = 0;
            }
            // With a 206, the content length covers only the remaining part; for example, 300
            // bytes on disk plus 700 returned gives totalSize 1000. An unknown length (-1) with
            // 300 on disk gives 299.
            final long totalSize = connection.getContentLength() + downloadSize;
            // Any other code raises DownloadException, which is unchecked and so bypasses the
            // retry catch below.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK &&
                    connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                throw new DownloadException("请求数据错误 responseCode=" + connection.getResponseCode());
            }
            inputStream = connection.getInputStream();
            // 'rwd' syncs each write, so the file length stays accurate for resuming after a
            // failure or cancel.
            downloadFile = new RandomAccessFile(downloadingFile, "rwd");
            downloadFile.seek(downloadSize);
            byte[] buffer = new byte[1024 * 1024];
            int readCount;
            long lastReportTime = 0;
            while ((readCount = inputStream.read(buffer)) != -1) {
                // Checked on each chunk of up to 1 MiB. Returning false keeps the partial file for
                // a later resume.
                if (!shouldContinue()) {
                    return false;
                }
                downloadFile.write(buffer, 0, readCount);
                downloadSize += readCount;
                // lastReportTime starts at 0, so the first chunk is logged, and after that at most
                // one log every 5 seconds.
                if (System.currentTimeMillis() - lastReportTime > 1000 * 5) {
                    lastReportTime = System.currentTimeMillis();
                    VideoLog.d(TAG, "download file progress readCount=" + readCount + " downloadSize=" + downloadSize + " totalSize=" + totalSize);
                }
                // Copied to a local so that a concurrent setListener(null) between the null check
                // and the call cannot cause a NullPointerException.
                final ProgressListener listener = this.listener;
                if (listener != null) {
                    listener.onProgress(readCount, downloadSize, totalSize);
                }
            }
            // Renamed only when the stream ends normally, so the final name appears only for a
            // completed stream.
            downloadingFile.renameTo(resultFile);
            VideoLog.d(TAG, "下载切片文件完成 fileUri=" + url + " fileName=" + fileName);
            return true;
        } catch (IOException e) {
            // 失败后重试，最多 5 次
            SystemClock.sleep(1000);
            VideoLog.w(TAG, "下载失败 count:" + retryCount + ", isRunning:" + shouldContinue() + ", e:" + e.getMessage());
            // A cancelled download is not retried; the original exception goes to the caller.
            if (!shouldContinue()) {
                throw e;
            }
            if (retryCount >= 5) {
                throw e;
            } else {
                retryCount += 1;
                // The retry re-reads the partial file length, so it resumes where the failed
                // attempt stopped. This call's finally still closes the old streams after the
                // retry returns.
                return download();
            }
        } finally {
            StreamUtils.close(connection);
            StreamUtils.close(inputStream);
            StreamUtils.close(downloadFile);
        }
    }

    @Override
    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    private HttpURLConnection openConnection(String url, long startOffset) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestProperty("Range", "bytes=" + startOffset + "-");
        return connection;
    }
}

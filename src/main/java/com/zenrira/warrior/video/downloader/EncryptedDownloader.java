/*
 * Downloads one file over HTTP, encrypts the complete body and stores the ciphertext under the
 * target name. download() returns true at once if the final file already exists. Otherwise it
 * requests from offset 0 and reads the whole response into memory. It then encrypts it with AES
 * using an IV derived from the device fingerprint, writes it to a '.downloading' file and renames
 * that to the final name. Connection and streams are closed in finally on every path. Status codes
 * other than 200 or 206, encryption failures and I/O errors all propagate to the caller.
 */
package com.zenrira.warrior.video.downloader;

import com.zenrira.warrior.core.BSYSdk;
import com.zenrira.warrior.core.utils.AesUtils;
import com.zenrira.warrior.video.utils.VideoLog;
import common.DeviceFingerprint;
import common.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class EncryptedDownloader implements Downloader {
    private static final String TAG = "EncryptedDownloader";
    /**
     * Used for both the connect and the read timeout, in milliseconds (15 s).
     */
    private static final int TIMEOUT_MS = 15000;

    private final String url;
    private final File directory;
    private final String fileName;

    private ProgressListener listener;

    public EncryptedDownloader(String url, File directory, String fileName) {
        this.url = url;
        this.directory = directory;
        this.fileName = fileName;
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
            // Always 0 here, so the Range header asks for the whole resource and writing starts at
            // the beginning of the file.
            long downloadSize = 0;
            VideoLog.d(TAG, "下载切片文件 downloadUrl=" + url + " fileName=" + fileName + " startOffset=" + downloadSize);
            connection = openConnection(url, downloadSize);
            // getContentLength() is -1 when the length is unknown. The total is only logged; for
            // example, a 2048-byte body gives totalSize 2048.
            final long totalSize = connection.getContentLength() + downloadSize;
            // Only 200 and 206 are accepted; any other code raises the unchecked
            // DownloadException. The request has already been sent by getContentLength().
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK &&
                    connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                throw new DownloadException("请求数据错误 responseCode=" + connection.getResponseCode());
            }
            inputStream = connection.getInputStream();
            // In 'rwd' mode each write of file content reaches storage synchronously.
            downloadFile = new RandomAccessFile(downloadingFile, "rwd");
            downloadFile.seek(downloadSize);
            // Encryption needs the whole body, so every chunk is collected in memory before
            // anything is written.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024 * 16];
            int readCount;
            while ((readCount = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, readCount);
            }
            // The ciphertext size can differ from the source size, which is why both are logged.
            byte[] encryptedData = encrypt(byteArrayOutputStream.toByteArray());
            VideoLog.d(TAG, "download file progress srcSize=" + byteArrayOutputStream.size() + " encryptSize=" + encryptedData.length + " totalSize=" + totalSize);
            downloadFile.write(encryptedData);
            // The final name appears only after the full ciphertext is written, so an existing
            // result file at the top of download() comes from an earlier completed run.
            downloadingFile.renameTo(resultFile);
            VideoLog.d(TAG, "下载切片文件完成 fileUri=" + url + " fileName=" + fileName);
            return true;
        } finally {
            StreamUtils.close(connection);
            StreamUtils.close(inputStream);
            StreamUtils.close(downloadFile);
        }
    }

    /**
     * Passes the fingerprint of the SDK context to AesUtils.deriveIv and encrypts with the
     * resulting IV. Any failure becomes a DownloadException that carries only the cause's message.
     */
    private byte[] encrypt(byte[] data) {
        String fingerprint = DeviceFingerprint.getFingerprint(BSYSdk.getContext());
        try {
            byte[] ivBytes = AesUtils.deriveIv(fingerprint);
            return AesUtils.encrypt(ivBytes, data);
        } catch (Exception e) {
            throw new DownloadException("加密key数据失败 e=" + e.getMessage());
        }
    }

    @Override
    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the connection but does not connect; the request is sent on the first status or
     * header query. The open-ended Range 'bytes=N-' asks for everything from offset N.
     */
    private HttpURLConnection openConnection(String url, long startOffset) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestProperty("Range", "bytes=" + startOffset + "-");
        return connection;
    }
}

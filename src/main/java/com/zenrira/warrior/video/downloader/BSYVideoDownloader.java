/*
 * Downloads an HLS video for offline playback. start() marks the job DOWNLOAD and, on a worker
 * thread, loads the media detail once, picks a variant, saves it to the offline database and
 * parses its playlist into m3u8Data. startDownload then fetches each segment not yet downloaded,
 * rewrites the playlist text to local file names, writes it to outputFile and sends a completion
 * report, whose success sets FINISH. pause() works only by changing curStatus, which the worker
 * and each Downloader read through isRunning(). A later start() resumes from the cached playlist
 * and its downloaded flags.
 */
package com.zenrira.warrior.video.downloader;

import android.text.TextUtils;

import app.async.ResultListener;
import app.m3u8.M3u8Item;
import app.m3u8.M3u8Playlist;
import app.playback.retry.RetryMode;
import app.storage.offline.OfflineMediaDbManager;
import common.StreamUtils;
import com.zenrira.warrior.core.BSYSdk;
import com.zenrira.warrior.core.thread.ThreadUtils;
import com.zenrira.warrior.report.enclosure.ReportRequest;
import com.zenrira.warrior.report.enclosure.VodReports;
import com.zenrira.warrior.video.Definition;
import com.zenrira.warrior.video.downloader.bean.VideoData;
import com.zenrira.warrior.video.player.exception.ErrorCode;
import com.zenrira.warrior.video.usecase.MediaDetailLoader;
import com.zenrira.warrior.video.utils.VideoLog;
import media.VideoInfo;
import player.error.PlayerException;
import video.m3u8.M3u8Parser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * m3u8 下载管理类
 * 点播
 */
public class BSYVideoDownloader {
    /**
     * Status codes held in curStatus: WAIT at construction, DOWNLOAD after start(), PAUSE after
     * pause(), ERROR from handleError, and FINISH only once the completion report succeeds.
     */
    public static final int WAIT = 1;

    public static final int DOWNLOAD = 2;

    public static final int PAUSE = 3;

    public static final int FINISH = 4;

    public static final int ERROR = 5;

    private static final String TAG = "M3U8Downloader";

    private final String tenantId;
    private final String mediaId;
    private final File outputFile;
    private Definition definition;

    private final MediaDetailLoader mediaUseCase;
    private M3u8Playlist m3u8Data;

    private DownloadListener downloadListener;

    private AtomicInteger curStatus = new AtomicInteger(WAIT);
    /**
     * Fraction from 0 to 1 of segments finished; each segment adds 1/size, so with 4 segments it
     * steps 0.25, 0.5, 0.75, 1.
     */
    private float totalProgress;//总进度

    private final String tenantUserId;

    /**
     * onItemProgress adds each chunk to readTotalCount and, once more than a second has passed,
     * sets speed to the bytes read since the previous update; startDownloadItem resets all four.
     */
    public long lastComputeTime = 0; //上一次计算的时间
    public long readTotalCount = 0; //读取到的文件大小
    public long lastReadTotalCount = 0; //上一次读取到的大小
    public long speed = 0;//每秒的大小

    private long lastPrintProgressLogTime = 0; //上一次打印下载进度的时间

    /**
     * Set by getM3u8UrlByDefinition and read by getReportParams, so both reports describe the
     * chosen variant; they are null until a variant is picked.
     */
    private String tempDownloadVid;
    private String tempDownloadUrl;
    private String tempDefinitionKey;

    public BSYVideoDownloader(String accessToken, VideoData videoData) {
        tenantId = videoData.getTenantId();
        tenantUserId = videoData.getUserId();
        mediaId = videoData.getMediaId();
        outputFile = videoData.getOutputFile();
        definition = videoData.getDefinition();

        if (videoData.getDefinition() != null) {
            definition = videoData.getDefinition();
        }

        // Throws PlayerException if mediaId, accessToken or tenantId is empty or outputFile is
        // null; the token is then set on the MediaDetailLoader class, not on this instance.
        if (TextUtils.isEmpty(mediaId) || outputFile == null || TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(tenantId)) {
            throw new PlayerException(ErrorCode.SDK_NOT_INIT, "初始化参数异常 videoData=" + videoData.toString());
        }
        MediaDetailLoader.setAccessToken(accessToken);
        mediaUseCase = new MediaDetailLoader();
    }

    private DownloadListener getDownloadListener() {
        return downloadListener;
    }

    /**
     * Takes the first entry whose resolution maps to the wanted definition, or else the first
     * entry. An empty list throws, which start() reports through handleError.
     */
    private VideoInfo getM3u8UrlByDefinition(List<VideoInfo> playList) {
        VideoInfo vid = playList.get(0);
        for (VideoInfo item : playList) {
            Definition itemDefinition = Definition.fromKey(item.getResolution());
            if (itemDefinition == definition) {
                vid = item;
                break;
            }
        }
        tempDownloadVid = vid.getVideoId();
        tempDownloadUrl = vid.getPlayURL();
        tempDefinitionKey = vid.getResolution();

        return vid;
    }

    private HashMap<String, Object> getReportParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mediaId", mediaId);
        params.put("videoId", tempDownloadVid);
        params.put("resolution", tempDefinitionKey);
        params.put("playURL", tempDownloadUrl);

        return params;
    }

    private void handleError(final Throwable error) {
        error.printStackTrace();

        // ERROR is set before the listener is told, so isRunning() turns false at once, progress
        // stops being forwarded, and a later start() may try again.
        curStatus.set(ERROR);

        ThreadUtils.postToMainThread(() -> {
            DownloadListener listener = getDownloadListener();
            if (listener != null) {
                listener.onFailed(error);
            }
        });
    }

    private void onItemProgress(final long readCount, final long readBytes,
                                final long length, final float weight) {

        this.readTotalCount += readCount;
        if (System.currentTimeMillis() - lastComputeTime > 1000L) {
            lastComputeTime = System.currentTimeMillis();
            speed = this.readTotalCount - lastReadTotalCount;
            lastReadTotalCount = this.readTotalCount;
        }

        // A length of 0 makes this division Infinity, clamped to 1 below, or NaN when readBytes is
        // also 0, which the int cast later turns into 0.
        float progress = 1.0F * readBytes / length;
        if (progress > 1.0F) {
            progress = 1.0F;
        }

        // Example: with 4 segments (weight 0.25), two finished (totalProgress 0.5) and 500 of 1000
        // bytes of the third read, this gives (int)((0.5 + 0.125) * 100) = 62.
        int currentProgress = (int) ((totalProgress + progress * weight) * 100);
        if (System.currentTimeMillis() - lastPrintProgressLogTime > 5000L) {
            lastPrintProgressLogTime = System.currentTimeMillis();
            VideoLog.d(TAG, "download total progress=" + currentProgress + " speed=" + speed);
        }

        onTotalProgress(currentProgress, speed);
    }

    private void onTotalProgress(final int currentProgress, final long speed) {
        ThreadUtils.postToMainThread(() -> {
            DownloadListener listener = getDownloadListener();
            if (listener != null) {
                // The last argument is the target duration, which start() sets from the chosen
                // variant's size, or 0 before a playlist exists.
                listener.onProgress(currentProgress, speed,
                        m3u8Data != null ? m3u8Data.getTargetDuration() : 0);
            }
        });
    }

    /**
     * 上报开始下载接口
     *
     * @param tenantUserId 用户id
     */
    private void reportDownloadAdd(String tenantUserId) {
        new ReportRequest.RequestBuilder()
                .withEvent(VodReports.downloadAdd(tenantUserId, getReportParams()))
                .withKey(tenantId)
                .withRetryMode(RetryMode.ERROR)
                .build().subscribe(null);
    }

    /**
     * 上报结束下载接口
     */
    private void reportDownloadDone(String tenantUserId) {
        // Success sets FINISH and posts onStatusChanged then onFinished; failure goes to
        // handleError as ERROR, though the playlist file is already written.
        new ReportRequest.RequestBuilder()
                .withEvent(VodReports.downloadCompleted(tenantUserId, getReportParams()))
                .withKey(tenantId)
                .withRetryMode(RetryMode.ERROR)
                .build().subscribe(new ResultListener<Object>() {
            @Override
            public void onSuccess(String result) {
                curStatus.set(FINISH);

                ThreadUtils.postToMainThread(() -> notifyFinished());
            }

            private void notifyFinished() {
                DownloadListener listener = getDownloadListener();
                if (listener != null) {
                    listener.onStatusChanged(FINISH);
                    listener.onFinished(mediaId, outputFile.getAbsolutePath());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                handleError(new Exception("下载失败,无法获取授权数据"));
            }
        });
    }

    private void startDownload(M3u8Playlist m3u8Playlist) throws IOException {

        // The add report is sent only when the save directory has to be created, so a resumed job
        // whose directory exists does not report again.
        File saveDir = outputFile.getParentFile();

        if (!saveDir.exists()) {
            saveDir.mkdirs();
            reportDownloadAdd(tenantUserId);
        }

        String baseUrl = m3u8Playlist.getBaseUrl();
        // On false, the playlist is not written and the status stays as it is for a later start().
        boolean completed = startDownloadItem(m3u8Playlist, baseUrl, saveDir);
        VideoLog.d(TAG, "全部片段是否下载完成 " + completed);
        if (!completed) {
            return;
        }

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(outputFile);
            // The content now points at the local file names substituted in startDownloadItem;
            // getBytes() uses the platform default charset.
            outputStream.write(m3u8Playlist.getContent().getBytes());
            outputStream.flush();
            VideoLog.d(TAG, "m3u8 文件写入成功");
        } finally {
            StreamUtils.close(outputStream);
        }
        reportDownloadDone(tenantUserId);
    }

    private boolean startDownloadItem(M3u8Playlist m3u8Playlist, String baseUrl, File saveDir)
            throws IOException {

        VideoLog.d(TAG, "开始下载m3u8切片文件");

        int size = m3u8Playlist.getItemList().size();
        // With an empty item list this is Infinity, but the loop never runs and the final progress
        // sent is 0.
        final float weight = 1.0F / size;
        VideoLog.d(TAG, "itemSize=" + size + " itemWeight=" + weight);

        // Progress restarts from 0 on each run and is rebuilt by adding weight for segments
        // already marked downloaded.
        totalProgress = 0;

        readTotalCount = 0;
        lastReadTotalCount = 0;
        speed = 0;
        lastComputeTime = System.currentTimeMillis();

        for (M3u8Item item : m3u8Playlist.getItemList()) {
            if(item.isDownloaded()){
                VideoLog.d(TAG,"已经下载过 fileUrl=" + item.getUri());
                totalProgress += weight;
                continue;
            }

            String fileUrl = item.getUri();
            String fileName = item.getFileName();
            // Relative URIs are joined to the playlist's base URL: seg0.ts becomes baseUrl +
            // seg0.ts, while anything starting with http is used as given.
            if (!fileUrl.startsWith("http")) {
                fileUrl = baseUrl + fileUrl;
            }

            ensureInsideDir(saveDir, fileName);

            Downloader downloader;
            if (fileName.endsWith("key")) { //加密文件
               downloader = new EncryptedDownloader(fileUrl, saveDir, fileName);
            }else{
               downloader = new RangeDownloader(fileUrl, saveDir, fileName);
            }

            downloader.setListener(new Downloader.ProgressListener() {
                @Override
                public void onProgress(long bytesRead, long currentReadBytes, long length) {
                    if (isRunning()) {
                        onItemProgress(bytesRead, currentReadBytes, length, weight);
                    }
                }

                @Override
                public boolean isRunning() {
                    return BSYVideoDownloader.this.isRunning();
                }
            });
            if(downloader.download()){
                // Only after download() succeeds does every occurrence of the remote URI become
                // the local file name and the item get marked downloaded; the marks stay in
                // m3u8Data, so a restart skips it.
                m3u8Playlist.setContent(m3u8Playlist.getContent().replace(item.getUri(), fileName));
                item.setDownloaded(true);
                totalProgress += weight;
            }else{
                return false;
            }

        }
        if (getDownloadListener() != null) {
            onTotalProgress(Math.round(totalProgress * 100), 0);
        }
        return true;
    }

    private static void ensureInsideDir(File dir, String fileName) throws IOException {
        // Example: for dir /a/b, x.ts resolves to /a/b/x.ts and passes, while ../c.ts resolves to
        // /a/c.ts and throws; the appended separator keeps a sibling like /a/bc from matching
        // /a/b.
        String basePath = dir.getCanonicalPath();
        String targetPath = new File(dir, fileName).getCanonicalPath();
        if (!targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("invalid segment file name: " + fileName);
        }
    }

    public int getProgress() {
        return (int) (totalProgress * 100);
    }

    public int getStatus() {
        return curStatus.get();
    }

    public boolean isFinished() {
        return curStatus.get() == FINISH;
    }

    public boolean isRunning() {
        return curStatus.get() == DOWNLOAD;
    }

    /**
     * Any status but FINISH becomes PAUSE, including WAIT and ERROR; the worker sees it at its
     * next isRunning() check.
     */
    public synchronized void pause() {
        if (isFinished()) {
            return;
        }
        curStatus.set(PAUSE);
        ThreadUtils.postToMainThread(() -> {
            DownloadListener listener = getDownloadListener();
            if (listener != null) {
                listener.onStatusChanged(PAUSE);
            }
        });
    }

    public void setDownloadListener(DownloadListener listener) {
        this.downloadListener = listener;
    }

    public synchronized void start() {
        // Proceeds from WAIT, PAUSE or ERROR; a call while DOWNLOAD or FINISH does nothing.
        if (isRunning() || isFinished()) {
            return;
        }
        curStatus.set(DOWNLOAD);
        ThreadUtils.postToMainThread(() -> {
            DownloadListener listener = getDownloadListener();
            if (listener != null) {
                listener.onStatusChanged(DOWNLOAD);
            }
        });

        ThreadUtils.execute(() -> {
            try {
                // Checked before and after loading the playlist, so a pause during the network
                // load stops before any segment is fetched.
                if (!isRunning()) {
                    return;
                }
                // The media detail is loaded and parsed only on the first run; later starts reuse
                // m3u8Data with its downloaded flags.
                if (m3u8Data == null) {
                    VideoInfo vid = getM3u8UrlByDefinition(mediaUseCase.loadMediaDetail(mediaId).getMediaMetaInfo().getVideoInfos());
                    if(BSYSdk.getContext() != null){
                        OfflineMediaDbManager.getInstance(BSYSdk.getContext()).save(mediaId, vid);
                    }
                    M3u8Playlist playlist = M3u8Parser.parse(vid.getPlayURL());
                    playlist.setTargetDuration(vid.getSize());
                    m3u8Data = playlist;
                }

                if (!isRunning()) {
                    return;
                }
                startDownload(m3u8Data);
            } catch (Exception e) {
                // Errors are reported only while still DOWNLOAD, so failures after pause() are
                // dropped.
                if (isRunning()) {
                    handleError(e);
                }
            }
        });
    }

    public void updateAccessToken(String accessToken) {
        // An empty token is ignored; the token is only used when start() loads media detail, that
        // is while m3u8Data is still null.
        if (!TextUtils.isEmpty(accessToken)) {
            MediaDetailLoader.setAccessToken(accessToken);
        }
    }

    /**
     * Every method is called from a post to the main thread, never directly from the worker.
     */
    public interface DownloadListener {
        void onStatusChanged(int newStatus);

        void onProgress(int progress, long speed, long targetDuration);

        void onFinished(String mediaId, String m3u8UrlPath);

        void onFailed(Throwable error);
    }

}

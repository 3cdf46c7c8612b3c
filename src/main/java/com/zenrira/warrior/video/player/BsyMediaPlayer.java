/*
 * Wraps an Android MediaPlayer behind IMediaPlayer and supports three ways of finding a source. In
 * online mode, setOnlineData only records state; prepareAsync then fetches media details, builds a
 * definition-to-VideoInfo map, picks a definition, sets the data source and prepares. In offline
 * mode, setOfflineData builds a one-entry map and plays the file through a local M3u8Server URL.
 * In idle mode, setDataSource passes a caller URI straight through. A prepared flag keeps most
 * playback calls as no-ops until the platform reports preparation, and a PlaybackReporter receives
 * start, pause, seek, speed, heartbeat and error events.
 */
package com.zenrira.warrior.video.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.zenrira.warrior.core.BSYSdk;
import com.zenrira.warrior.core.BuildConfig;
import com.zenrira.warrior.core.http.Callback;
import com.zenrira.warrior.video.Definition;
import com.zenrira.warrior.video.player.exception.BSYPlayException;
import com.zenrira.warrior.video.player.exception.ErrorCode;
import com.zenrira.warrior.video.usecase.MediaDetailLoader;
import video.server.M3u8Server;
import player.error.PlayerException;
import media.MediaInfo;
import media.VideoInfo;
import app.storage.offline.OfflineMediaDbManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BsyMediaPlayer implements IMediaPlayer, VideoPlayer {

    /**
     * The mode decides how prepareAsync, changeDefinition and setSpeed find the source to load.
     */
    private static final int MODE_ONLINE = 1;
    private static final int MODE_OFFLINE = 2;
    private static final int MODE_IDLE = 3;

    /**
     * Null until online details arrive or offline data is set; release clears it again.
     */
    private HashMap<Definition, VideoInfo> definitions;
    private Definition currentDefinition;
    /**
     * The preferred definition for selectDefinition; it is also restored into currentDefinition by
     * release and setOnlineData.
     */
    private Definition defaultDefinition = Definition.LUD;
    private MediaDetailLoader mediaUseCase;
    private MediaInfo mediaInfo;
    private String mediaId;
    /**
     * Becomes true only in onPreparedInternal. It is cleared by startPreparing, reset, errors and
     * release, so guarded calls skip the platform player while it is not ready.
     */
    private boolean prepared;
    private final MediaPlayer mediaPlayer;
    /**
     * The position to restore after a speed-change reload. It is set to -1 once consumed or when
     * the speed applied directly.
     */
    private int pendingSeekPosition;
    /**
     * A nonzero value tells onPreparedInternal that the current preparation is a speed reload, not
     * a normal prepare.
     */
    private float pendingSpeed;
    private Map<String, String> headers;
    /**
     * Held weakly so the player does not keep the Context alive; get() returns null once it is
     * collected.
     */
    private WeakReference<Context> contextRef;
    private int mode = MODE_IDLE;// 1：在线  2：离线 3:未初始化
    // What setDataSource gave, for a reload in idle mode.
    private Uri sourceUri;
    private final PlaybackReporter reporter;
    private M3u8Server urlProxy;
    private onPlayErrorListener playErrorListener;

    //是否加载中
    private boolean loading = false;

    public BsyMediaPlayer(String accessToken, String tenantId, String userId) {
        // Only the token and tenant are required; userId may be empty.
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(tenantId)) {
            throw new PlayerException(ErrorCode.TOKEN_INVALID, "初始化参数异常 accessToken:" + accessToken + ", tenantId:" + tenantId + ", userId:" + userId);
        }
        currentDefinition = defaultDefinition;
        mediaPlayer = new MediaPlayer();
        // Set through a static method before the loader is created.
        MediaDetailLoader.setAccessToken(accessToken);
        mediaUseCase = new MediaDetailLoader();
        reporter = new PlaybackReporter(this, tenantId, userId);
    }

    /**
     * Copies the caller's headers, then always overwrites User-Agent with the value built below.
     */
    private HashMap<String, String> buildHeaders() {
        HashMap<String, String> hashMap = new HashMap<>();
        if (headers != null) {
            hashMap.putAll(headers);
        }
        String httpUserAgent = System.getProperty("http.agent");
        // Falls back to an Android release/model string when the JVM property is absent or empty.
        if (TextUtils.isEmpty(httpUserAgent)) httpUserAgent = "(Android " + Build.VERSION.RELEASE + ";" + Build.MODEL + ")";
        StringBuffer sb = new StringBuffer();
        // Keeps printable ASCII (0x20 to 0x7E) and URL-encodes every other char, so a
        // header-unsafe tab becomes "%09".
        for (int i = 0; i < httpUserAgent.length(); i++) {
            char ch = httpUserAgent.charAt(i);
            if ((ch > 0x1F) && (ch < 0x7f)) sb.append(ch);
            else sb.append(URLEncoder.encode(String.valueOf(ch)));
        }
        sb.append(" BSYSdk/").append(BuildConfig.VERSION_NAME);
        hashMap.put("User-Agent", sb.toString());
        return hashMap;
    }

    /**
     * Orders definitions by ascending code: codes 1 and 3 give -2, so code 1 sorts first.
     */
    private static int compareDefinitions(Definition d1, Definition d2) {
        return d1.getCode() - d2.getCode();
    }

    /**
     * Throws if the current definition has no entry. Offline URLs are rewritten through urlProxy,
     * which setOfflineData must have created and started.
     */
    private Uri buildUri(boolean offline) throws BSYPlayException {
        VideoInfo videoInfo = definitions.get(currentDefinition);
        if (videoInfo == null) {
            throw new BSYPlayException(ErrorCode.PLAY_ERROR, "清晰度列表中不存在" + currentDefinition + "清晰度的视频信息", null);
        }
        String url = videoInfo.getPlayURL();
        if (offline) url = urlProxy.toLocalUrl(url);
        return Uri.parse(url);
    }

    /**
     * Clears prepared before preparing, so guarded calls stay no-ops until onPrepared fires.
     */
    private void startPreparing() {
        prepared = false;
        mediaPlayer.prepareAsync();
    }

    /**
     * Uses the default definition when the map has it. Otherwise it takes whichever key the
     * HashMap iterates first, and HashMap does not define that order.
     */
    private void selectDefinition() throws BSYPlayException {
        if (definitions == null || definitions.isEmpty()) {
            throw new BSYPlayException(ErrorCode.PLAY_ERROR, "清晰度列表为空", null);
        }
        //没找到默认清晰度
        if (definitions.get(defaultDefinition) == null) {
            for (Definition d : definitions.keySet()) {
                currentDefinition = d;
                break;
            }
        } else currentDefinition = defaultDefinition;
    }

    /**
     * Both callbacks act only while loading is still true, and each clears it so a result is
     * handled once.
     */
    private void fetchMediaInfo(String mediaId) {
        mediaUseCase.loadMediaDetailAsync(mediaId, new Callback<MediaInfo>() {
            @Override
            public void onSuccess(MediaInfo detail) {
                if (loading) {
                    loading = false;
                    handleMediaInfo(detail);
                }
            }

            @Override
            public void onFailure(int code, String msg, Throwable t) {
                if (loading) {
                    loading = false;
                    // ErrorCode.valueOf(code) maps the loader's numeric code to an ErrorCode.
                    notifyError(ErrorCode.valueOf(code), "获取媒体数据失败 code:" + code + ", msg:" + msg, t);
                }
            }
        });
    }

    /**
     * Any failure here is passed to notifyError rather than thrown, because this runs inside the
     * loader callback.
     */
    private void handleMediaInfo(MediaInfo detail) {
        HashMap<Definition, VideoInfo> mediaDefinitions = null;
        if (detail.getMediaMetaInfo() != null) {
            mediaDefinitions = toDefinitionMap(detail.getMediaMetaInfo().getVideoInfos());
        }
        if (mediaDefinitions == null) {
            notifyError(ErrorCode.PLAY_ERROR, "清晰度列表为空", null);
            return;
        }
        mediaInfo = detail;
        definitions = mediaDefinitions;
        try {
            selectDefinition();
            setDataSourceInternal(contextRef.get(), buildUri(false), buildHeaders());
            startPreparing();
        } catch (Exception e) {
            notifyError(ErrorCode.PLAY_ERROR, "prepare 数据失败", e);
        }
    }

    /**
     * Returns null for a null or empty list. Entries whose resolution maps to the same Definition
     * overwrite earlier ones, so the last one wins.
     */
    private HashMap<Definition, VideoInfo> toDefinitionMap(List<VideoInfo> videoInfos) {
        if (videoInfos == null || videoInfos.isEmpty()) return null;
        HashMap<Definition, VideoInfo> definitions = new HashMap<>();
        for (VideoInfo videoInfo : videoInfos) {
            definitions.put(Definition.fromKey(videoInfo.getResolution()), videoInfo);
        }
        return definitions;
    }

    /**
     * The listener is optional, but the reporter is told about every error.
     */
    public void notifyError(ErrorCode errorCode, String message, Throwable t) {
        if (playErrorListener != null) {
            BSYPlayException e = new BSYPlayException(errorCode, message, t);
            playErrorListener.onError(BsyMediaPlayer.this, e);
        }
        reporter.reportError(errorCode.value(), message);
    }

    /**
     * First tries the public setDataSource(String, Map) overload by reflection. If that throws for
     * any reason, it falls back to the Context overload. The reporter's speed is reset because a
     * new source starts at normal speed.
     */
    private void setDataSourceInternal(Context context, Uri uri, Map<String, String> headers) throws IOException {
        try {
            reporter.resetSpeed();
            Method method = mediaPlayer.getClass().getMethod("setDataSource", String.class, Map.class);
            method.setAccessible(true);
            method.invoke(mediaPlayer, uri.toString(), headers);
        } catch (Exception e) {
            mediaPlayer.setDataSource(context, uri, headers);
        }
    }

    /**
     * When pendingSpeed is nonzero this preparation came from setSpeed: it reapplies the speed,
     * seeks to the saved position and starts playback without calling the listener. Errors while
     * setting the speed are ignored.
     */
    private void onPreparedInternal(OnPreparedListener listener, MediaPlayer mp) {
        prepared = true;
        if (pendingSpeed != 0) {
            try {
                if (isSupportSpeed()) {
                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(pendingSpeed));
                    reporter.setSpeed(pendingSpeed);
                }
            } catch (Exception ignored) {
            }
            pendingSpeed = 0;
            if (pendingSeekPosition != -1) {
                mediaPlayer.seekTo(pendingSeekPosition);
                mediaPlayer.start();
                pendingSeekPosition = -1;
            }
        } else if (listener != null) {
            listener.onPrepared(BsyMediaPlayer.this);
        }
    }

    /**
     * The reporter receives a pause with false before the listener runs.
     */
    private void onCompletionInternal(OnCompletionListener listener, MediaPlayer mp) {
        reporter.reportPause(false);
        if (listener != null) {
            listener.onCompletion(BsyMediaPlayer.this);
        }
    }

    private void onVideoSizeChangedInternal(OnVideoSizeChangedListener listener, MediaPlayer mp, int width, int height) {
        if (listener != null) {
            listener.onVideoSizeChanged(BsyMediaPlayer.this, width, height);
        }
    }

    /**
     * Returning false (also when no listener is set) lets the platform MediaPlayer go on to call
     * its completion listener.
     */
    private boolean onErrorInternal(OnErrorListener listener, MediaPlayer mp, int what, int extra) {
        prepared = false;
        reporter.reportError(ErrorCode.PLAY_ERROR.value(), "what:" + what + ", extra:" + extra);
        if (listener != null) {
            return listener.onError(BsyMediaPlayer.this, what, extra);
        }
        return false;
    }

    private boolean onInfoInternal(OnInfoListener listener, MediaPlayer mp, int what, int extra) {
        if (listener != null) {
            return listener.onInfo(BsyMediaPlayer.this, what, extra);
        }
        return false;
    }

    private void onBufferingUpdateInternal(OnBufferingUpdateListener listener, MediaPlayer mp, int percent) {
        if (listener != null) {
            listener.onBufferingUpdate(BsyMediaPlayer.this, percent);
        }
    }

    /**
     * Returns null before any definitions are loaded.
     */
    public VideoInfo getCurrentDefinitionInfo() {
        if (definitions == null) return null;
        return definitions.get(currentDefinition);
    }

    @Override
    public void changeDefinition(Context context, Definition definition) throws IOException {
        if (definitions == null) {
            throw new BSYPlayException(ErrorCode.PLAY_ERROR, "清晰度列表为空", null);
        }
        VideoInfo info = definitions.get(definition);
        if (info == null) {
            throw new BSYPlayException(ErrorCode.PLAY_ERROR, "清晰度列表中不存在" + definition + "清晰度的视频信息", null);
        }
        currentDefinition = definition;
        reset();
        setDataSourceInternal(context, buildUri(mode == MODE_OFFLINE), buildHeaders());
        startPreparing();
    }

    public String getMediaId() {
        return mediaId;
    }

    /**
     * Unlike pause, this does not end the reporter's session.
     */
    public void pausePlayback() {
        if (!prepared) return;
        mediaPlayer.pause();
    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    @Override
    public Definition getCurDefinition() {
        return currentDefinition;
    }

    /**
     * Returns 0 while not prepared, because querying an unprepared platform player is not valid.
     */
    @Override
    public int getCurrentPosition() {
        if (!prepared) {
            return 0;
        }
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * Returns a new list sorted by ascending definition code.
     */
    @Override
    public List<Definition> getDefinitions() {
        ArrayList<Definition> ds = new ArrayList<Definition>(definitions.keySet());
        Collections.sort(ds, (definition1, definition2) -> compareDefinitions(definition1, definition2));
        return ds;
    }

    @Override
    public int getDuration() {
        if (!prepared) {
            return 0;
        }
        return mediaPlayer.getDuration();
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return mediaPlayer.getVideoWidth();
    }

    @Override
    public boolean isPlaying() {
        if (!prepared) {
            return false;
        }
        return mediaPlayer.isPlaying();
    }

    @Override
    public boolean isSupportSpeed() {
        // PlaybackParams needs API 23, so speed changes are refused below it.
        return Build.VERSION.SDK_INT >= 23;
    }

    @Override
    public void pause() {
        if (!prepared) return;
        // The reporter's session ends before the platform player pauses.
        reporter.end();
        mediaPlayer.pause();
    }

    /**
     * Cancels any pending detail load first. Online mode must fetch details before a source
     * exists, while the other modes already have a source from setOfflineData or setDataSource.
     */
    @Override
    public void prepareAsync() {
        mediaUseCase.cancelAll();
        if (mode == MODE_ONLINE) {
            if (TextUtils.isEmpty(mediaId)) {
                notifyError(ErrorCode.PLAY_ERROR, "播放数据出错，mediaId 不能为空", null);
                return;
            }
            loading = true;
            fetchMediaInfo(mediaId);
        } else startPreparing();
    }

    /**
     * Stops reporting, clears flags so late fetch callbacks are ignored, releases the final
     * platform player and stops the local proxy. After this the wrapper has no usable MediaPlayer.
     */
    @Override
    public void release() {
        reporter.stop();
        prepared = false;
        mode = MODE_IDLE;
        loading = false;
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaUseCase.cancelAll();
        currentDefinition = defaultDefinition;
        definitions = null;
        contextRef = null;
        headers = null;
        if (urlProxy != null) urlProxy.stopServer();
    }

    /**
     * Returns the platform player to its idle state; a source must be set and prepared again
     * before playback.
     */
    @Override
    public void reset() {
        reporter.end();
        prepared = false;
        mediaPlayer.reset();
    }

    @Override
    public void seekTo(int msec) {
        if (!prepared) return;
        mediaPlayer.seekTo(msec);
    }

    /**
     * Unlike seekTo, this also tells the reporter about the seek.
     */
    @Override
    public void seekToForUI(int msec) {
        if (!prepared) return;
        reporter.reportSeek(msec);
        mediaPlayer.seekTo(msec);
    }

    @Override
    public void setAudioAttributes(AudioAttributes attributes) {
        mediaPlayer.setAudioAttributes(attributes);
    }

    @Override
    public void setAudioSessionId(int sessionId) {
        mediaPlayer.setAudioSessionId(sessionId);
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        mediaPlayer.setAudioStreamType(streamtype);
    }

    /**
     * Switches to idle mode and keeps the URI so setSpeed can reload it.
     */
    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        this.headers = headers;
        contextRef = new WeakReference<>(context);
        mode = MODE_IDLE;
        sourceUri = uri;
        setDataSourceInternal(context, uri, buildHeaders());
    }

    @Override
    public void setDefaultDefinition(Definition definition) {
        this.defaultDefinition = definition;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        mediaPlayer.setDisplay(sh);
    }

    /**
     * Builds a one-entry map from the stored offline record when one exists, replacing its URL
     * with filePath and its resolution with the chosen definition. Otherwise it builds a new
     * VideoInfo, and selectDefinition keeps the sole key selected.
     */
    @Override
    public void setOfflineData(Context context, String mediaId, String filePath, Definition definition) throws IOException {
        contextRef = new WeakReference<>(context);
        mode = MODE_OFFLINE;
        this.mediaId = mediaId;
        if (TextUtils.isEmpty(mediaId) || TextUtils.isEmpty(filePath)) {
            throw new BSYPlayException(ErrorCode.PLAY_ERROR, "非法参数 mediaId:" + mediaId + ", filePath:" + filePath, null);
        }
        if (definition != null) {
            currentDefinition = definition;
        } else {
            currentDefinition = defaultDefinition;
        }
        VideoInfo videoInfo = OfflineMediaDbManager.getInstance(BSYSdk.getContext()).query(mediaId);
        if (videoInfo == null) videoInfo = new VideoInfo("", currentDefinition.getDefinitionKey(), 0L, filePath);
        else {
            videoInfo.setPlayURL(filePath);
            videoInfo.setResolution(currentDefinition.getDefinitionKey());
        }
        definitions = new HashMap<>();
        definitions.put(currentDefinition, videoInfo);
        selectDefinition();
        // The proxy is created once and reused, but startServer runs on every call.
        if (urlProxy == null) {
            urlProxy = new M3u8Server();
        }
        // The server must be running before buildUri(true) asks it for a local URL.
        urlProxy.startServer();
        setDataSourceInternal(context, buildUri(true), buildHeaders());
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> onBufferingUpdateInternal(listener, mp, percent));
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mediaPlayer.setOnCompletionListener(mp -> onCompletionInternal(listener, mp));
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mediaPlayer.setOnErrorListener((mp, what, extra) -> onErrorInternal(listener, mp, what, extra));
    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        mediaPlayer.setOnInfoListener((mp, what, extra) -> onInfoInternal(listener, mp, what, extra));
    }

    @Override
    public void setOnPlayErrorListener(onPlayErrorListener listener) {
        this.playErrorListener = listener;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mediaPlayer.setOnPreparedListener(mp -> onPreparedInternal(listener, mp));
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> onVideoSizeChangedInternal(listener, mp, width, height));
    }

    /**
     * Only records state and starts the reporter heartbeat; the data source is set later, once
     * prepareAsync has fetched the media details.
     */
    @Override
    public void setOnlineData(Context context, String mediaId, Map<String, String> headers) {
        contextRef = new WeakReference<>(context);
        this.headers = headers;
        mode = MODE_ONLINE;
        this.mediaId = mediaId;
        currentDefinition = defaultDefinition;
        reporter.startHeartbeat();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    /**
     * Tries to change the speed in place. If the platform throws, it saves the rate and the
     * current position and reloads the source, and onPreparedInternal then restores both. Example:
     * at 42000 ms, setSpeed(1.5) throws, so pendingSeekPosition becomes 42000 and pendingSpeed
     * 1.5; after the reload the speed is set to 1.5, playback seeks to 42000 and starts, and the
     * pending values are cleared.
     */
    @Override
    public void setSpeed(float rate) {
        if (!isSupportSpeed() || !prepared) return;
        pendingSeekPosition = getCurrentPosition();
        try {
            mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(rate));
            reporter.setSpeed(rate);
            pendingSeekPosition = -1;
            pendingSpeed = 0;
        } catch (Exception e) {
            e.printStackTrace();
            pendingSpeed = rate;
            try {
                reset();
                // Idle mode reloads the stored URI; the other modes rebuild the URL from the
                // current definition.
                setDataSourceInternal(contextRef.get(), mode == MODE_IDLE ? sourceUri : buildUri(mode == MODE_OFFLINE), buildHeaders());
                startPreparing();
            } catch (Exception e1) {
                e.printStackTrace();
                notifyError(ErrorCode.PLAY_ERROR, "播放失败", e1);
            }
        }
    }

    @Override
    public void start() {
        // The reporter is told about the start only when the player is prepared.
        if (!prepared) return;
        reporter.reportStart();
        mediaPlayer.start();
    }

    @Override
    public void stop() {
        if (!prepared) return;
        reporter.end();
        mediaPlayer.stop();
    }

    @Override
    public void updateAccessToken(String token) {
        // Empty tokens are ignored, so the previous token stays in effect.
        if (!TextUtils.isEmpty(token)) MediaDetailLoader.setAccessToken(token);
    }

    @Override
    public void updateTenantId(String tenantId) {
        // Empty tenant ids are ignored and the reporter keeps its current one.
        if (!TextUtils.isEmpty(tenantId)) reporter.setTenantId(tenantId);
    }
}

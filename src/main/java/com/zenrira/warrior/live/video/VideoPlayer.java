/*
 * Plays one stream at a time: play releases any earlier MediaPlayer, builds a new one whose
 * callbacks act only while it is still the current player, and prepares it asynchronously. Video
 * size events fill the shared VideoRatio that the attached RatioSurfaceView measures from. The
 * view's SurfaceHolder callback attaches and detaches the display as the surface comes and goes.
 * Position reports run as a self-reposting task on a main-thread Handler, which stop, completion
 * and error cancel.
 */
package com.zenrira.warrior.live.video;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.zenrira.warrior.live.PlayState;

import app.log.LiveLog;

/**
 * 直播播放器. Plays one source at a time over android.media.MediaPlayer and reports to its
 * listener, on the main thread: the play state, the position every second while playing, and
 * each stall once it ends.
 */
public class VideoPlayer {
    private static final String TAG = "VideoPlayer";
    private static final long POSITION_INTERVAL = 1000L;

    private final PlayerListener listener;
    /**
     * Main-looper handler, so the position task and the PREPAREING notice run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final VideoRatio videoSize = new VideoRatio();
    /**
     * A single Runnable instance, so removeCallbacks matches exactly what postDelayed queued.
     */
    private final Runnable positionTask = this::reportPosition;
    private MediaPlayer mediaPlayer;
    private VideoSource source;
    private RatioSurfaceView surfaceView;
    private long stallStart;

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (mediaPlayer != null) {
                // The surface came up after play or attachSurface found it not yet valid, so the
                // display is attached here.
                mediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
        }
    };

    public VideoPlayer(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Stops what plays and starts the given source.
     */
    public void play(VideoSource source) {
        // Releases the previous player and cancels its position reports before the new one
        // replaces it.
        stop();
        this.source = source;
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(mp -> {
            // Each callback first checks that its player is still the current one, so events from
            // a player replaced by a later play are dropped.
            if (mp == mediaPlayer) {
                mp.start();
                listener.onPlayStateChanged(source, PlayState.PREPARED);
                // Position reports begin one second after start, and reportPosition then reposts
                // itself.
                handler.postDelayed(positionTask, POSITION_INTERVAL);
            }
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (mp == mediaPlayer) {
                onInfo(source, what);
            }
            return false;
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (mp == mediaPlayer) {
                videoSize.setSize(width, height);
                if (surfaceView != null) {
                    surfaceView.requestLayout();
                }
            }
        });
        player.setOnCompletionListener(mp -> {
            if (mp == mediaPlayer) {
                handler.removeCallbacks(positionTask);
                listener.onPlayStateChanged(source, PlayState.FINISHED);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (mp == mediaPlayer) {
                LiveLog.warning(TAG, "播放错误 what:" + what + ", extra:" + extra);
                handler.removeCallbacks(positionTask);
                listener.onPlayStateChanged(source, PlayState.ERROR);
            }
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener and FINISHED is not reported after ERROR.
            return true;
        });
        // The display is set now only if the attached view's surface already exists; otherwise
        // surfaceCreated sets it later.
        Surface surface = surfaceView == null ? null : surfaceView.getHolder().getSurface();
        if (surface != null && surface.isValid()) {
            player.setDisplay(surfaceView.getHolder());
        }
        try {
            player.setDataSource(source.getUrl());
            // Posted rather than called, so the listener gets PREPAREING on the main thread, and
            // not at all if another play or stop has replaced this player by then.
            handler.post(() -> {
                if (player == mediaPlayer) {
                    listener.onPlayStateChanged(source, PlayState.PREPAREING);
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            // If setDataSource or prepareAsync throws, ERROR goes out at once on the calling
            // thread and no prepare runs.
            LiveLog.warning(TAG, "播放失败 url:" + source.getUrl() + ", e:" + e);
            listener.onPlayStateChanged(source, PlayState.ERROR);
        }
    }

    private void onInfo(VideoSource source, int what) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            stallStart = SystemClock.uptimeMillis();
            listener.onPlayStateChanged(source, PlayState.BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            listener.onPlayStateChanged(source, PlayState.BUFFERING_END);
            // The stall length is the uptime between the two events: started at 10000 and ended at
            // 12500 gives onStall 2500.
            listener.onStall(source.getStreamId(), source.getUrl(), SystemClock.uptimeMillis() - stallStart);
        }
    }

    private void reportPosition() {
        // The chain ends once the player is gone or not playing, and only a later prepare starts
        // it again.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            listener.onPositionReported(source.getStreamId(), mediaPlayer.getCurrentPosition());
            handler.postDelayed(positionTask, POSITION_INTERVAL);
        }
    }

    public void stop() {
        handler.removeCallbacks(positionTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void release() {
        stop();
        detachSurface();
    }

    public void attachSurface(RatioSurfaceView view) {
        detachSurface();
        surfaceView = view;
        // The view measures from this same videoSize object, so later size events change its
        // height at the next layout.
        view.setRatio(videoSize);
        view.getHolder().addCallback(surfaceCallback);
        Surface surface = view.getHolder().getSurface();
        if (mediaPlayer != null && surface != null && surface.isValid()) {
            mediaPlayer.setDisplay(view.getHolder());
        }
    }

    public void detachSurface() {
        if (surfaceView != null) {
            surfaceView.getHolder().removeCallback(surfaceCallback);
            surfaceView = null;
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
        }
    }

    /**
     * Returns the live object shared with the view, so calling useOriginalRatio on it changes the
     * view's height from its next measure.
     */
    public VideoRatio getVideoSize() {
        return videoSize;
    }
}

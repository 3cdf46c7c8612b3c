/*
 * Draws a two-label bar under a player: a play/pause toggle and a position/duration readout. The
 * toggle calls pause or restart depending on isPlaying, and each of those notifies an optional
 * listener after changing the player. update reads the player afresh on every call, from the
 * constructor, setMediaPlayer, pause, restart, and a one-second tick that runs only while the view
 * is attached.
 */
package com.zenrira.demo.video.controller;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrira.warrior.video.player.IMediaPlayer;

import java.util.Locale;

/**
 * 播放器底部栏：播放/暂停按钮，当前位置和总时长（每秒刷新）
 */
public class MPBottomBar extends LinearLayout {

    public interface BottomBarPauseStartListener {
        void pause();

        void restart();
    }

    private final TextView tvPlay;
    private final TextView tvTime;
    private IMediaPlayer mediaPlayer;
    private BottomBarPauseStartListener listener;
    /**
     * Reposts itself after each run, so the readout refreshes about once a second from attach
     * until onDetachedFromWindow removes it.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            update();
            postDelayed(this, 1000);
        }
    };

    public MPBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        tvPlay = new TextView(context);
        tvPlay.setTextColor(Color.WHITE);
        tvPlay.setPadding(24, 12, 24, 12);
        tvPlay.setOnClickListener(v -> {
            // Taps before setMediaPlayer do nothing.
            if (mediaPlayer == null) return;
            if (mediaPlayer.isPlaying()) pause();
            else restart();
        });
        tvTime = new TextView(context);
        tvTime.setTextColor(Color.WHITE);
        addView(tvPlay);
        addView(tvTime);
        // With no player yet this shows 播放 and 00:00 / 00:00.
        update();
    }

    public void setMediaPlayer(IMediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        update();
    }

    public void setBottomBarPauseStartListener(BottomBarPauseStartListener listener) {
        this.listener = listener;
    }

    /**
     * Needs setMediaPlayer first; the listener hears of the pause only after the player and labels
     * have changed.
     */
    public void pause() {
        mediaPlayer.pause();
        update();
        if (listener != null) listener.pause();
    }

    public void restart() {
        mediaPlayer.start();
        update();
        if (listener != null) listener.restart();
    }

    /** 按播放器状态刷新按钮和时间 */
    public void update() {
        boolean playing = mediaPlayer != null && mediaPlayer.isPlaying();
        tvPlay.setText(playing ? "暂停" : "播放");
        // Milliseconds truncated to whole seconds, e.g. 65999 gives 65; with no player both values
        // read 0.
        int position = mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition() / 1000;
        int duration = mediaPlayer == null ? 0 : mediaPlayer.getDuration() / 1000;
        tvTime.setText(format(position) + " / " + format(duration));
    }

    private static String format(int seconds) {
        // Minutes are not wrapped into hours: 125 gives 02:05 and 3725 gives 62:05.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before super, so no tick stays queued after the bar leaves the window.
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}

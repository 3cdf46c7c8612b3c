package com.zenrira.warrior.live.video;

import com.zenrira.warrior.live.PlayState;

/**
 * 直播播放器事件
 */
public interface PlayerListener {
    /**
     * The play position of the stream, reported every second while it plays.
     */
    void onPositionReported(String streamId, long positionMs);

    void onPlayStateChanged(VideoSource videoSource, PlayState playState);

    /**
     * A stall that has ended, with its length in milliseconds.
     */
    void onStall(String streamId, String url, long duration);
}

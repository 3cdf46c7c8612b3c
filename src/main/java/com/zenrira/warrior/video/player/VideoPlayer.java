package com.zenrira.warrior.video.player;

import media.VideoInfo;

/**
 * What PlaybackReporter reads from the player it reports on.
 */
public interface VideoPlayer {

    boolean isPlaying();

    void pausePlayback();

    int getCurrentPosition();

    String getMediaId();

    VideoInfo getCurrentDefinitionInfo();
}

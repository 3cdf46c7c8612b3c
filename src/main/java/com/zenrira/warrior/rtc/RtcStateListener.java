/*
 * Callbacks for listeners passed to RtcSession.addListener, covering a subset of engine events.
 * They report channel join, users joining and leaving, remote audio and video state, frames and
 * sizes, volume and publish state.
 */
package com.zenrira.warrior.rtc;

import io.agora.rtc.IRtcEngineEventHandler;

public interface RtcStateListener {
    void onRemoteVideoState(int uid, int state);
    void onUserJoined(int uid, int elapsed);
    void onAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);
    void onUserOffline(int uid, int reason);
    void onJoinChannelSuccess(String channel, int uid, int elapsed);
    void onRemoteAudioState(int uid, int state);
    void onFirstRemoteVideoFrame(int uid, int width, int height);
    void onVideoSizeChanged(int uid, int width, int height, int rotation);
    void onAudioPublishState(int state);
    void onVideoPublishState(int state);
}

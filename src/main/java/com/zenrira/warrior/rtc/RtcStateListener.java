package com.zenrira.warrior.rtc;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Engine state arrives as plain ints, so only onAudioVolume exposes engine types to implementers.
 */
public interface RtcStateListener {
    void onUserEvent(int uid, int event);
    void onStateChange(int engineState, int errorCode);
    void onAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);
    void onRoleEvent(int oldRole, int currentRole);
    void onPublishEvent(String url, int error, int status);
    void onVideoEvent(int streamType, int status);
    void onNetworkEvent(int uid, int txQuality, int rxQuality);
    void onStatsEvent(int rxAudioSampleRate, int rxAudioBps, int txAudioBps, int rxVideoBps);
    void onJoinStatus(int status);
    void onRemoteEvent(int event);
}

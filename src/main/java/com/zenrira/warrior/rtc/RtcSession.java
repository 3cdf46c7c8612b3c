/*
 * Abstract handle on a real-time audio and video session, through which callers join and leave a
 * channel, switch between broadcaster and audience roles, mute local or remote streams and get
 * remote views. create always returns an AgoraRtcEngineAdapter built from the context, app id and
 * local uid, and any exception from its constructor passes straight to the caller.
 */
package com.zenrira.warrior.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoEncoderConfiguration;

public abstract class RtcSession {

    public static RtcSession create(Context context, String appId, int localUid) throws Exception {
        return new AgoraRtcEngineAdapter(context, appId, localUid);
    }

    public abstract void addListener(RtcStateListener listener);

    public abstract void removeListener(RtcStateListener listener);

    public abstract void removeVideoView(int uid);

    public abstract void muteLocalAudio(boolean mute);

    public abstract void muteAllRemoteVideo(boolean mute);

    public abstract void setBroadcasterRole();

    public abstract void setAudienceRole();

    public abstract void muteRemoteAudio(int uid, boolean mute);

    public abstract VideoEncoderConfiguration.VideoDimensions getVideoDimensions();

    public abstract void muteAllRemoteAudio(boolean mute);

    public abstract void muteLocalVideo(boolean mute);

    public abstract SurfaceView getRemoteView(int uid);

    public abstract void muteRemoteVideo(int uid, boolean mute);

    public abstract void leaveChannel();

    public abstract void switchCamera();

    public abstract void joinChannel(String token, String channelName);

    public abstract void destroy();
}

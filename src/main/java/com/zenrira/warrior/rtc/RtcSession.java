package com.zenrira.warrior.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * Callers see only this abstract type.
 */
public abstract class RtcSession {

    /**
     * This is the only construction path shown. It declares Exception, so callers must catch or
     * propagate failures from building the session.
     */
    public static RtcSession create(Context context, String joinChannel, int myUid) throws Exception {
        return new AgoraRtcEngineAdapter(context, joinChannel, myUid);
    }

    public abstract void addListener(RtcStateListener listener);

    public abstract void removeListener(RtcStateListener listener);

    public abstract void setClientRole(int role);

    public abstract void enableLocalVideo(boolean enable);

    public abstract void enableSpeakerphone(boolean enable);

    public abstract void startPreview();

    public abstract void stopPreview();

    public abstract void muteRemoteStream(int uid, boolean disable);

    public abstract VideoEncoderConfiguration.VideoDimensions getVideoDimensions();

    public abstract void muteLocalAudio(boolean mute);

    public abstract void muteLocalVideo(boolean mute);

    public abstract SurfaceView getRemoteView(int uid);

    public abstract void muteRemoteVideo(int uid, boolean mute);

    public abstract void destroy();

    public abstract void switchCamera();

    /**
     * The channel is passed again here, separately from the one given to create.
     */
    public abstract void joinChannel(String joinChannel, String accessToken);

    public abstract void leaveChannel();
}

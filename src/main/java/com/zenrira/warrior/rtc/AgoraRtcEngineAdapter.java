/*
 * Wraps an Agora RtcEngine for a live-broadcast channel. The constructor creates the engine with
 * eventHandler and applies the channel, beauty, encoder, video and audio settings; after that, the
 * overriding methods forward straight to the engine. Engine events reach eventHandler, which logs
 * them through its RtcEventLogger parent. It then posts, via forEachListener, one task per
 * registered RtcStateListener to mainHandler. The listeners map is the state shared between the
 * engine's callback thread and callers, and it is guarded by locking on the map itself.
 */
package com.zenrira.warrior.rtc;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceView;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static io.agora.rtc.Constants.CHANNEL_PROFILE_LIVE_BROADCASTING;
import static io.agora.rtc.Constants.CLIENT_ROLE_AUDIENCE;
import static io.agora.rtc.Constants.CLIENT_ROLE_BROADCASTER;

public class AgoraRtcEngineAdapter extends RtcSession {

    /**
     * Beauty settings combined into beautyOptions below, which the constructor enables on the
     * engine.
     */
    private static final float smoothnessLevel = 0.5f;
    private static final float lighteningLevel = 0.7f;
    private static final float rednessLevel = 0.1f;
    private static final int lighteningContrastLevel = 1;

    public static final BeautyOptions beautyOptions = new BeautyOptions(
            lighteningContrastLevel, lighteningLevel, smoothnessLevel, rednessLevel);

    /**
     * Shared by getVideoDimensions() and the encoder configuration in the constructor, so what
     * callers read is what the engine encodes.
     */
    public static final VideoEncoderConfiguration.VideoDimensions videoDimensions = VideoEncoderConfiguration.VD_640x360;

    @Override
    public VideoEncoderConfiguration.VideoDimensions getVideoDimensions() {
        return videoDimensions;
    }

    private RtcEngine rtcEngine;
    private final int localUid;
    private final Context context;

    /**
     * Used as a set: the value is always 0 and only keys matter, so adding the same listener twice
     * still leaves one entry and one callback per event.
     */
    private ConcurrentHashMap<RtcStateListener, Integer> listeners = new ConcurrentHashMap<>();

    /**
     * A Handler built with no Looper argument binds to the looper of the thread running the
     * constructor, so every listener callback runs on that thread; building it on a thread with no
     * Looper throws.
     */
    private Handler mainHandler = new Handler();

    @Override
    public void leaveChannel() {
        // Only leaves the channel. The engine and the listeners stay in place, unlike in
        // destroy().
        rtcEngine.leaveChannel();
    }

    @Override
    public void muteLocalVideo(boolean mute) {
        // enableLocalVideo controls local capture and muteLocalVideoStream controls sending, so
        // mute=true stops both and mute=false restarts both.
        rtcEngine.enableLocalVideo(!mute);
        rtcEngine.muteLocalVideoStream(mute);
    }

    /**
     * Given to RtcEngine.create in the constructor; field initializers run before the constructor
     * body, so it already exists when the engine starts calling it.
     */
    private RtcEventLogger eventHandler = new RtcEventLogger() {

        // Each override calls super first, then dispatches.
        @Override
        public void onAudioPublishStateChanged(String channel, int oldState, int newState, int elapseSinceLastState) {
            super.onAudioPublishStateChanged(channel, oldState, newState, elapseSinceLastState);
            dispatchCallback(listener -> listener.onAudioPublishState(newState));
        }

        @Override
        public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
            super.onAudioVolumeIndication(speakers, totalVolume);
            dispatchCallback(listener -> listener.onAudioVolume(speakers, totalVolume));
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            // Connection state changes are only passed to super and never reach listeners.
            super.onConnectionStateChanged(state, reason);
        }

        @Override
        public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
            super.onFirstRemoteVideoFrame(uid, width, height, elapsed);
            dispatchCallback(listener -> listener.onFirstRemoteVideoFrame(uid, width, height));
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            dispatchCallback(listener -> listener.onJoinChannelSuccess(channel, uid, elapsed));
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            dispatchCallback(listener -> listener.onUserJoined(uid, elapsed));
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            super.onUserOffline(uid, reason);
            dispatchCallback(listener -> listener.onUserOffline(uid, reason));
        }

        @Override
        public void onVideoPublishStateChanged(String channel, int oldState, int newState, int elapseSinceLastState) {
            super.onVideoPublishStateChanged(channel, oldState, newState, elapseSinceLastState);
            dispatchCallback(listener -> listener.onVideoPublishState(newState));
        }

        @Override
        public void onVideoSizeChanged(int uid, int width, int height, int rotation) {
            super.onVideoSizeChanged(uid, width, height, rotation);
            dispatchCallback(listener -> listener.onVideoSizeChanged(uid, width, height, rotation));
        }

        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteVideoStateChanged(uid, state, reason, elapsed);
            dispatchCallback(listener -> listener.onRemoteVideoState(uid, state));
        }

        @Override
        public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteAudioStateChanged(uid, state, reason, elapsed);
            // state 1: remote audio is still starting
            if (state != 1) {
                dispatchCallback(listener -> listener.onRemoteAudioState(uid, state));
            }
        }
    };

    @Override
    public void addListener(RtcStateListener listener) {
        // Locks the same object as forEachListener and destroy, so a listener is added before or
        // after a dispatch pass, never in the middle of one.
        synchronized (listeners) {
            listeners.put(listener, 0);
        }
    }

    @Override
    public void removeListener(RtcStateListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private void dispatchCallback(ListenerCallback callback) {
        forEachListener(callback);
    }

    /**
     * Only the posting happens under the lock; callbacks run later on mainHandler's thread, so a
     * listener removed after a post still receives that already-posted event.
     */
    private void forEachListener(ListenerCallback callback) {
        synchronized (listeners) {
            Iterator<Map.Entry<RtcStateListener, Integer>> iterator = listeners.entrySet().iterator();
            while (iterator.hasNext()) {
                RtcStateListener listener = iterator.next().getKey();
                if (listener != null) {
                    mainHandler.post(() -> invokeCallback(callback, listener));
                } else {
                    iterator.remove();
                }
            }
        }
    }

    private static void invokeCallback(ListenerCallback callback, RtcStateListener listener) {
        callback.invoke(listener);
    }

    @Override
    public void muteAllRemoteAudio(boolean mute) {//不接受音频
        rtcEngine.muteAllRemoteAudioStreams(mute);
    }

    @Override
    public void muteAllRemoteVideo(boolean mute) {
        rtcEngine.muteAllRemoteVideoStreams(mute);
    }

    @Override
    public void muteLocalAudio(boolean mute) {//不发送音频
        rtcEngine.muteLocalAudioStream(mute);
    }

    @Override
    public void muteRemoteAudio(int uid, boolean muted) {
        // A uid of 0 is ignored and nothing reaches the engine; muteRemoteVideo does the same.
        if (uid != 0) {
            rtcEngine.muteRemoteAudioStream(uid, muted);
        }
    }

    @Override
    public void muteRemoteVideo(int uid, boolean muted) {
        if (uid != 0) {
            rtcEngine.muteRemoteVideoStream(uid, muted);
        }
    }

    @Override
    public void removeVideoView(int uid) {
        // The local uid unbinds the local preview with a null canvas, while any other uid gets a
        // canvas with a null view for that uid.
        boolean isLocalUid = this.localUid == uid;

        if (isLocalUid) {
            rtcEngine.setupLocalVideo(null);
        } else {
            rtcEngine.setupRemoteVideo(new VideoCanvas(null, 1, uid));
        }
    }

    @Override
    public SurfaceView getRemoteView(int uid) {
        boolean isLocalUid = this.localUid == uid;
        SurfaceView surfaceView = RtcEngine.CreateRendererView(context);
        if (isLocalUid) {
            rtcEngine.setupLocalVideo(new VideoCanvas(surfaceView, 1, localUid));
        } else {
            rtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, 1, uid));
        }
        return surfaceView;
    }

    @Override
    public void switchCamera() {
        rtcEngine.switchCamera();
    }

    /**
     * Broadcaster publishes local streams. setAudienceRole switches back to audience.
     */
    @Override
    public void setBroadcasterRole() {
        //设置角色为broadcaster
        rtcEngine.setClientRole(CLIENT_ROLE_BROADCASTER);
    }

    @Override
    public void setAudienceRole() {
        rtcEngine.setClientRole(CLIENT_ROLE_AUDIENCE);
    }

    @Override
    public void destroy() {
        // Listeners are cleared first so events raised while leaving find no one to dispatch to;
        // the channel is left before the static RtcEngine.destroy() tears the engine down.
        synchronized (listeners) {
            listeners.clear();
        }
        rtcEngine.leaveChannel();
        RtcEngine.destroy();
    }

    @Override
    public void joinChannel(String token, String channelName) {
        // Joins with the constructor's uid, which removeVideoView and getRemoteView compare
        // against to tell local from remote; the empty string is the optional info argument.
        rtcEngine.joinChannel(token, channelName, "", localUid);
    }

    public AgoraRtcEngineAdapter(Context context, String appId, int localUid)
            throws Exception {
        this.localUid = localUid;
        this.context = context;
        // RtcEngine.create can throw, which is why the constructor declares Exception; the calls
        // below configure the engine before any joinChannel.
        rtcEngine = RtcEngine.create(context, appId, eventHandler);

        rtcEngine.setChannelProfile(CHANNEL_PROFILE_LIVE_BROADCASTING);
        rtcEngine.setBeautyEffectOptions(true, beautyOptions);
        rtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                videoDimensions, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                400, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_LANDSCAPE));
        rtcEngine.enableVideo();
        rtcEngine.enableAudioVolumeIndication(1000, 10, false);
        rtcEngine.setAudioProfile(0, 2);
    }


    /**
     * One call on a listener; the lambdas in eventHandler capture the event's arguments so the
     * same callback can be posted for every listener.
     */
    public interface ListenerCallback {
        void invoke(RtcStateListener listener);
    }
}

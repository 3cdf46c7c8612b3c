/*
 * Stand-in for Agora RTC's RtcEngine (native code, not here). create() returns a working
 * in-process engine that keeps its handler and answers join, leave, role and mute calls with the
 * matching callbacks, on the calling thread. The channel's other users are played by
 * remoteUserJoined/remoteUserOffline (the RTC service's side, for the launcher and tests); their
 * videos render into real SurfaceViews made by CreateRendererView.
 */
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class RtcEngine {
    private static final Map<String, Set<Integer>> remoteUsers = new HashMap<>();
    private static RtcEngine engine;

    private final IRtcEngineEventHandler handler;
    private final Map<Integer, View> views = new HashMap<>();
    private String channel;
    private int role = Constants.CLIENT_ROLE_AUDIENCE;
    private boolean audioMuted;
    private boolean videoMuted;
    private boolean videoEnabled = true;
    private boolean remoteAudioMuted;
    private boolean remoteVideoMuted;
    private int audioPublishState = 1;
    private int videoPublishState = 1;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler)
            throws Exception {
        if (context == null || appId == null || appId.isEmpty()) {
            throw new Exception("invalid app id");
        }
        engine = new RtcEngine(handler);
        return engine;
    }

    public static synchronized void destroy() {
        engine = null;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /** The service's side: another user enters the channel, publishing audio and video. */
    public static synchronized void remoteUserJoined(String channel, int uid) {
        remoteUsers.computeIfAbsent(channel, c -> new LinkedHashSet<>()).add(uid);
        if (engine != null && channel.equals(engine.channel)) {
            engine.announce(uid);
        }
    }

    /** The service's side: another user leaves the channel. */
    public static synchronized void remoteUserOffline(String channel, int uid) {
        Set<Integer> users = remoteUsers.get(channel);
        if (users != null && users.remove(uid) && engine != null && channel.equals(engine.channel)) {
            engine.handler.onUserOffline(uid, 0);
        }
    }

    private void announce(int uid) {
        handler.onUserJoined(uid, 0);
        handler.onRemoteVideoStateChanged(uid, remoteVideoMuted ? 0 : 2, 0, 0);
        handler.onRemoteAudioStateChanged(uid, remoteAudioMuted ? 0 : 2, 0, 0);
    }

    private void updatePublishStates() {
        updatePublishStates(channel);
    }

    private void updatePublishStates(String channel) {
        boolean publishing = this.channel != null && role == Constants.CLIENT_ROLE_BROADCASTER;
        int audio = publishing && !audioMuted ? 3 : 1;
        int video = publishing && !videoMuted && videoEnabled ? 3 : 1;
        if (audio != audioPublishState) {
            handler.onAudioPublishStateChanged(channel, audioPublishState, audio, 0);
            audioPublishState = audio;
        }
        if (video != videoPublishState) {
            handler.onVideoPublishStateChanged(channel, videoPublishState, video, 0);
            videoPublishState = video;
        }
    }

    /**
     * This call and the next five only return 0 and change nothing in this stub, while Agora's
     * engine applies each of these settings.
     */
    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    /**
     * No volume reports ever follow in this stub, unlike Agora, which sends them at the given
     * interval.
     */
    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    /**
     * The token is ignored here and the uid is reported back as given, so 0 stays 0, whereas Agora
     * assigns a uid of its own when 0 is passed.
     */
    public synchronized int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        channel = channelName;
        handler.onJoinChannelSuccess(channelName, uid, 0);
        for (int remote : remoteUsers.getOrDefault(channelName, new LinkedHashSet<>())) {
            announce(remote);
        }
        updatePublishStates();
        return 0;
    }

    public synchronized int leaveChannel() {
        if (channel != null) {
            String left = channel;
            channel = null;
            updatePublishStates(left);
            views.clear();
            handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
        }
        return 0;
    }

    public synchronized int setClientRole(int newRole) {
        int oldRole = role;
        role = newRole;
        if (oldRole != newRole && channel != null) {
            handler.onClientRoleChanged(oldRole, newRole);
        }
        updatePublishStates();
        return 0;
    }

    public synchronized int muteLocalAudioStream(boolean muted) {
        audioMuted = muted;
        updatePublishStates();
        return 0;
    }

    public synchronized int muteLocalVideoStream(boolean muted) {
        videoMuted = muted;
        updatePublishStates();
        return 0;
    }

    public synchronized int enableLocalVideo(boolean enabled) {
        videoEnabled = enabled;
        handler.onLocalVideoStateChanged(enabled ? 1 : 0, 0);
        updatePublishStates();
        return 0;
    }

    public synchronized int muteAllRemoteAudioStreams(boolean muted) {
        remoteAudioMuted = muted;
        for (int uid : joinedRemotes()) {
            muteRemoteAudioStream(uid, muted);
        }
        return 0;
    }

    public synchronized int muteAllRemoteVideoStreams(boolean muted) {
        remoteVideoMuted = muted;
        for (int uid : joinedRemotes()) {
            muteRemoteVideoStream(uid, muted);
        }
        return 0;
    }

    public synchronized int muteRemoteAudioStream(int uid, boolean muted) {
        handler.onRemoteAudioStateChanged(uid, muted ? 0 : 2, muted ? 3 : 4, 0);
        return 0;
    }

    public synchronized int muteRemoteVideoStream(int uid, boolean muted) {
        handler.onRemoteVideoStateChanged(uid, muted ? 0 : 2, muted ? 3 : 4, 0);
        return 0;
    }

    private Set<Integer> joinedRemotes() {
        return channel == null ? new LinkedHashSet<>() : remoteUsers.getOrDefault(channel, new LinkedHashSet<>());
    }

    public synchronized int setupLocalVideo(VideoCanvas canvas) {
        views.put(0, canvas == null ? null : canvas.view);
        return 0;
    }

    /**
     * onFirstRemoteVideoFrame fires at once here with a fixed 640x360 size, not when Agora renders
     * the user's first frame at its real size.
     */
    public synchronized int setupRemoteVideo(VideoCanvas canvas) {
        views.put(canvas.uid, canvas.view);
        if (canvas.view != null && joinedRemotes().contains(canvas.uid)) {
            handler.onFirstRemoteVideoFrame(canvas.uid, 640, 360, 0);
        }
        return 0;
    }

    /**
     * Does nothing in this stub; Agora's engine switches between the front and rear cameras.
     */
    public int switchCamera() {
        return 0;
    }
}

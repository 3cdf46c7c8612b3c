/*
 * Runs an interactive room over one RTC session. The constructor reports entry and creates the
 * session, using the numeric publish id as the uid. updateRoom joins the channel as broadcaster
 * once the room's RTC status is RUNNING. Session callbacks arrive through RtcStateListener and
 * keep a per-uid UserInfo map of audio state, video state and resolution. They also copy
 * resolutions into the reporter and forward states to the LiveRoomImpl callback as room events.
 * userIds is null until updateRoom runs, and the remote state handlers read it, so updateRoom must
 * come first.
 */
package com.zenrira.warrior.live.room;

import android.view.SurfaceView;

import com.zenrira.warrior.live.BSYRoomSdk;
import com.zenrira.warrior.live.LiveVideoDefinition;
import com.zenrira.warrior.live.RoomEnterParams;
import com.zenrira.warrior.live.report.RoomReporter;
import com.zenrira.warrior.live.room.LiveRoomImpl.RoomEventCodes;
import com.zenrira.warrior.live.usecase.LiveApiConfig;
import com.zenrira.warrior.rtc.RtcSession;
import com.zenrira.warrior.rtc.RtcStateListener;

import app.log.LiveLog;

import live.info.LiveRoomInfo;
import live.info.RouteInfo;
import live.info.RtcInfo;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * There is one RTC session per room. The user map is filled by onUserJoined, and entries are
 * removed by onUserOffline or cleared by stop and release.
 */
public class RtcLiveRoom extends LiveRoom implements RtcStateListener {

    private static final String TAG = "RtcLiveRoom";
    /**
     * Published stream id. It is parsed into the local uid, and it is also the user id sent with
     * publish-state events and with the local speaker in volume reports.
     */
    private final String streamId;
    /**
     * Local mute flags. The setters set them to match the session, but startPublish resets only
     * the flags.
     */
    private boolean audioMuted = false;
    private boolean videoMuted = false;
    private RtcSession rtcEngine;
    /**
     * Keyed by RTC uid. Only onUserJoined creates entries, so state callbacks for a uid that has
     * not joined still dispatch events but store nothing.
     */
    private HashMap<Integer, UserInfo> userMap = new HashMap<>();
    private LiveRoomImpl callback;
    /**
     * Teacher user ids as strings. updateRoom replaces a null list with an empty one.
     */
    private List<String> userIds;
    private final RoomReporter reporter;

    public RtcLiveRoom(RoomEnterParams room, String publishId, LiveRoomImpl callback) throws Exception {
        this.callback = callback;
        /*
         * 发布的流 id
         */
        this.streamId = publishId;
        // Entry is reported before the session is created. A non-numeric publishId becomes uid 1
        // through parseUid.
        reporter = new RoomReporter(room, RtcLiveRoom::onReportFailure);
        reporter.reportEnter();
        rtcEngine = RtcSession.create(BSYRoomSdk.getContext(), LiveApiConfig.getRtcAppId(), parseUid(publishId));
    }

    /**
     * Falls back to "1" when the list is null or empty, the same value parseUid gives for an
     * unparsable id.
     */
    private String getFirstUserId() {
        if (userIds == null || userIds.isEmpty()) {
            return "1";
        }
        return userIds.get(0);
    }

    /**
     * Passed to the reporter as its failure handler. It only logs a warning.
     */
    private static void onReportFailure() {
        LiveLog.warning(TAG, "上报数据失败 主动停止，并抛出 error");
    }

    @Override
    public void updateRoom(LiveRoomInfo room, RouteInfo routeInfo, List<String> users) {
        // Null is replaced so that the contains checks in the remote state handlers never see a
        // null list after this call.
        userIds = users;
        if (userIds == null) {
            userIds = new ArrayList<>();
        }
        //已经开始互动了
        if (LiveRoom.STATE_RUNNING.equalsIgnoreCase(room.getRtcStatus())) {

            RtcInfo rtcInfo = room.getRtcInfo();

            // Without RTC info nothing is joined, but the play time is still set to -1.
            if (rtcInfo != null) {
                // The listener is registered only here, and session callbacks reach this room from
                // then on. Each RUNNING update that carries RTC info calls addListener and
                // joinChannel again.
                rtcEngine.addListener(this);
                rtcEngine.setBroadcasterRole();
                rtcEngine.joinChannel(rtcInfo.getChannelToken(), rtcInfo.getChannelName());
                reporter.updatePlayState(true, true, null, null, null);
            }

            // -1 tells the callback there is no playback position, the same value RtmpLiveRoom
            // sends for non-original definitions.
            callback.updatePlayTime(-1);
        }
    }

    @Override
    public void stop() {
        //正常结束
        reporter.updatePlayState(true, false, null, null, null);
        // stop only leaves the channel, while release destroys the session. Both empty the user
        // map.
        rtcEngine.leaveChannel();
        userMap.clear();
    }

    @Override
    public int getVideoState(String userId) {
        // The user id is parsed to an int, so an unparsable id looks up uid 1. An unknown user
        // gives state 0.
        UserInfo info = userMap.get(parseUid(userId));
        if (info != null) {
            return info.videoState;
        }
        return 0;
    }

    @Override
    public boolean isAudioMuted() {
        return audioMuted;
    }

    @Override
    public boolean isVideoMuted() {
        return videoMuted;
    }

    /**
     * Only the flags are cleared here. The session's mute calls are made by the setters and by
     * stopPublish.
     */
    @Override
    public void startPublish() {
        videoMuted = false;
        audioMuted = false;
        rtcEngine.setBroadcasterRole();
    }

    /**
     * The role changes to audience first. The setters then unmute, so both the flags and the
     * session end up false.
     */
    @Override
    public void stopPublish() {
        rtcEngine.setAudienceRole();
        setVideoMuted(false);
        setAudioMuted(false);
    }

    @Override
    public void switchCamera() {
        rtcEngine.switchCamera();
    }

    @Override
    public void unbindVideo(String userId) {
        rtcEngine.removeVideoView(parseUid(userId));
    }

    @Override
    public SurfaceView getVideoView(String userId) {
        return rtcEngine.getRemoteView(parseUid(userId));
    }

    @Override
    public void onRemoteAudioState(int uid, int state) {
        // The uid is compared with teacher ids as its decimal string; for example, uid 1001
        // matches "1001".
        String userId = "" + uid;
        // 列表内的用户与其他用户分别分发
        if (userIds.contains(userId)) {
            callback.dispatchEvent(RoomEventCodes.AUDIO_TEACHER_STATE, userId, state);
        } else {
            callback.dispatchEvent(RoomEventCodes.AUDIO_SUBSCRIBE_STATE, userId, state);
        }
        // State is stored only for users already in the map, and only after the event has been
        // dispatched.
        UserInfo info = userMap.get((uid));
        if (info != null) {
            info.audioState = state;
        }
    }

    /**
     * Any parse failure, such as null, "abc" or a value beyond int range, maps to uid 1.
     */
    private int parseUid(String streamId) {
        try {
            return Integer.parseInt(streamId);
        } catch (Exception err) {
            return 1;
        }
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        // Removes the uid's entry here and its resolution in the reporter.
        userMap.remove(uid);
        reporter.removeResolution(uid);
    }

    /**
     * The flag and the session are updated together, so isVideoMuted returns the last requested
     * local state.
     */
    @Override
    public void setVideoMuted(boolean shouldMute) {
        videoMuted = shouldMute;
        rtcEngine.muteLocalVideo(shouldMute);
    }

    @Override
    public int getAudioState(String userId) {
        UserInfo info = userMap.get(parseUid(userId));
        if (info != null) {
            return info.audioState;
        }
        return 0;
    }

    /**
     * uid 0, the local user, is skipped, and unknown uids are ignored, so the reporter only
     * receives resolutions for joined remote users.
     */
    private void updateUserState(int uid, int videoWidth, int videoHeight) {
        if (uid == 0) {
            return;
        }
        UserInfo info = userMap.get(uid);
        if (info != null) {
            reporter.putResolution(uid, videoWidth, videoHeight);
            info.width = videoWidth;
            info.height = videoHeight;
        }
    }

    /**
     * Reports leaving, destroys the session and empties the map. Unlike stop, it sends no
     * play-state update and does not call leaveChannel first.
     */
    @Override
    public void release() {
        reporter.reportLeave();
        rtcEngine.destroy();
        userMap.clear();
    }

    @Override
    public void setAudioMuted(boolean shouldMute) {
        audioMuted = shouldMute;
        rtcEngine.muteLocalAudio(shouldMute);
    }

    @Override
    public void onRemoteVideoState(int uid, int state) {
        String userId = "" + uid;
        // 列表内的用户与其他用户分别分发
        if (userIds.contains(userId)) {
            callback.dispatchEvent(RoomEventCodes.VIDEO_TEACHER_STATE, userId, state);
        } else {
            callback.dispatchEvent(RoomEventCodes.VIDEO_SUBSCRIBE_STATE, userId, state);
        }
        // The size is cleared through updateUserState, which also sends 0x0 to the reporter. Any
        // other state keeps the last stored size.
        UserInfo info = userMap.get(uid);
        if (info != null) {
            info.videoState = state;
            // 状态 0 或 4 时清空分辨率
            if ((state == 0 || state == 4)) {
                updateUserState(uid, 0, 0);
            }
        }
    }

    /**
     * This room has no definition list: switchDefinition reports success without acting, and
     * getDefinition returns null.
     */
    @Override
    public List<LiveVideoDefinition> getDefinitions(String streamId) {
        return new ArrayList<>();
    }

    @Override
    public boolean switchDefinition(String streamId, LiveVideoDefinition definition) {
        return true;
    }

    @Override
    public LiveVideoDefinition getDefinition() {
        return null;
    }

    /**
     * RTMP routes are never played here. The room becomes active only through updateRoom.
     */
    @Override
    public boolean startPlay(RouteInfo routeInfo) {
        return false;
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        // Any existing entry for this uid is replaced by a fresh one with only the uid set, and its
        // reported resolution is reset to 0x0.
        UserInfo info = new UserInfo();
        info.uid = uid;
        userMap.put(uid, info);
        reporter.putResolution(uid, 0, 0);
    }

    /**
     * Size changes and first frames both go through updateUserState, so sizes are kept only for
     * joined, non-zero uids.
     */
    @Override
    public void onVideoSizeChanged(int uid, int width, int height, int rotation) {
        updateUserState(uid, width, height);
    }

    @Override
    public void onFirstRemoteVideoFrame(int uid, int width, int height) {
        updateUserState(uid, width, height);
    }

    /**
     * Local publish states carry the publish stream id rather than a uid.
     */
    @Override
    public void onAudioPublishState(int state) {
        callback.dispatchEvent(RoomEventCodes.AUDIO_PUBLISH_STATE, this.streamId, state);
    }

    /**
     * Nothing to do here, because the play state was already reported right after joinChannel was
     * called.
     */
    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }


    @Override
    public void onAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        // A null array sends nothing. Each speaker sends one AUDIO_VOLUME_INDICATION event; for
        // example, with publish id "2001", an entry with uid 0 is sent as "2001".
        if (speakers != null) {
            for (IRtcEngineEventHandler.AudioVolumeInfo info : speakers) {
                int uid = info.uid;
                // uid 为 0 表示本地用户
                if (uid == 0) {
                    uid = parseUid(streamId);
                }
                callback.dispatchEvent(RoomEventCodes.AUDIO_VOLUME_INDICATION, String.valueOf(uid), info.volume);
            }
        }
    }

    @Override
    public void onVideoPublishState(int state) {
        callback.dispatchEvent(RoomEventCodes.VIDEO_PUBLISH_STATE, this.streamId, state);
    }

    /**
     * Mutable per-uid record. width and height hold the last reported video size and return to 0
     * when the video state becomes 0 or 4.
     */
    public class UserInfo {
        public int uid;
        public int width;
        public int height;
        public int audioState;
        public int videoState;

        @Override
        public String toString() {
            return "UserInfo{" +
                    "uid=" + uid +
                    ", width=" + width +
                    ", height=" + height +
                    ", audioState=" + audioState +
                    ", videoState=" + videoState +
                    '}';
        }
    }
}

/*
 * Mirrors engine event callbacks into the app log so that a session's media, connection and
 * channel activity can be traced. Each logging override writes one line of name:value pairs built
 * by string concatenation, with engine codes left as raw ints. Errors log at error level, warnings
 * at warn, volume indications at verbose and the rest at info. The only state kept is
 * lastStatsTime, which lets onRtcStats log at most once in any window of more than ten seconds.
 */
package com.zenrira.warrior.rtc;

import android.graphics.Rect;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.models.UserInfo;

/**
 * Logs engine callbacks under TAG, which RtcLog prefixes with "RTC-". Every override calls super
 * first and then logs. The periodic local, remote and network stats callbacks only call super, so
 * they add no log lines.
 */
public class RtcEventLogger extends IRtcEngineEventHandler {

    /**
     * RtcLog turns this into the tag "RTC-RtcEventLogger" for every line written here.
     */
    public static final String TAG = "RtcEventLogger";

    @Override
    public void onActiveSpeaker(int uid) {
        super.onActiveSpeaker(uid);
        // There is no deduplication, so repeated reports of the same speaker show up as repeated
        // lines.
        RtcLog.info(TAG, "onActiveSpeaker uid:" + uid);
    }

    @Override
    public void onApiCallExecuted(int err, String api, String result) {
        super.onApiCallExecuted(err, api, result);
        // This logs every API call the engine reports. A null api or result prints as "null"
        // through string concatenation.
        RtcLog.info(TAG, "onApiCallExecuted error:" + err + ", api:" + api + ", result:" + result);
    }

    @Override
    public void onAudioEffectFinished(int soundId) {
        super.onAudioEffectFinished(soundId);
        RtcLog.info(TAG, "onAudioEffectFinished soundId:" + soundId);
    }

    @Override
    public void onAudioMixingStateChanged(int state, int errorCode) {
        super.onAudioMixingStateChanged(state, errorCode);
        // state and errorCode are logged as raw engine ints, so reading them needs the engine's
        // own constants.
        RtcLog.info(TAG, "onAudioMixingStateChanged state:" + state + ", errorCode:" + errorCode);
    }

    @Override
    public void onAudioPublishStateChanged(String channel, int oldState, int newState, int elapseSinceLastState) {
        super.onAudioPublishStateChanged(channel, oldState, newState, elapseSinceLastState);
        // Old and new state go on one line so that a single entry shows the whole transition.
        RtcLog.info(TAG, "onAudioPublishStateChanged channel:" + channel + ", oldState:" + oldState + ", newState:" + newState + ", elapse:" + elapseSinceLastState);
    }

    @Override
    public void onAudioRouteChanged(int routing) {
        super.onAudioRouteChanged(routing);
        // routing is a raw engine code and is not mapped to a name.
        RtcLog.info(TAG, "onAudioRouteChanged routing:" + routing);
    }

    /**
     * Builds "uid:volume" pairs joined by "|". For example, speakers 7 at volume 120 and 9 at
     * volume 30 give "7:120|9:30". A null array leaves the builder empty. The pairs are logged at
     * verbose level.
     */
    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
        super.onAudioVolumeIndication(speakers, totalVolume);
        StringBuilder all = new StringBuilder();
        if (speakers != null) {
            for (AudioVolumeInfo speaker : speakers) {
                // Each speaker appends "uid:volume|", so the text ends in a separator until the
                // trim below.
                all.append(speaker.uid);
                all.append(":");
                all.append(speaker.volume);
                all.append("|");
            }
            // drop the trailing separator
            if (all.length() > 0) {
                // The length check keeps an empty array from reaching deleteCharAt(-1), which
                // would throw.
                all.deleteCharAt(all.length() - 1);
            }
        }
        // Verbose maps to LiveLog.debug. With a null or empty array, the speakers part is blank.
        RtcLog.verbose(TAG, "onAudioVolumeIndication speakers:" + all + " totalVolume:" + totalVolume);
    }

    @Override
    public void onCameraExposureAreaChanged(Rect exposureRect) {
        super.onCameraExposureAreaChanged(exposureRect);
        // The Rect is printed through its toString. A null rect prints "null" instead of throwing.
        RtcLog.info(TAG, "onCameraExposureAreaChanged rect:" + exposureRect);
    }

    @Override
    public void onCameraFocusAreaChanged(Rect focusRect) {
        super.onCameraFocusAreaChanged(focusRect);
        RtcLog.info(TAG, "onCameraFocusAreaChanged rect:" + focusRect);
    }

    @Override
    public void onChannelMediaRelayEvent(int code) {
        super.onChannelMediaRelayEvent(code);
        RtcLog.info(TAG, "onChannelMediaRelayEvent code:" + code);
    }

    @Override
    public void onChannelMediaRelayStateChanged(int state, int code) {
        super.onChannelMediaRelayStateChanged(state, code);
        // state and code are both raw ints from the engine.
        RtcLog.info(TAG, "onChannelMediaRelayStateChanged state:" + state + ", code:" + code);
    }

    @Override
    public void onClientRoleChanged(int oldRole, int newRole) {
        super.onClientRoleChanged(oldRole, newRole);
        // Roles are logged as the engine's int values, not as names.
        RtcLog.info(TAG, "onClientRoleChanged oldRole:" + oldRole + ", newRole:" + newRole);
    }

    @Override
    public void onConnectionLost() {
        super.onConnectionLost();
        // The callback has no arguments, so only the event name is logged.
        RtcLog.info(TAG, "onConnectionLost");
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
        super.onConnectionStateChanged(state, reason);
        // reason is logged next to state so the line shows why the connection moved to that state.
        RtcLog.info(TAG, "onConnectionStateChanged state:" + state + ", reason:" + reason);
    }

    @Override
    public void onError(int err) {
        super.onError(err);
        // Only this callback logs at error level; onWarning is the only one that uses warn.
        RtcLog.error(TAG, "onError:" + err);
    }


    @Override
    public void onFirstLocalAudioFrame(int elapsed) {
        super.onFirstLocalAudioFrame(elapsed);
        RtcLog.info(TAG, "onFirstLocalAudioFrame elapsed:" + elapsed);
    }

    @Override
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
        super.onFirstLocalVideoFrame(width, height, elapsed);
        // The frame size and elapsed time are logged together, so one line shows when the first
        // local frame came and at what resolution.
        RtcLog.info(TAG, "onFirstLocalVideoFrame width:" + width + ", height:" + height + ", elapsed:" + elapsed);
    }

    @Override
    public void onFirstRemoteAudioDecoded(int uid, int elapsed) {
        super.onFirstRemoteAudioDecoded(uid, elapsed);
        RtcLog.info(TAG, "onFirstRemoteAudioDecoded uid:" + uid + ", elapsed:" + elapsed);
    }

    @Override
    public void onFirstRemoteAudioFrame(int uid, int elapsed) {
        super.onFirstRemoteAudioFrame(uid, elapsed);
        RtcLog.info(TAG, "onFirstRemoteAudioFrame uid:" + uid + " elapsed:" + elapsed);
    }

    @Override
    public void onFirstRemoteVideoFrame(final int uid, int width, int height, int elapsed) {
        super.onFirstRemoteVideoFrame(uid, width, height, elapsed);
        // The uid parameter is final, but it is only read here.
        RtcLog.info(TAG, "onFirstRemoteVideoFrame uid:" + uid + ", width:" + width + ", height" + height + ", elapsed:" + elapsed);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        super.onJoinChannelSuccess(channel, uid, elapsed);
        // Uses the same layout as onRejoinChannelSuccess, so first joins and rejoins can be
        // compared line by line.
        RtcLog.info(TAG, "onJoinChannelSuccess : channel:" + channel + ", uid:" + uid + ", elapsed:" + elapsed);
    }

    @Override
    public void onLastmileProbeResult(LastmileProbeResult result) {
        super.onLastmileProbeResult(result);
        // The probe result is logged only through its toString.
        RtcLog.info(TAG, "onLastmileProbeResult result:" + result);
    }

    @Override
    public void onLastmileQuality(int quality) {
        super.onLastmileQuality(quality);
        RtcLog.info(TAG, "onLastmileQuality quality:" + quality);
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        super.onLeaveChannel(stats);
        // This reads stats.totalDuration directly, so it relies on the engine passing a non-null
        // stats object.
        RtcLog.info(TAG, "onLeaveChannel totalDuration:" + stats.totalDuration);
    }

    @Override
    public void onLocalAudioStateChanged(int state, int error) {
        super.onLocalAudioStateChanged(state, error);
        RtcLog.info(TAG, "onLocalAudioStateChanged state:" + state + ", error:" + error);
    }

    @Override
    public void onLocalAudioStats(LocalAudioStats stats) {
        super.onLocalAudioStats(stats);
    }

    @Override
    public void onLocalPublishFallbackToAudioOnly(boolean isFallbackOrRecover) {
        super.onLocalPublishFallbackToAudioOnly(isFallbackOrRecover);
        // The flag prints as true or false.
        RtcLog.info(TAG, "onLocalPublishFallbackToAudioOnly isFallbackOrRecover:" + isFallbackOrRecover);
    }

    @Override
    public void onLocalUserRegistered(int uid, String userAccount) {
        super.onLocalUserRegistered(uid, userAccount);
        // A null userAccount prints as "null".
        RtcLog.info(TAG, "onLocalUserRegistered uid:" + uid + " userAccount:" + userAccount);
    }

    @Override
    public void onLocalVideoStateChanged(int localVideoState, int error) {
        super.onLocalVideoStateChanged(localVideoState, error);
        RtcLog.info(TAG, "onLocalVideoStateChanged localVideoState:" + localVideoState + ", error:" + error);
    }

    @Override
    public void onLocalVideoStats(LocalVideoStats stats) {
        super.onLocalVideoStats(stats);
    }

    @Override
    public void onMediaEngineLoadSuccess() {
        super.onMediaEngineLoadSuccess();
        // Like onMediaEngineStartCallSuccess, this has no arguments and logs only the event name.
        RtcLog.info(TAG, "onMediaEngineLoadSuccess");
    }

    @Override
    public void onMediaEngineStartCallSuccess() {
        super.onMediaEngineStartCallSuccess();
        RtcLog.info(TAG, "onMediaEngineStartCallSuccess");
    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        super.onNetworkQuality(uid, txQuality, rxQuality);
    }

    @Override
    public void onNetworkTypeChanged(int type) {
        super.onNetworkTypeChanged(type);
        RtcLog.info(TAG, "onNetworkTypeChanged type:" + type);
    }

    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
        super.onRejoinChannelSuccess(channel, uid, elapsed);
        RtcLog.info(TAG, "onRejoinChannelSuccess : channel:" + channel + ", uid:" + uid + ", elapsed:" + elapsed);
    }

    @Override
    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
        super.onRemoteAudioStateChanged(uid, state, reason, elapsed);
        // reason and elapsed are logged with the new state so that a remote audio change can be
        // explained from one line.
        RtcLog.info(TAG, "onRemoteAudioStateChanged uid:" + uid + ", state:" + state
                + ", reason:" + reason + ", elapsed:" + elapsed);
    }

    @Override
    public void onRemoteAudioStats(RemoteAudioStats stats) {
        super.onRemoteAudioStats(stats);
    }

    @Override
    public void onRemoteSubscribeFallbackToAudioOnly(int uid, boolean isFallbackOrRecover) {
        super.onRemoteSubscribeFallbackToAudioOnly(uid, isFallbackOrRecover);
        RtcLog.info(TAG, "onRemoteSubscribeFallbackToAudioOnly uid:" + uid + ", isFallbackOrRecover:" + isFallbackOrRecover);
    }

    @Override
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
        super.onRemoteVideoStateChanged(uid, state, reason, elapsed);
        RtcLog.info(TAG, "onRemoteVideoStateChanged uid:" + uid + ", state:" + state
                + ", reason:" + reason + ", elapsed:" + elapsed);
    }

    @Override
    public void onRemoteVideoStats(RemoteVideoStats stats) {
        super.onRemoteVideoStats(stats);
    }

    @Override
    public void onRequestToken() {
        super.onRequestToken();
        RtcLog.info(TAG, "onRequestToken");
    }

    /**
     * This starts at 0, so the first onRtcStats after construction always logs. After that it
     * holds the wall-clock time of the last logged stats.
     */
    public long lastStatsTime = 0L;

    @Override
    public void onRtcStats(RtcStats stats) {
        super.onRtcStats(stats);
        // This logs only when more than 10 000 ms have passed. For example, with the last log at
        // 50 000 ms, a call at 60 000 ms is skipped and one at 60 001 ms logs. Skipped calls are
        // dropped, not queued.
        if (System.currentTimeMillis() - lastStatsTime > 10_000) {
            // The timestamp is updated before logging, so the next window is measured from this
            // line.
            lastStatsTime = System.currentTimeMillis();
            RtcLog.info(TAG, "onRtcStats users:" + stats.users
                    + ", totalDuration:" + stats.totalDuration
                    + ", rxPacketLossRate:" + stats.rxPacketLossRate
                    + ", txPacketLossRate:" + stats.txPacketLossRate);
        }
    }

    @Override
    public void onRtmpStreamingStateChanged(String url, int state, int errCode) {
        super.onRtmpStreamingStateChanged(url, state, errCode);
        RtcLog.info(TAG, "onRtmpStreamingStateChanged url:" + url + ", state:" + state + ", errCode:" + errCode);
    }

    @Override
    public void onStreamInjectedStatus(String url, int uid, int status) {
        super.onStreamInjectedStatus(url, uid, status);
        RtcLog.info(TAG, "onStreamInjectedStatus url:" + url + ", uid:" + uid + ", status:" + status);
    }

    @Override
    public void onStreamMessage(int uid, int streamId, byte[] data) {
        super.onStreamMessage(uid, streamId, data);
        // new String(data) decodes with the platform default charset. A null array would throw
        // here.
        RtcLog.info(TAG, "onStreamMessage uid:" + uid + ", streamId:" + streamId + ", data:" + new String(data));
    }

    @Override
    public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {
        super.onStreamMessageError(uid, streamId, error, missed, cached);
        // missed and cached are logged with the error code so that stream message loss shows on
        // one line.
        RtcLog.info(TAG, "onStreamMessageError uid:" + uid + ", streamId:" + streamId
                + ", error:" + error + ", missed:" + missed + ", cached:" + cached);
    }

    @Override
    public void onStreamPublished(String url, int error) {
        super.onStreamPublished(url, error);
        RtcLog.info(TAG, "onStreamPublished url:" + url + ", error:" + error);
    }

    @Override
    public void onStreamUnpublished(String url) {
        super.onStreamUnpublished(url);
        RtcLog.info(TAG, "onStreamUnpublished url:" + url);
    }

    @Override
    public void onTokenPrivilegeWillExpire(String token) {
        super.onTokenPrivilegeWillExpire(token);
        // Only the event name is logged; the token argument is left out of the line.
        RtcLog.info(TAG, "onTokenPrivilegeWillExpire");
    }

    @Override
    public void onTranscodingUpdated() {
        super.onTranscodingUpdated();
        RtcLog.info(TAG, "onTranscodingUpdated");
    }

    @Override
    public void onUserInfoUpdated(int uid, UserInfo userInfo) {
        super.onUserInfoUpdated(uid, userInfo);
        // This dereferences userInfo for its uid and userAccount, so it relies on a non-null
        // userInfo.
        RtcLog.info(TAG, "onUserInfoUpdated uid:" + uid + ", userInfo{ uid:" + userInfo.uid + ", account:" + userInfo.userAccount + " }");
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        super.onUserJoined(uid, elapsed);
        RtcLog.info(TAG, "onUserJoined uid:" + uid + ", elapsed:" + elapsed);
    }

    @Override
    public void onUserMuteAudio(int uid, boolean muted) {
        super.onUserMuteAudio(uid, muted);
        RtcLog.info(TAG, "onUserMuteAudio uid:" + uid + ", muted:" + muted);
    }

    @Override
    public void onUserOffline(final int uid, int reason) {
        super.onUserOffline(uid, reason);
        // reason is a raw engine int that says why the user went offline.
        RtcLog.info(TAG, "onUserOffline uid:" + uid + ", reason:" + reason);
    }

    @Override
    public void onVideoPublishStateChanged(String channel, int oldState, int newState, int elapseSinceLastState) {
        super.onVideoPublishStateChanged(channel, oldState, newState, elapseSinceLastState);
        RtcLog.info(TAG, "onVideoPublishStateChanged channel:" + channel + ", oldState:" + oldState + ", newState:" + newState + ", elapse:" + elapseSinceLastState);
    }

    @Override
    public void onVideoSizeChanged(int uid, int width, int height, int rotation) {
        super.onVideoSizeChanged(uid, width, height, rotation);
        // rotation is logged next to the size, so a change in orientation alone still shows up.
        RtcLog.info(TAG, "onVideoSizeChanged uid:" + uid + ", width:" + width
                + ", height:" + height + ", rotation:" + rotation);
    }

    @Override
    public void onWarning(int warn) {
        super.onWarning(warn);
        // Warnings go to warn level, which RtcLog maps to LiveLog.warning.
        RtcLog.warn(TAG, "onWarning:" + warn);
    }
}

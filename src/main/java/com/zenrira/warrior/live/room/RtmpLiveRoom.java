/*
 * Plays a room's RTMP streams through one VideoPlayer. updateRoom stores the route and starts
 * streams when the live status is RUNNING, and startPlay does the same with a route it is given.
 * Each usable stream is matched to an RTMP url for the current definition, played, and announced
 * as READYED. Player callbacks then become LIVE_VIDEO_STATE_CHANGED events, play-time updates and
 * stall reports. The definition field is shared state: it picks urls, marks the current entry in
 * getDefinitions, and decides whether positions are passed on.
 */
package com.zenrira.warrior.live.room;

import android.net.Uri;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.zenrira.warrior.live.BSYRoomSdk;
import com.zenrira.warrior.live.LiveVideoDefinition;
import com.zenrira.warrior.live.PlayState;
import com.zenrira.warrior.live.RoomEnterParams;
import com.zenrira.warrior.live.report.RoomReporter;
import com.zenrira.warrior.live.room.LiveRoomImpl.RoomEventCodes;
import com.zenrira.warrior.live.video.PlayerListener;
import com.zenrira.warrior.live.video.RatioSurfaceView;
import com.zenrira.warrior.live.video.VideoPlayer;
import com.zenrira.warrior.live.video.VideoSource;

import app.log.LiveLog;

import live.info.LiveRoomInfo;
import live.info.RouteInfo;
import live.info.StreamInfo;
import live.info.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class RtmpLiveRoom extends LiveRoom implements PlayerListener {

    private static final String TAG = "RtmpLiveRoom";

    private final LiveRoomImpl callback;
    /**
     * Only video infos with this protocol, compared ignoring case, are listed or chosen by
     * definition.
     */
    private static final String PROTOCOL_RTMP = "RTMP";
    private VideoPlayer player;
    private final RoomReporter reporter;
    /**
     * Last route used. getDefinitions and switchDefinition read it, so updateRoom or a successful
     * startPlay must run first.
     */
    private RouteInfo roomInfo;
    /**
     * Starts at LHD and is changed only by switchDefinition.
     */
    private LiveVideoDefinition definition = LiveVideoDefinition.LHD;

    /**
     * publishStreamName is not stored. Entry is reported after the player is created with this
     * room as its listener.
     */
    public RtmpLiveRoom(RoomEnterParams room, String publishStreamName,
                        LiveRoomImpl callback) {
        this.callback = callback;
        reporter = new RoomReporter(room, RtmpLiveRoom::reportError);
        player = new VideoPlayer(this);
        reporter.reportEnter();
    }

    private static void reportError() {
        LiveLog.warning(TAG, "上报数据失败 主动停止，并抛出 error");
    }


    /**
     * Pulled streams have no local media, so the mute, publish and camera calls do nothing, and
     * the state getters return 0 or false.
     */
    @Override
    public void setAudioMuted(boolean shouldMute) {

    }

    @Override
    public int getAudioState(String userId) {
        return 0;
    }

    @Override
    public void setVideoMuted(boolean shouldMute) {

    }

    @Override
    public int getVideoState(String userId) {
        return 0;
    }

    @Override
    public boolean isAudioMuted() {
        return false;
    }

    @Override
    public boolean isVideoMuted() {
        return false;
    }

    @Override
    public void startPublish() {

    }

    @Override
    public void stopPublish() {

    }

    @Override
    public void switchCamera() {

    }

    @Override
    public void updateRoom(LiveRoomInfo room, RouteInfo routeInfo, List<String> users) {
        // The route is stored even when the status is not RUNNING, so definition calls can use it
        // later.
        roomInfo = routeInfo;
        if (LiveRoom.STATE_RUNNING.equalsIgnoreCase(room.getLiveStatus())) {
            startStreams(roomInfo);
        }
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public LiveVideoDefinition getDefinition() {
        return definition;
    }

    @Override
    public void unbindVideo(String userId) {
        // The player has a single surface, so userId is ignored.
        player.detachSurface();
    }

    @Override
    public SurfaceView getVideoView(String userId) {
        // Each call creates a new view and attaches it to the same player.
        RatioSurfaceView ratioSurfaceView = new RatioSurfaceView(BSYRoomSdk.getContext());
        player.attachSurface(ratioSurfaceView);
        return ratioSurfaceView;
    }

    /**
     * 根据路由信息开始播放视频流
     *
     * @param routeInfo 路由信息
     * @return 是否有流开始播放
     */
    private boolean startStreams(RouteInfo routeInfo) {
        // A stream is skipped when its id is empty, it has no video infos, or its camera type is
        // SLAVE. Every remaining stream is passed to the same player in list order.
        List<StreamInfo> streams = routeInfo.getStreams();
        boolean isHasStream = false;
        if (streams.isEmpty()) {
            return false;
        }
        for (StreamInfo streamInfo : streams) {
            if (TextUtils.isEmpty(streamInfo.getStreamIdOrCameraName())
                    || streamInfo.getVideoInfos().isEmpty()
                    || TextUtils.equals(streamInfo.getCameraType(), "SLAVE")) {
                continue;
            }
            // findStreamUrl looks the stream up by the same id, so source is not null here. If no
            // url matches the definition, it falls back to the first video info.
            final VideoSource source = findStreamUrl(routeInfo, streamInfo.getStreamIdOrCameraName(), definition.getDefCode());
            player.play(source);
            // READYED is announced right after play, through the same handler that player
            // callbacks use, so the original-ratio rule applies here too.
            onPlayStateChanged(source, PlayState.READYED);

            isHasStream = true;
        }
        return isHasStream;
    }

    @Override
    public void release() {
        player.release();
        reporter.reportLeave();
    }

    @Override
    public boolean startPlay(RouteInfo routeInfo) {
        // The route is saved only when at least one stream started, so a failed attempt keeps the
        // previous route.
        boolean isPlaying = startStreams(routeInfo);
        if (isPlaying) {
            roomInfo = routeInfo;
        }
        return isPlaying;
    }

    @Override
    public List<LiveVideoDefinition> getDefinitions(String streamId) {

        ArrayList<LiveVideoDefinition> definitions = new ArrayList<>();

        // An unknown streamId falls back to the first stream, and an empty stream list gives an
        // empty result. Each RTMP info becomes one entry, marked current when its resolution
        // equals the current definition code, ignoring case.
        StreamInfo streamInfo = findStream(roomInfo, streamId);
        if (streamInfo == null) {
            List<StreamInfo> streams = roomInfo.getStreams();
            if (streams.isEmpty()) {
                return definitions;
            }
            streamInfo = streams.get(0);
        }

        String currentCode = definition.getDefCode();
        for (VideoInfo videoInfo : streamInfo.getVideoInfos()) {
            if (PROTOCOL_RTMP.equalsIgnoreCase(videoInfo.getProtocol())) {
                definitions.add(new LiveVideoDefinition(
                        videoInfo.getResolution(),
                        videoInfo.getResolutionName(),
                        videoInfo.getResolution().equalsIgnoreCase(currentCode)));
            }
        }
        if (definitions.isEmpty()) {
            LiveLog.warning(TAG, "清晰度列表为空 stream=" + streamInfo);
        }
        return definitions;
    }

    @Override
    public boolean switchDefinition(String streamId, LiveVideoDefinition definition) {
        // The definition is stored before the lookup, so it stays changed even when the stream is
        // missing and false is returned.
        this.definition = definition;
        final VideoSource source = findStreamUrl(roomInfo, streamId, definition.getDefCode());
        if (source == null) {
            return false;
        }
        // Only the given stream is replayed, and no READYED event is sent from here.
        player.play(source);
        return true;
    }

    /**
     * Returns the first stream whose id equals streamId (TextUtils.equals accepts nulls);
     * otherwise logs a warning and returns null.
     */
    private StreamInfo findStream(RouteInfo routeInfo, String streamId) {
        List<StreamInfo> streamInfos = routeInfo.getStreams();
        for (StreamInfo streamInfo : streamInfos) {
            if (TextUtils.equals(streamInfo.getStreamIdOrCameraName(), streamId)) {
                return streamInfo;
            }
        }
        LiveLog.warning(TAG, "不存在的视频流 streamId=" + streamId + " streams=" + streamInfos);
        return null;
    }

    /**
     * Picks the first RTMP info whose resolution equals the definition, ignoring case. Otherwise
     * it uses the first info in the list but still tags the source with the requested definition.
     * For example, asking for ORG's code with no matching RTMP info plays the first url tagged as
     * ORG, and that tag then triggers original-ratio handling.
     */
    private VideoSource findStreamUrl(RouteInfo routeInfo, String videoStreamId, String definition) {
        final StreamInfo streamInfo = findStream(routeInfo, videoStreamId);
        if (streamInfo != null) {
            List<VideoInfo> videoList = streamInfo.getVideoInfos();
            final VideoInfo defaultInfo = videoList.get(0);
            for (VideoInfo info : videoList) {
                if (PROTOCOL_RTMP.equalsIgnoreCase(info.getProtocol())) {
                    if (definition.equalsIgnoreCase(info.getResolution())) {
                        return new VideoSource(videoStreamId, info.getUrl(), definition);
                    }
                }
            }
            LiveLog.warning(TAG, "无法找到相应的清晰度url" + " definition=" + definition + " urls=" + videoList);
            return new VideoSource(videoStreamId, defaultInfo.getUrl(), definition);
        } else {
            LiveLog.warning(TAG, "获取视频流信息失败 videoStreamId=" + videoStreamId);
            return null;
        }
    }


    @Override
    public void onPositionReported(String streamId, long positionMs) {
        // Positions pass through only while ORG's code is selected. Any other definition sends -1;
        // for example, a report of 5000 ms under LHD sends -1.
        long position = definition.getDefCode().equals(LiveVideoDefinition.ORG.getDefCode()) ? positionMs : -1;
        callback.updatePlayTime(position);
    }

    @Override
    public void onPlayStateChanged(VideoSource videoSource, PlayState playState) {
        LiveLog.info(TAG, "播放状态变更 streamId:" + videoSource.getStreamId() + ", PlayState:" + playState);
        // Ratio handling runs before the event is dispatched.
        handleOriginalStream(videoSource);
        // 播放状态变更事件
        callback.dispatchEvent(RoomEventCodes.LIVE_VIDEO_STATE_CHANGED, videoSource.getStreamId(), playState);
    }

    @Override
    public void onStall(String streamId, String url, long duration) {
        // The host is parsed from the url for the report. Uri.parse does not throw, and getHost
        // returns null when the url has no host.
        reporter.reportPullStream(url, Uri.parse(url).getHost(), duration);
    }

    private void handleOriginalStream(VideoSource videoSource) {
        // Only sources tagged with ORG's definition code switch the player to the original ratio;
        // other sources leave the current ratio as it is.
        if (videoSource.getDefinition().equals(LiveVideoDefinition.ORG.getDefCode())) {
            player.getVideoSize().useOriginalRatio();
        }
    }
}

/*
 * Declares the contract every live room follows: how a session starts and ends (updateRoom,
 * startPlay, stop, release), local mute and publish controls, per-user audio and video state and
 * views, and choosing a video definition. The two subclasses either join an RTC channel or pull
 * RTMP streams, and each of them decides what to start by comparing room status with these state
 * strings, ignoring case.
 */
package com.zenrira.warrior.live.room;

import android.view.SurfaceView;

import com.zenrira.warrior.live.LiveVideoDefinition;

import live.info.LiveRoomInfo;
import live.info.RouteInfo;

import java.util.List;

/**
 * 直播间
 * (!)非线程安全
 */
public abstract class LiveRoom {

    /**
     * Of these three values, the subclasses shown only test for RUNNING.
     */
    public static final String STATE_STOPPED = "STOPPED";
    public static final String STATE_READY = "READY";
    public static final String STATE_RUNNING = "RUNNING";

    /**
     * teacherUsers decides which remote users get teacher-specific event codes in the RTC room.
     * Both implementations act only when the relevant status is RUNNING.
     */
    public abstract void updateRoom(LiveRoomInfo room, RouteInfo routeInfo, List<String> teacherUsers);

    /**
     * 开始播放
     *
     * @param rtmpRoute 播放路由
     * @return 是否开始播放
     */
    public abstract boolean startPlay(RouteInfo rtmpRoute);

    /**
     * 停止播放
     */
    public abstract void stop();

    /**
     * 释放资源
     */
    public abstract void release();

    /**
     * 设置麦克风是否静音（本地）
     */
    public abstract void setAudioMuted(boolean shouldMute);

    /**
     * Returns 0 when no state is known for the user.
     */
    public abstract int getAudioState(String userId);

    /**
     * 设置视频是否静音
     */
    public abstract void setVideoMuted(boolean shouldMute);

    public abstract int getVideoState(String userId);

    public abstract boolean isAudioMuted();

    public abstract boolean isVideoMuted();

    public abstract void startPublish();

    public abstract void stopPublish();

    public abstract void switchCamera();

    public abstract void unbindVideo(String userId);

    public abstract SurfaceView getVideoView(String userId);

    /**
     * 获取视频清晰度列表
     *
     * @return 视频清晰度列表
     */
    public abstract List<LiveVideoDefinition> getDefinitions(String streamId);

    /**
     * 切换视频流清晰度
     *
     * @param definition 需要切换的清晰度
     * @return 是否开始切换
     */
    public abstract boolean switchDefinition(String streamId, LiveVideoDefinition definition);

    /**
     * 获取当前播放的清晰度
     *
     * @return 当前播放（请求）的清晰度
     */
    public abstract LiveVideoDefinition getDefinition();
}

package com.zenrira.warrior.live;

import android.content.Context;
import android.view.SurfaceView;

import com.zenrira.warrior.im.MessageInfo;
import com.zenrira.warrior.im.base.IMKitCallback;
import com.zenrira.warrior.live.bean.HistoryMessages;
import com.zenrira.warrior.live.bean.LiveActivity;
import com.zenrira.warrior.live.bean.LiveDetailPageInfo;
import com.zenrira.warrior.live.bean.LiveExam;
import com.zenrira.warrior.live.room.LiveRoomImpl;

import java.util.List;

/**
 * 直播间sdk
 */
public abstract class BSYRoomSdk {
    /**
     * Log tag for this class.
     */
    private static final String TAG = "BSYRoomSdk";
    /**
     * Holds only the application context taken in createInstance, so a static field does not keep
     * an Activity alive.
     */
    private static Context sContext;
    /**
     * Public, mutable and true by default; any caller can switch it for the whole process.
     */
    public static boolean isDebug = true;

    /**
     * Returns null until createInstance has run at least once.
     */
    public static Context getContext() {
        return sContext;
    }

    /**
     * 创建直播间sdk
     * @param context
     * @param params
     * @return
     */
    public static BSYRoomSdk createInstance(Context context, RoomEnterParams params) {
        // context must not be null. Each call overwrites the shared context with the latest one.
        sContext = context.getApplicationContext();
        // Every call builds a new room object; no earlier instance is reused or closed here.
        return new LiveRoomImpl(params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 事件监听
    ///////////////////////////////////////////////////////////////////////////

    public abstract void addHandler(BSYRoomEventHandler handler);

    /**
     * Handlers are registered and removed by reference, so remove the same object that was added.
     */
    public abstract void removeHandler(BSYRoomEventHandler handler);

    ///////////////////////////////////////////////////////////////////////////
    // 直播间开关
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 进入直播间
     */
    public abstract void enterRoom();

    /**
     * 退出直播间
     */
    public abstract void exitRoom();

    ///////////////////////////////////////////////////////////////////////////
    // 画质、清晰度等
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 获取视频线路列表
     * @return
     */
    public abstract List<LiveLineInfo> getLiveLines();

    /**
     * 变更直播视频线路
     * @param line
     */
    public abstract void switchLine(LiveLineInfo line);

    /**
     * 获取正在播放视频的清晰度列表
     * @param roomId
     * @return
     */
    public abstract List<LiveVideoDefinition> getDefinitions(String roomId);

    /**
     * 变更直播视频清晰度
     * @param roomId
     * @param definition {@link LiveVideoDefinition}
     * @return
     */
    public abstract boolean changDefinition(String roomId, LiveVideoDefinition definition);

    /**
     * 获取正在播放视频的清晰度
     * @return
     */
    public abstract LiveVideoDefinition getCurDefinition();

    /**
     * 刷新直播流信息
     * @param callback
     */
    public abstract void refreshRoom(OnCallback callback);

    /**
     * 获取详情页信息
     * @param callback
     */
    public abstract void getDetailPageInfo(OnCallback<LiveDetailPageInfo> callback);

    ///////////////////////////////////////////////////////////////////////////
    // 音/视频流
    ///////////////////////////////////////////////////////////////////////////

    /***
     * 切换前后置摄像头
     */
    public abstract void switchCamera();

    /**
     * 停用本地音频
     * @param disable
     */
    public abstract void muteLocalAudio(boolean disable);

    /**
     * 停用本地视频
     * @param disable
     */
    public abstract void muteLocalVideo(boolean disable);

    /**
     * 是否停用本地音频
     * @return
     */
    public abstract boolean isMuteLocalAudio();

    /**
     * 是否停用本地视频
     * @return
     */
    public abstract boolean isMuteLocalVideo();

    /***
     * 创建视频渲染视图
     * @param uid 用户id
     * @return
     */
    public abstract SurfaceView setupVideoRenders(String uid);

    /**
     * 移除画板
     * @param virtualUid
     */
    public abstract void removeVideoRenders(String virtualUid);

    ///////////////////////////////////////////////////////////////////////////
    // 直播间互动相关
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 接受互动
     * @param accept true 接受 false拒绝
     * @param callback
     */
    public abstract void acceptSpeak(boolean accept, OnCallback<Object> callback);

    /**
     * 举手
     * @param callback
     */
    public abstract void raiseHand(OnCallback<Object> callback);

    /**
     * 放下举手
     * @param callback
     */
    public abstract void stopRaiseHand(OnCallback<Object> callback);

    /**
     * 停止互动
     * @param callback
     */
    public abstract void stopSpeak(OnCallback<Object> callback);

    /**
     * 查询直播间互动禁用状态,true 禁用，false 可用
     * @return
     */
    public abstract boolean isRaiseHandDisable();

    /**
     * 查询是否举手
     * @return
     */
    public abstract boolean isRaiseHand();

    /**
     * 查询是否正在互动
     * @return
     */
    public abstract boolean isSpeaking();

    /**
     * 查询本地音频禁用状态
     * @return
     */
    public abstract boolean isLocalAudioDisable();

    /**
     * 查询本地视频禁用状态
     * @return
     */
    public abstract boolean isLocalVideoDisable();

    /**
     * 获取活动列表
     * @param callback
     */
    public abstract void getActivityList(OnCallback<List<LiveActivity>> callback);

    /**
     * 获取测试列表
     * @param callback
     */
    public abstract void getExamList(OnCallback<List<LiveExam>> callback);

    /**
     * 获取测验token
     * @param callback
     */
    public abstract void getExamToken(OnCallback<String> callback);

    /**
     * 直播间点赞
     */
    public abstract void thinkGood();

    /**
     * 上报直播反馈
     */
    public abstract void reportFeedback(String reason, OnCallback<Object> callback);

    ///////////////////////////////////////////////////////////////////////////
    // 聊天消息相关
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 发送聊天消息
     *
     * @param messageText
     * @param replyMsgId
     * @param callback
     */
    public abstract MessageInfo sendChatMessage(String messageText, String replyMsgId, IMKitCallback<MessageInfo> callback);

    /**
     * 发送聊天消息
     *
     * @param messageText
     * @param isCustomGroup
     * @param callback
     */
    @Deprecated
    public abstract MessageInfo sendChatMessage(String messageText, boolean isCustomGroup, IMKitCallback<MessageInfo> callback);

    /**
     * 发送自定义群聊消息
     *
     * @param message
     * @param callback
     */
    public abstract void sendCustomGroupMessage(String message, OnCallback<String> callback);

    /**
     * 获取最新聊天消息
     *
     * @param lastMessage 最后一条消息,没有从最新开始获取
     * @param callback
     */
    @Deprecated
    public abstract void loadChatMessages(MessageInfo lastMessage, IMKitCallback<List<MessageInfo>> callback);

    /**
     * 获取最新聊天消息
     *
     * @param cursor 消息游标, 没有从最新开始获取
     * @param count 消息数量
     * @param callback
     */
    public abstract void loadChatMessages(String cursor, int count, IMKitCallback<HistoryMessages> callback);

    /**
     * 用于业务接口回调的接口
     *
     * @param <T> 接口返回值
     */
    public interface OnCallback<T> {

        /**
         * Result of a business request; T is the returned value, and methods typed with Object
         * carry no meaningful data.
         */
        void onSuccess(T data);

        /**
         * Failure of a business request, reported as a Throwable rather than the code and message
         * pair used by IMKitCallback.
         */
        void onFailed(Throwable e);
    }

}

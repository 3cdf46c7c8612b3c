package com.zenrira.warrior.live;

import com.zenrira.warrior.im.MessageInfo;
import com.zenrira.warrior.live.im.protocol.NoticeMsg;
import com.zenrira.warrior.live.im.protocol.ShelfMsg;
import com.zenrira.warrior.whiteboard.ICourseWareView;

import java.util.List;

/**
 * Room event callbacks. Publish callbacks for the local user carry a PublishState value from 0 to
 * 3. Subscribe and teacher callbacks carry a RemoteState value from 0 to 4. onRoomStateChanged
 * carries a RoomState value from 0 to 2. These are plain ints, so a handler can receive a value
 * outside those ranges and should keep a fallback branch, as BSYRoomBaseEventHandler does. The
 * nested constant interfaces are the only place these numbers are defined, so renumbering them
 * changes what every handler sees. Live playback state is the PlayState enum instead of an int.
 */
public interface BSYRoomEventHandler {

    /**
     * 自己音频状态变更
     *
     * @param uid
     * @param state {@link PublishState}
     */
    void onAudioPublishStateChanged(String uid, int state);

    /**
     * 其他用户音频状态变更
     *
     * @param uid
     * @param state {@link RemoteState}
     */
    void onAudioSubscribeStateChanged(String uid, int state);

    /**
     * 老师音频状态变更
     *
     * @param uid
     * @param state {@link RemoteState}
     */
    void onAudioTeacherStateChanged(String uid, int state);

    /**
     * 直播间互动用户音量变更
     *
     * @param uid    用户uid
     * @param volume 音量
     */
    void onAudioVolumeIndication(String uid, int volume);

    /**
     * 课件状态变更
     *
     * @param isShow  true显示， false 隐藏
     * @param view 课件view
     */
    void onCourseWareChanged(boolean isShow, ICourseWareView view);

    /**
     * 进入直播间失败
     *
     * @param errCode 错误代码
     * @param errMsg  错误原因
     */
    void onEnterRoomFail(int errCode, String errMsg);

    /**
     * 进入直播间成功
     *
     * @param userId 用户id
     * @param roomId 直播间id
     */
    void onEnterRoomSuccess(String userId, String roomId);

    /**
     * 直播间点赞数变更
     *
     * @param totalNum 总数量
     * @param increase 增加的数量
     */
    void onFavorNumChanged(int totalNum, int increase);

    /**
     * 强制下线
     */
    void onForceOffline();

    /**
     * 被邀请互动
     */
    void onInvitedSpeak();

    /**
     * live 视频状态变更
     *
     * @param streamId
     * @param state    {@link PlayState}
     */
    void onLiveVideoStateChanged(String streamId, PlayState state);

    /**
     * 音频禁用状态
     *
     * @param disable
     */
    void onLocalAudioDisable(boolean disable);

    /**
     * 视频禁用状态
     *
     * @param disable
     */
    void onLocalVideoDisable(boolean disable);

    /**
     * 禁言状态变更
     *
     * @param mute
     */
    void onMuteChat(boolean mute);

    /**
     * 直播间互动禁用状态
     *
     * @param disable true 禁用，false 可用
     */
    void onRaiseHandDisable(boolean disable);

    /**
     * 举手状态变更
     *
     * @param inQueue 举手状态，true 举手中，false 未举手
     * @param position 位置
     */
    void onRaiseHandStateChanged(boolean inQueue, int position);

    /**
     * 接收到活动链接
     *
     * @param activityUrl 活动链接
     */
    void onReceiveActivity(String activityUrl);

    /**
     * 收到直播间自定义群组消息
     *
     * @param ext  透传扩展字段
     * @param json 消息内容
     */
    void onReceiveCustomGroupMessage(boolean ext, String json);

    /**
     * 收到直播间自定义个人消息
     *
     * @param json 消息内容
     */
    void onReceiveCustomPersonalMessage(String json);

    /**
     * 接收到测验连接
     *
     * @param examUrl 测验连接
     */
    void onReceiveExam(String examUrl);

    /**
     * 接收聊天消息
     *
     * @param messageInfo {@link com.zenrira.warrior.im.MessageInfo}
     */
    void onRoomChatMsg(MessageInfo messageInfo);

    /**
     * 直播间用户消息撤回
     *
     * @param msgAccountId, accountId为speaker的msgAccountId字段
     * @param msgSeq        消息seq
     */
    void onRoomChatMsgRecall(String msgAccountId, long msgSeq);

    /**
     * 接收到弹幕消息
     *
     * @param msgParts 弹幕消息段落列表
     */
    void onRoomDanMuMsg(List<NoticeMsg.NoticeMsgPart> msgParts);

    /**
     * 直播间人数变更
     *
     * @param show 是否显示人数
     * @param number 人数
     */
    void onRoomMemberNumChanged(boolean show, int number);

    /**
     * 货架状态变更
     *
     * @param shelf
     * @param isOpen true 打开 false 关闭
     */
    void onRoomShelfChanged(ShelfMsg shelf, boolean isOpen);

    /**
     * 我的互动状态变更
     *
     * @param isSpeaking true 正在互动，false非互动成员
     */
    void onSpeakStateChanged(boolean isSpeaking);

    /**
     * 直播间互动成员列表变更
     *
     * @param speakers {@link Speaker}
     */
    void onSpeakerChanged(List<Speaker> speakers);

    /**
     * 切换线路成功
     *
     * @param line 当前线路
     */
    void onSwitchLineSuccess(LiveLineInfo line);

    /**
     * 切换线路失败
     *
     * @param line 要切换的线路
     * @param errCode 错误代码
     * @param errMsg 错误原因
     */
    void onSwitchLineFail(LiveLineInfo line, int errCode, String errMsg);

    /**
     * 直播间token失效
     */
    void onTokenInvalid();

    /**
     * 自己视频状态变更
     *
     * @param uid
     * @param state {@link PublishState}
     */
    void onVideoPublishStateChanged(String uid, int state);

    /**
     * 其他用户视频状态变更
     *
     * @param uid
     * @param state {@link RemoteState}
     */
    void onVideoSubscribeStateChanged(String uid, int state);

    /**
     * 老师视频状态变更
     *
     * @param uid
     * @param state {@link RemoteState}
     */
    void onVideoTeacherStateChanged(String uid, int state);

    /**
     * 直播间状态变更
     *
     * @param state {@link RoomState}
     */
    void onRoomStateChanged(int state);

    /**
     * 流状态，见{@link RemoteState}
     */
    interface RemoteState {
        //流停止
        int REMOTE_STREAM_STATE_STOPPED = 0;
        //流开始接收
        int REMOTE_STREAM_STATE_STARTING = 1;
        //流解码成功
        int REMOTE_STREAM_STATE_DECODING = 2;
        //流卡顿
        int REMOTE_STREAM_STATE_FROZEN = 3;
        //流失败
        int REMOTE_STREAM_STATE_FAILED = 4;
    }

    /**
     * 发布状态，见{@link PublishState}
     */
    interface PublishState {
        //空闲
        int PUB_STATE_IDLE = 0;
        //未发布
        int PUB_STATE_NO_PUBLISHED = 1;
        //开始发布
        int PUB_STATE_PUBLISHING = 2;
        //已经发布
        int PUB_STATE_PUBLISHED = 3;
    }

    /**
     * 直播间状态，见{@link RoomState}
     */
    interface RoomState {
        //直播未开始
        int ROOM_STATE_READY = 0;
        //直播中
        int ROOM_STATE_RUNNING = 1;
        //直播结束
        int ROOM_STATE_STOPPED = 2;
    }
}

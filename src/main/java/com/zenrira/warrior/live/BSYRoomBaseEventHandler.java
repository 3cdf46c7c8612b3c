/*
 * Implements every callback of BSYRoomEventHandler by writing one LiveLog.info line per event
 * under a single tag, and does nothing else. Integer publish and remote-stream states are turned
 * into Chinese text by two private switch helpers, and room states by an inline conditional.
 * Because the class is concrete, a subclass passed to BSYRoomSdk.addHandler can override only the
 * events it cares about and still log the rest.
 */
package com.zenrira.warrior.live;

import app.log.LiveLog;

import com.zenrira.warrior.im.MessageInfo;
import com.zenrira.warrior.live.im.protocol.NoticeMsg;
import com.zenrira.warrior.live.im.protocol.ShelfMsg;
import com.zenrira.warrior.whiteboard.ICourseWareView;

import java.util.List;

public class BSYRoomBaseEventHandler implements BSYRoomEventHandler {
    /**
     * Shared log tag for every message this handler writes, so all room events can be filtered
     * together.
     */
    private static final String TAG = "BSYRoomBaseEventHandler";

    @Override
    public void onAudioPublishStateChanged(String uid, int state) {
        LiveLog.info(TAG, "自己视频状态变更 uid:" + uid + ", state:" + state + ", desc:" + getPubStateDesc(state));
    }

    @Override
    public void onAudioSubscribeStateChanged(String uid, int state) {
        // Remote audio states use the RemoteState values, so they go through the same description
        // helper as remote video.
        LiveLog.info(TAG, "其他用户音频状态变更 uid:" + uid + ", state:" + state + ", desc:" + getVideoStateDesc(state));
    }

    @Override
    public void onAudioTeacherStateChanged(String uid, int state) {
        LiveLog.info(TAG, "老师音频状态变更 uid:" + uid + ", state:" + state + ", desc:" + getVideoStateDesc(state));
    }

    @Override
    public void onAudioVolumeIndication(String uid, int volume) {
        // This can fire often while users speak, so each call adds one log line.
        LiveLog.info(TAG, "直播间互动用户音量变更 uid:" + uid + ", volume:" + volume);
    }

    @Override
    public void onCourseWareChanged(boolean show, ICourseWareView courseWareView) {
        LiveLog.info(TAG, "课件状态变更 show:" + show);
    }

    @Override
    public void onEnterRoomFail(int code, String msg) {
        LiveLog.info(TAG, "进入直播间失败 code=" + code + " msg=" + msg);
    }

    @Override
    public void onEnterRoomSuccess(String userId, String roomId) {
        LiveLog.info(TAG, "进入直播间成功");
    }

    @Override
    public void onFavorNumChanged(int totalNum, int increase) {
        LiveLog.info(TAG, "直播间点赞数变更 totalNum=" + totalNum + " increase=" + increase);
    }

    @Override
    public void onForceOffline() {
        LiveLog.info(TAG, "强制下线");
    }

    @Override
    public void onInvitedSpeak() {
        LiveLog.info(TAG, "被邀请互动");
    }

    @Override
    public void onLiveVideoStateChanged(String streamId, PlayState state) {
        LiveLog.info(TAG, "live 视频状态变更 streamId=" + streamId + " state=" + state);
    }

    @Override
    public void onLocalAudioDisable(boolean disable) {
        LiveLog.info(TAG, "音频禁用状态 disable:" + disable);
    }

    @Override
    public void onLocalVideoDisable(boolean disable) {
        LiveLog.info(TAG, "视频禁用状态 disable:" + disable);
    }

    @Override
    public void onMuteChat(boolean enable) {
        LiveLog.info(TAG, "禁言状态变更 mute=" + enable);
    }

    @Override
    public void onRaiseHandDisable(boolean disable) {
        LiveLog.info(TAG, "直播间互动禁用状态：" + disable);
    }

    @Override
    public void onRaiseHandStateChanged(boolean inQueue, int position) {
        LiveLog.info(TAG, "举手状态变更 isInQueue:" + inQueue + " number:" + position);
    }

    @Override
    public void onReceiveActivity(String url) {
        LiveLog.info(TAG, "接收到活动链接 activityUrl=" + url);
    }

    /**
     * Only the message text is logged; the isGroup flag is not written.
     */
    @Override
    public void onReceiveCustomGroupMessage(boolean isGroup, String msg) {
        LiveLog.info(TAG, "收到直播间自定义群组消息：" + msg);
    }

    @Override
    public void onReceiveCustomPersonalMessage(String msg) {
        LiveLog.info(TAG, "收到直播间自定义个人消息：" + msg);
    }

    @Override
    public void onReceiveExam(String url) {
        LiveLog.info(TAG, "接收到测验连接 examUrl=" + url);
    }

    @Override
    public void onRoomChatMsg(MessageInfo messageInfo) {
        // messageInfo is dereferenced three times with no null check, so a null message throws
        // NullPointerException here. The extra field is what is printed as the message text.
        LiveLog.info(TAG, "接收到聊天消息" + " user:" + messageInfo.getFromUser() + ", groupCard:" + messageInfo.getGroupNameCard() +", msg:"+messageInfo.getExtra());
    }

    @Override
    public void onRoomChatMsgRecall(String msgAccountId, long msgSeq) {
        LiveLog.info(TAG, "直播间用户消息撤回 msgAccountId:" + msgAccountId + ", msgSeq:" + msgSeq);
    }

    @Override
    public void onRoomDanMuMsg(List<NoticeMsg.NoticeMsgPart> msg) {
        LiveLog.info(TAG, "接收到弹幕消息 msgParts=" + msg);
    }

    @Override
    public void onRoomMemberNumChanged(boolean change, int num) {
        // The first argument is logged under the label show, matching the interface meaning of
        // whether the count is displayed.
        LiveLog.info(TAG, "直播间人数变更 show=" + change + " number=" + num);
    }

    @Override
    public void onRoomShelfChanged(ShelfMsg shelf, boolean show) {
        LiveLog.info(TAG, "货架状态变更 isShow=" + show + " shelf=" + shelf);
    }

    @Override
    public void onSpeakStateChanged(boolean isSpeaking) {
        LiveLog.info(TAG, "我的互动状态变更 state:" + isSpeaking);
    }

    @Override
    public void onSpeakerChanged(List<Speaker> speakers) {
        LiveLog.info(TAG, "直播间互动成员列表变更 speakers:" + speakers);
    }

    @Override
    public void onSwitchLineSuccess(LiveLineInfo line) {
        LiveLog.info(TAG, "切换线路成功 line:" + line);
    }

    @Override
    public void onSwitchLineFail(LiveLineInfo line, int errCode, String errMsg) {
        LiveLog.info(TAG, "切换线路失败 line:" + line + ", code=" + errCode + " msg=" + errMsg);
    }

    @Override
    public void onTokenInvalid() {
        LiveLog.info(TAG, "直播间token失效");
    }

    @Override
    public void onVideoPublishStateChanged(String uid, int state) {
        LiveLog.info(TAG, "自己视频状态变更 uid:" + uid + ", state:" + state + ", desc:" + getPubStateDesc(state));
    }

    @Override
    public void onVideoSubscribeStateChanged(String uid, int state) {
        LiveLog.info(TAG, "其他用户视频状态变更 uid:" + uid + ", state:" + state + ", desc:" + getVideoStateDesc(state));
    }

    @Override
    public void onVideoTeacherStateChanged(String uid, int state) {
        LiveLog.info(TAG, "老师视频状态变更 uid:" + uid + ", state:" + state + ", desc:" + getVideoStateDesc(state));
    }

    @Override
    public void onRoomStateChanged(int state) {
        // State 1 (running) maps to "直播中...", 2 (stopped) to "直播已停止", and any other value,
        // including 0 (ready) or an unknown code, falls through to "直播未开始".
        LiveLog.info(TAG, "直播间状态变更 state:" + state + ", desc:"
                + (state == RoomState.ROOM_STATE_RUNNING ? "直播中..." :
                (state == RoomState.ROOM_STATE_STOPPED ? "直播已停止" : "直播未开始")));
    }

    /**
     * Maps PublishState codes 0 to 3 to text. The default label shares the IDLE branch, so an
     * unknown code such as 7 is described as "空闲" rather than causing an error.
     */
    private String getPubStateDesc(int state) {
        switch (state) {
            case PublishState.PUB_STATE_IDLE:
            default:
                return "空闲";

            case PublishState.PUB_STATE_NO_PUBLISHED:
                return "未发布";

            case PublishState.PUB_STATE_PUBLISHING:
                return "开始发布";

            case PublishState.PUB_STATE_PUBLISHED:
                return "已经发布";
        }
    }

    /**
     * Maps RemoteState codes 0 to 4 to text. The default label shares the FAILED branch, so any
     * unknown code, for example -1, is reported as "流失败".
     */
    private String getVideoStateDesc(int state) {
        switch (state) {
            case RemoteState.REMOTE_STREAM_STATE_STOPPED:
                return "流停止";

            case RemoteState.REMOTE_STREAM_STATE_STARTING:
                return "流开始接收";

            case RemoteState.REMOTE_STREAM_STATE_DECODING:
                return "流解码成功";

            case RemoteState.REMOTE_STREAM_STATE_FROZEN:
                return "流卡顿";

            case RemoteState.REMOTE_STREAM_STATE_FAILED:
            default:
                return "流失败";
        }
    }
}

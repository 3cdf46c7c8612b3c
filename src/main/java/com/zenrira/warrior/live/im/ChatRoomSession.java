/*
 * Runs one user's chat session in a live-room IM group and turns the SDK's raw events into calls
 * on a single SessionListener. enter() checks its inputs, logs in and joins the group.
 * enterChatRoom then registers the connection, group and message listeners, fetches group info and
 * pushes the user's nickname and avatar. Incoming text, REST custom data and custom elements are
 * routed through CustomMsgHandler, GroupSystemMsgHandler or GroupInfoParser, tagged with a role
 * style and forwarded. A state field gates every asynchronous result, so results that arrive after
 * release, failure or a kick are dropped. Scheduled messages are either buffered against the
 * replay time fed in by updatePlayTime, or posted through SessionHandler with a 3 s delay when no
 * play time is known.
 */
package com.zenrira.warrior.live.im;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.buffer.MessageBuffer;
import app.live.im.CustomMsgHandler;
import app.live.im.GroupInfoParser;
import app.live.im.GroupSystemMsgHandler;
import app.log.LiveLog;
import app.model.ActivityMsg;
import app.model.CourseWareInfo;
import app.model.ImageMessage;
import app.model.LikeNumMsg;
import app.model.LiveInfo;
import app.model.ScheduledMessage;
import app.model.StatusInfo;
import com.zenrira.warrior.im.IMKit;
import com.zenrira.warrior.im.MessageInfo;
import com.zenrira.warrior.im.RoleStyle;
import com.zenrira.warrior.im.base.IMKitCallback;
import im.ImKitLogger;
import im.MessageInfoConverter;
import listener.ImConnectionListener;
import listener.ImGroupListener;
import listener.ImMessageListener;
import com.zenrira.warrior.live.im.protocol.NoticeMsg;
import com.zenrira.warrior.live.im.protocol.ShelfMsg;
import live.info.IMGroupInfo;
import live.info.Role;
import live.info.RouteInfo;
import live.info.RtcSpeakerInfo;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMGroupTipsElem;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomSession {
    private static final String TAG = "ChatRoomSession";
    /**
     * Only IDLE lets enter proceed, login and join results need ENTERING, and sending, flushing
     * and group-info results need IN_ROOM. Nothing here sets IDLE again, so LEFT and FAILED are
     * final and a new instance is needed to enter again.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_ENTERING = 1;
    private static final int STATE_IN_ROOM = 2;
    private static final int STATE_LEFT = 3;
    private static final int STATE_FAILED = 4;

    /**
     * Changed only by enter, the login and join callbacks, enterChatRoom, the force-offline and
     * kick listeners, and release.
     */
    private int state = STATE_IDLE;
    //直播间回放进度
    private long lastPlayedTime = -1;
    //群组禁言状态
    private boolean groupSilenced = false;
    //个人禁言状态
    private boolean personalSilenced = false;
    //回放器未启动时定时消息的延迟
    public static final int DELAY_MS = 3 * 1000;
    /**
     * Drained by flushExpired, which calls pollExpired(time) until it returns null. release
     * empties it.
     */
    private MessageBuffer messageBuffer = new MessageBuffer();
    /**
     * SessionHandler keeps only a weak reference to the session, so a delayed post does not keep
     * the session reachable. Its no-argument Handler constructor binds it to the Looper of the
     * thread that creates the session, and handleMessage runs there.
     */
    private SessionHandler handler = new SessionHandler(this);
    /**
     * Created lazily and reused by buildCustomPayload for every outgoing text message.
     */
    private JSONObject customJson;
    /**
     * These three fields keep the exact listener instances added in registerListeners, so release
     * can remove those same instances.
     */
    private ImConnectionListener connectListener;
    private ImMessageListener messageListener;
    private ImGroupListener groupListener;

    /**
     * These fields are set once by enter. nickName falls back to userId when it is empty, and
     * enterChatRoom compares the two values.
     */
    private String userId;
    private String nickName;
    private String avatar;
    private String roomTag;
    private String customStaticData;

    private IMGroupInfo groupInfo;

    /**
     * Filled by classifyRoles from the group's role list during enter. getRoleStyle checks them in
     * the order lecturer, assistant, teacher, so an id found in more than one set gets the first
     * match.
     */
    private Set<String> lecturerIds = new HashSet<>();//讲师ids
    private Set<String> assistantIds = new HashSet<>();//助教ids
    private Set<String> teacherIds = new HashSet<>();//老师ids

    private GroupInfoParser groupInfoParser;
    private CustomMsgHandler customMsgHandler;
    private GroupSystemMsgHandler groupSystemHandler;

    /**
     * release sets this to null. Every forwarding call checks it first, so events that arrive
     * after release reach no one.
     */
    private SessionListener listener;

    /**
     * The handlers are built here, before any IM listener can exist. No IM work happens until
     * enter is called.
     */
    public ChatRoomSession(SessionListener listener) {
        this.listener = listener;
        initHandlers();
    }

    /**
     * Mostly a one-to-one relay of handler callbacks. Some values are reduced on the way:
     * StatusInfo becomes its status string, CourseWareInfo its show flag, and LikeNumMsg its
     * count.
     */
    public interface SessionListener {

        void onMessage(MessageInfo msg);

        void onKickClient(String client, String sessionId);

        void onLiveStatus(String liveStatus);

        void onForceOffline();

        void onForbidLive(boolean forbid);

        void onSeatConfig(LiveInfo liveInfo);

        void onInitialLikeNum(int likeNum);

        void onImError(int code, String desc);

        void onLiveControl(boolean isShowCourseWare);

        void onSeatList(List<RtcSpeakerInfo> list);

        void onSeatListInvite(String fromId);

        void onSeatAudioDisable(boolean disable);

        void onSeatVideoDisable(boolean disable);

        void onCountUpdate(int total);

        void onRouteChanged(RouteInfo routeInfo);

        void onTopicAsk(ActivityMsg activityMsg);

        void onQueueRemovePerson(String bsyUid);

        void onKeywordsWinner(ActivityMsg msg);

        void onTenantCustomMessage(boolean groupCustom, String data);

        void onTenantGsn(String gsnParams);

        void onSeatStatusUpdate(int status);

        void onNoticeParts(List<NoticeMsg.NoticeMsgPart> parts);

        void onNumShow(Boolean numShow, int online);

        void onShelfVisibility(boolean visible, ShelfMsg shelfMsg);

        void onMessageDeleted(String accountId, long msgSeq);
    }

    /**
     * Builds the three decoders. Their callbacks update the silence flags, route chat-visible
     * items through deliverMessage, and pass everything else straight to listener.
     */
    private void initHandlers() {
        groupSystemHandler = new GroupSystemMsgHandler(new GroupSystemMsgHandler.GroupSystemListener() {

            @Override
            public void onLiveStatus(StatusInfo liveStatus) {
                if (listener != null) {
                    listener.onLiveStatus(liveStatus.getStatus());
                }
            }

            @Override
            public void onForbidLive(boolean forbid) {
                // Stored so that sendMessage refuses to send locally, with error -1, while the
                // group is silenced.
                groupSilenced = forbid;
                if (listener != null) {
                    listener.onForbidLive(forbid);
                }
            }

            @Override
            public void onLiveControl(CourseWareInfo courseWareState) {
                if (listener != null) {
                    listener.onLiveControl(courseWareState.isShowCourseWare());
                }
            }

            @Override
            public void onSeatConfig(LiveInfo seatConfigState) {
                if (listener != null) {
                    listener.onSeatConfig(seatConfigState);
                }
            }

            @Override
            public void onSeatList(List<RtcSpeakerInfo> res) {
                if (listener != null) {
                    listener.onSeatList(res);
                }
            }

            @Override
            public void onMessageDeleted(String accountId, long msgSeq) {
                if (listener != null) {
                    listener.onMessageDeleted(accountId, msgSeq);
                }
            }

            @Override
            public void onScheduledMessage(final ScheduledMessage scheduledMessage) {
                //判断直播回放器状态
                if (lastPlayedTime != -1) {
                    messageBuffer.add(scheduledMessage);
                } else {
                    //回放器没有启动 开始定时任务时间
                    flushExpired(Long.MAX_VALUE);
                    Message msg = handler.obtainMessage(SessionHandler.MSG_SCHEDULED);
                    msg.obj = scheduledMessage;

                    handler.sendMessageDelayed(msg, DELAY_MS);
                }
            }

            @Override
            public void onTenantGsn(String gsnParams) {
                if (listener != null) {
                    listener.onTenantGsn(gsnParams);
                }
            }

            @Override
            public void onRouteChanged(RouteInfo routeInfo) {
                if (listener != null) {
                    listener.onRouteChanged(routeInfo);
                }
            }

            @Override
            public void onShelfVisibility(ShelfMsg shelfMsg, boolean visible) {
                if (listener != null) {
                    listener.onShelfVisibility(visible, shelfMsg);
                }
            }

            @Override
            public void onNoticeMsg(NoticeMsg noticeMsg) {
                // Chat-only notices go to the chat stream and dan-mu-only notices go to
                // onNoticeParts. Notices flagged for both go to both, and a notice with neither
                // flag is dropped.
                boolean showInChat = noticeMsg.showInChatOnly() || noticeMsg.showInChatAndDan();
                boolean showInDanMu = noticeMsg.showInDanMuOnly() || noticeMsg.showInChatAndDan();
                List<NoticeMsg.NoticeMsgPart> parts = noticeMsg.getMsgPart();
                if (showInChat) {
                    MessageInfo m = MessageInfoConverter.createNoticeMessage(parts);
                    deliverMessage(m);
                }

                if (showInDanMu && listener != null) {
                    listener.onNoticeParts(parts);
                }
            }

            @Override
            public void onNumShow(Boolean numShow, int online) {
                if (listener != null) {
                    listener.onNumShow(numShow, online);
                }
            }

            @Override
            public void onLikeNum(LikeNumMsg likeNumMsg) {
                if (listener != null) {
                    // Live like updates go to onCountUpdate. The initial count read from group
                    // info goes to onInitialLikeNum through onGroupConfig.
                    listener.onCountUpdate(likeNumMsg.getLikeNum());
                }
            }

        });

        customMsgHandler = new CustomMsgHandler(new CustomMsgHandler.CustomMsgListener() {

            @Override
            public void onCustomElem(V2TIMMessage message, ImageMessage imageMessage) {
                // Sender id, nickname, face URL, timestamp and seq come from the IM message.
                // deliverMessage then adds the role style.
                MessageInfo m = MessageInfoConverter.createImageMessage(message.getSender(), message.getNickName(),
                        message.getFaceUrl(), message.getTimestamp(), message.getSeq(), imageMessage);
                deliverMessage(m);
            }

            @Override
            public void onQueueRemovePerson(String bsyUid) {
                if (listener != null) {
                    listener.onQueueRemovePerson(bsyUid);
                }
            }

            @Override
            public void onKickClient(String client, String sessionId) {
                if (listener != null) {
                    listener.onKickClient(client, sessionId);
                }
            }

            @Override
            public void onSeatListInvite(String fromId) {
                if (listener != null) {
                    listener.onSeatListInvite(fromId);
                }
            }

            @Override
            public void onForbidUser(boolean forbid) {
                // Only the flag changes and the listener is not told. sendMessage then reports
                // messages as sent without sending them.
                personalSilenced = forbid;

            }

            @Override
            public void onSeatAudioDisable(boolean disable) {
                if (listener != null) {
                    listener.onSeatAudioDisable(disable);
                }
            }

            @Override
            public void onSeatVideoDisable(boolean disable) {
                if (listener != null) {
                    listener.onSeatVideoDisable(disable);
                }

            }

            @Override
            public void onImError(int code, String desc) {
                if (listener != null) {
                    listener.onImError(code, desc);
                }
            }


            @Override
            public void onSeatStatusUpdate(int status) {
                if (listener != null) {
                    listener.onSeatStatusUpdate(status);
                }
            }

            @Override
            public void onKeywordsWinner(ActivityMsg msg) {
                if (listener != null) {
                    listener.onKeywordsWinner(msg);
                }
            }

            @Override
            public void onTopicAsk(ActivityMsg msg) {
                if (listener != null) {
                    listener.onTopicAsk(msg);
                }
            }

            @Override
            public void onTenantCustomMessage(boolean groupCustom, String data) {

                if (listener != null) {
                    listener.onTenantCustomMessage(groupCustom, data);
                }
            }


        });

        // The group's like count and shelf data, see onGroupConfig.
        groupInfoParser = new GroupInfoParser((likeNum, shelfInfo) -> onGroupConfig(likeNum, shelfInfo));
    }

    /**
     * Called only from enterChatRoom, after groupInfo is set, so isCurrentGroup always has a group
     * to compare against when these listeners run.
     */
    private void registerListeners() {
        IMKit.addConnectListener(connectListener = new ImConnectionListener() {
            @Override
            public void onForceOffline() {
                super.onForceOffline();
                // LEFT makes later checkInRoom calls fail, so sends and in-flight results are
                // dropped from here on.
                state = STATE_LEFT;
                if (listener != null) {
                    listener.onForceOffline();
                }
            }

        });
        IMKit.addGroupListener(groupListener = new ImGroupListener() {
            @Override
            public void onReceiveRESTCustomData(String groupId, byte[] customData) {
                super.onReceiveRESTCustomData(groupId, customData);
                // Payloads for other groups are logged and ignored. The current group's bytes are
                // decoded with the platform default charset and passed to groupSystemHandler.
                if (!isCurrentGroup(groupId)) {
                    LiveLog.warning(TAG, "onReceiveRESTCustomData 收到非当前直播间群系统消息 groupID:" + groupId + ", data:" + new String(customData));
                    return;
                }
                if (groupSystemHandler != null) {
                    groupSystemHandler.onGroupSystemMsg(new String(customData));
                }
            }

            @Override
            public void onMemberKicked(String groupId, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
                super.onMemberKicked(groupId, opUser, memberList);
                //当前用户被踢出当前群时 通知应用层
                if (memberList == null) {
                    return;
                }
                for (V2TIMGroupMemberInfo info : memberList) {
                    if (userId.equals(info.getUserID()) && isCurrentGroup(groupId)) {
                        state = STATE_LEFT;
                        if (listener != null) {
                            listener.onForceOffline();
                        }
                    }
                }


            }
        });
        IMKit.addMessageListener(messageListener = new ImMessageListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                super.onRecvNewMessage(msg);
                // Custom elements are not group-checked here and go straight to customMsgHandler,
                // which enter gave the current group id. Text messages are filtered to the current
                // group. Group tips are only logged.
                int elemType = msg.getElemType();
                if (elemType == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                    V2TIMCustomElem customElem = msg.getCustomElem();
                    LiveLog.warning(TAG, "onRecvNewMessage 收到直播间自定消息 groupID:" + msg.getGroupID() + ", sender:" + msg.getSender() + ", userId:" + msg.getUserID() + ", data:" + new String(customElem.getData()));
                    customMsgHandler.onCustomMessage(msg, new String(customElem.getData()));
                } else if (elemType == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                    if (!isCurrentGroup(msg.getGroupID())) {
                        return;
                    }
                    LiveLog.info(TAG, "onRecvNewMessage text类型 msgId:" + msg.getMsgID() + ", text:" + msg.getTextElem().getText());

                    MessageInfo message = MessageInfoConverter.fromV2TIMMessage(msg);
                    deliverMessage(message);
                } else if (elemType == V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS) {
                    V2TIMGroupTipsElem groupTipsElem = msg.getGroupTipsElem();
                    int tipsType = groupTipsElem.getType();
                    LiveLog.info(TAG, "onRecvNewMessage 群通知类型 msgId:" + msg.getMsgID() + "， tipsType：" + tipsType+ " toString:"+groupTipsElem.toString());
                }
            }
        });

    }


    /**
     * groupInfo is null until enter has validated it, and this method is reached only through
     * listeners registered after that.
     */
    private boolean isCurrentGroup(String groupId) {
        return groupInfo.getTimGroupId().equals(groupId);
    }

    /**
     * Used by the login and join callbacks. It logs and returns false once entry has been
     * abandoned, has failed or has finished.
     */
    private boolean checkEntering() {
        if (state != STATE_ENTERING) {
            LiveLog.warning(TAG, "已经不是正在进入聊天室 state:" + state);
            return false;
        }
        return true;
    }

    /**
     * Used before sending, flushing and applying group info. It logs and returns false in any
     * state other than IN_ROOM.
     */
    private boolean checkInRoom() {
        if (state != STATE_IN_ROOM) {
            LiveLog.warning(TAG, "尚未进入聊天室 state:" + state);
            return false;
        }
        return true;
    }

    /**
     * LEFT is set first so any callback still in flight fails its state check. Then listener is
     * cleared, buffered and delayed scheduled messages are discarded, and the three IM listeners
     * are removed.
     */
    public void release() {
        state = STATE_LEFT;
        listener = null;
        messageBuffer.clear();
        handler.cancelPending();
        IMKit.removeConnectListener(connectListener);
        IMKit.removeGroupListener(groupListener);
        IMKit.removeMessageListener(messageListener);
    }


    /**
     * A time of -1 (no play time) skips draining. Otherwise messages are delivered in the order
     * pollExpired returns them.
     */
    private void flushExpired(long time) {
        if (time > -1) {
            ScheduledMessage scheduledMessage = messageBuffer.pollExpired(time);
            while (scheduledMessage != null) {
                deliverScheduled(scheduledMessage);
                scheduledMessage = messageBuffer.pollExpired(time);
            }
        }
    }


    private void deliverScheduled(ScheduledMessage scheduledMessage) {
        // Scheduled messages appear in chat as script messages built from the uid, nickname and
        // text they carry.
        deliverMessage(MessageInfoConverter.createScriptMessage(
                scheduledMessage.getUid(), scheduledMessage.getNickName(), scheduledMessage.getMessage()));
    }

    /**
     * A null message is ignored. Messages not flagged as self get a role style from the role sets,
     * and self messages keep whatever style they already carry.
     */
    private void deliverMessage(MessageInfo message) {
        if (message == null) {
            return;
        }
        if (!message.isSelf()) {
            RoleStyle style = getRoleStyle(message.getFromUser());
            message.setRoleStyle(style);
        }
        if (listener != null) {
            listener.onMessage(message);
        }
    }

    /**
     * The like count always goes to the listener. Non-empty shelf data is also fed to
     * groupSystemHandler as a group system message.
     */
    private void onGroupConfig(int likeNum, String shelfInfo) {
        if (listener != null) {
            listener.onInitialLikeNum(likeNum);
        }
        // TextUtils.isEmpty treats null and "" alike, so neither is passed to the system handler.
        if (!TextUtils.isEmpty(shelfInfo)) {
            groupSystemHandler.onGroupSystemMsg(shelfInfo);
        }
    }

    /**
     * A static nested class, so it holds no implicit reference to the outer session.
     */
    public static class SessionHandler extends Handler {

        public static final int MSG_SCHEDULED = 0x1001;

        public WeakReference<ChatRoomSession> sessionRef;

        public SessionHandler(ChatRoomSession session) {
            sessionRef = new WeakReference<>(session);
        }

        public void cancelPending() {
            removeMessages(MSG_SCHEDULED);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the session has already been collected, the message is dropped.
            ChatRoomSession session = sessionRef.get();
            if (session == null) {
                return;
            }
            if (msg.what == MSG_SCHEDULED) {
                session.deliverScheduled((ScheduledMessage) msg.obj);
            }
        }
    }

    /**
     * The time is stored even when not in the room, so it still steers onScheduledMessage.
     * Draining happens only in the room. Example: updatePlayTime(-1) switches back to delayed
     * posts, and flushExpired does nothing for it.
     */
    public void updatePlayTime(long time) {
        lastPlayedTime = time;
        if (checkInRoom()) {
            flushExpired(time);
        }
    }

    /**
     * A silent no-op unless the state is IDLE. A validation failure reports -1 and leaves the
     * state IDLE, so the call can be retried. The chain of steps is login, then joinChatGroup,
     * then enterChatRoom, and only then callback.onSuccess.
     */
    public void enter(final String userId, final String nickName, final String avatar,
                      final String roomTag, String customStaticData, final IMGroupInfo groupInfo, final IMKitCallback<Object> callback) {
        if (state != STATE_IDLE) {
            return;
        }
        if (TextUtils.isEmpty(userId) || groupInfo == null || TextUtils.isEmpty(groupInfo.getTimGroupId())) {
            String err = "进入聊天室失败 userId=" + userId + " groupInfo=" + groupInfo;
            if (callback != null) {
                callback.onError(TAG, -1, err);
            }
            return;
        }
        state = STATE_ENTERING;
        this.userId = userId;
        this.nickName = nickName;
        this.avatar = avatar;
        this.roomTag = roomTag;
        this.customStaticData = customStaticData;
        // An empty nickname becomes the user id. enterChatRoom skips the group name card when the
        // two are equal.
        if (TextUtils.isEmpty(this.nickName)) {
            this.nickName = this.userId;
        }
        this.groupInfo = groupInfo;
        // Set before any listener is registered, so customMsgHandler knows the group from the
        // first custom message.
        customMsgHandler.setCurrentGroupId(groupInfo.getTimGroupId());
        classifyRoles(groupInfo.getRoleList());

        WeakListenerRegistry.register(this.userId, this);
        IMKit.login(this.userId, this.groupInfo.getSig(), new IMKitCallback<Object>() {
            @Override
            public void onError(String module, int code, String desc) {
                LiveLog.info(TAG, "登录聊天室失败 user:" + ChatRoomSession.this.userId + ", code=" + code + " desc=" + desc);
                // If the state has left ENTERING while login was in flight, the result is dropped
                // and the callback is never called.
                if (!checkEntering()) {
                    return;
                }
                state = STATE_FAILED;
                if (callback != null) {
                    callback.onError(TAG, code, desc);
                }
            }

            @Override
            public void onSuccess(Object o) {
                LiveLog.info(TAG, "登录成功 user:" + ChatRoomSession.this.userId);

                if (!checkEntering()) {
                    return;
                }
                // The group is joined with an empty join key.
                joinChatGroup(ChatRoomSession.this.groupInfo.getTimGroupId(), "", callback);
            }
        });

    }

    /**
     * Entry only acts while the state is ENTERING. When sendCustomEvent calls this method the
     * state is IN_ROOM, so both outcomes return after checkEntering logs a warning, and
     * enterChatRoom is not run again.
     */
    private void joinChatGroup(String groupId, String joinKey, final IMKitCallback<Object> callback) {
        IMKit.joinGroup(groupId, joinKey, new IMKitCallback<Object>() {
            @Override
            public void onError(String module, int code, String desc) {
                if (!checkEntering()) {
                    return;
                }
                if (code == 10013) {
                    //要加入的群 ID 已经是群成员，可以当成功处理，进入页面后续流程。
                    LiveLog.info(TAG, "用户已经加入群 user:" + userId + ", groupId:" + groupId);
                    enterChatRoom(groupId);
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                } else {
                    LiveLog.info(TAG, "加入群组失败 code=" + code + " desc=" + desc + "user:" + userId + ", groupId:" + groupId);
                    // Any error other than 10013 ends the session in FAILED, from which enter
                    // cannot run again.
                    state = STATE_FAILED;
                    if (callback != null) {
                        callback.onError(TAG, code, desc);
                    }
                }
            }

            @Override
            public void onSuccess(Object data) {
                LiveLog.info(TAG, "加入群成功 user:" + userId + ", groupId:" + groupId);
                if (!checkEntering()) {
                    return;
                }
                enterChatRoom(groupId);
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });

    }

    /**
     * Returns null in three cases: when not in the room (no callback), when the group is silenced
     * (error -1), and when extraContent is over 128 characters (error -1). Example: 129 characters
     * is rejected and 128 is accepted. In every other case it returns the local MessageInfo at
     * once, with status 1, and updates it in place when the send completes.
     */
    public MessageInfo sendMessage(String text, String extraContent, final IMKitCallback<MessageInfo> userCallback) {
        if (!checkInRoom()) {
            LiveLog.warning(TAG, "尚未进入聊天室 无法发送消息");
            return null;
        }
        if (groupSilenced) {
            String error = "禁言状态 无法发送消息";
            LiveLog.warning(TAG, error);
            if (userCallback != null) {
                userCallback.onError(TAG, -1, error);
            }

            return null;
        }
        if (extraContent != null) {
            int length = extraContent.length();
            if (length > 128) {
                String error = "透传数据字符串长度超过128字符";
                LiveLog.warning(TAG, error);
                if (userCallback != null) {
                    userCallback.onError(TAG, -1, error);
                }
                return null;
            }

        }
        // The payload merges this message's extra data with customStaticData. It is null when both
        // are empty.
        final V2TIMMessage msg = MessageInfoConverter.createTextMessage(text, buildCustomPayload(extraContent));
        // The local time is in seconds (currentTimeMillis / 1000). On success it is replaced by
        // the sent message's timestamp.
        final MessageInfo info = MessageInfoConverter.buildMessageInfo(msg.getSeq(), System.currentTimeMillis() / 1000, true, userId, nickName, avatar, text, extraContent, customStaticData);
        info.setStatus(1);
        final String groupId = groupInfo.getTimGroupId();
        // While the user is personally silenced, nothing is sent. The message is marked status 2
        // and reported as a success synchronously, and it gets no id.
        if (!personalSilenced) {
            String msgId = IMKit.sendMessage(msg, groupId, 0, new IMKitCallback<V2TIMMessage>() {
                @Override
                public void onSuccess(V2TIMMessage msg) {
                    ImKitLogger.verbose(TAG, "sendMessage onSuccess:" + msg.getMsgID());
                    if (!checkInRoom()) {
                        return;
                    }
                    // Seq, status 2 and the timestamp are copied from the message the SDK returns.
                    info.setSeq(msg.getSeq());
                    info.setStatus(2);
                    info.setMsgTime(msg.getTimestamp());
                    if (userCallback != null) {
                        userCallback.onSuccess(info);
                    }
                }

                @Override
                public void onError(String module, int code, String desc) {
                    ImKitLogger.verbose(TAG, "sendMessage fail:" + code + "=" + desc);
                    if (!checkInRoom()) {
                        return;
                    }
                    //10017 时删除本地消息 仍按成功回调
                    if (code == 10017) {
                        // On this path the message keeps status 1, because it is reported before
                        // any status update.
                        IMKit.deleteLocalMessage(msg);
                        if (userCallback != null) {
                            userCallback.onSuccess(info);
                        }
                        return;
                    }
                    // Status 3 is set before the error callback, so callers that hold the returned
                    // object see it.
                    info.setStatus(3);
                    if (userCallback != null) {
                        userCallback.onError(TAG, code, desc);
                    }
                }
            });
            // The id comes from IMKit.sendMessage's return value and is assigned after that call
            // returns.
            info.setId(msgId);
            ImKitLogger.info(TAG, "sendMessage msgID:" + msgId +
                    ", content:" + info.getExtra()
            );
        } else {
            LiveLog.warning(TAG, "个人已被禁言状态 无法发送消息");
            info.setStatus(2);
            if (userCallback != null) {
                userCallback.onSuccess(info);
            }
        }
        return info;
    }

    public static String getTag() {
        return TAG;
    }

    //自定义消息
    public void sendCustomEvent(String data) {
        sendCustomEvent(data, null);
    }

    /**
     * Returns silently when not in the room, and the callback is never called. On success the
     * callback receives the original data string, not the SDK message.
     */
    public void sendCustomEvent(String data, final IMKitCallback<String> callback) {
        if (!checkInRoom()) {
            return;
        }
        V2TIMMessage msg = MessageInfoConverter.createCustomMessage(data);
        final String groupId = groupInfo.getTimGroupId();
        // Sent with 1 as the third argument, where sendMessage passes 0.
        IMKit.sendMessage(msg, groupId, 1, new IMKitCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage msg) {
                LiveLog.info(TAG, "发送自定义事件成功 data:" + msg.getCustomElem().toString());
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(String module, int code, String desc) {
                LiveLog.warning(TAG, "发送自定义事件失败 code:" + code + ", msg:" + desc);
                if (callback != null) {
                    callback.onError(module, code, desc);
                }
                //错误码10007 时重新加群
                if (code == 10007) {
                    joinChatGroup(groupId, "", null);
                }
            }
        });
    }

    /**
     * IN_ROOM is set before registering listeners and fetching group info, because their results
     * pass checkInRoom only in that state.
     */
    private void enterChatRoom(String groupId) {
        state = STATE_IN_ROOM;
        registerListeners();
        fetchGroupInfo(groupId);
        // The name card is updated only when the nickname differs from the user id. An empty or
        // equal nickname leaves it untouched.
        if (!userId.equals(nickName)) {
            updateNameCard(groupId, nickName);
        }
        updateSelfInfo(nickName, avatar);
    }

    private void updateSelfInfo(String nickname, String avatar) {
        // A failure here is only logged and does not change the session state.
        IMKit.setSelfInfo(nickname, avatar, new IMKitCallback() {
            @Override
            public void onError(String module, int errCode, String desc) {
                LiveLog.info(TAG, "修改用户信息失败 code=" + errCode + " desc=" + desc);
            }

            @Override
            public void onSuccess(Object data) {
                LiveLog.info(TAG, "修改用户信息成功");
            }
        });
    }

    private void updateNameCard(String groupId, final String nickName) {
        // A failure here is only logged, like updateSelfInfo.
        IMKit.setGroupNameCard(groupId, nickName, new IMKitCallback<Object>() {
            @Override
            public void onError(String module, int errCode, String desc) {
                LiveLog.info(TAG, "修改群昵称失败 code=" + errCode + " desc=" + desc);
            }

            @Override
            public void onSuccess(Object data) {
                LiveLog.info(TAG, "修改群昵称成功");
            }
        });
    }

    private void fetchGroupInfo(final String groupId) {
        IMKit.getGroupInfo(groupId, new IMKitCallback<V2TIMGroupInfo>() {
            @Override
            public void onSuccess(V2TIMGroupInfo data) {
                LiveLog.info(TAG, "获取群信息成功 groupId:" + groupId);
                // Group info that arrives after leaving is ignored. Otherwise GroupInfoParser
                // reports back through onGroupConfig.
                if (!checkInRoom()) {
                    return;
                }
                groupInfoParser.handleGroupInfo(data);
            }

            @Override
            public void onError(String module, int code, String desc) {
                LiveLog.info(TAG, "获取群信息失败 code=" + code + " desc=" + desc);

            }
        });
    }

    /**
     * Returns null only when both the per-message data and customStaticData are empty. customJson
     * is reused between calls; put removes the per-message key when this message has no data.
     */
    private String buildCustomPayload(String data) {
        if (TextUtils.isEmpty(data) && TextUtils.isEmpty(customStaticData)) {
            return null;
        }
        if (customJson == null) {
            customJson = new JSONObject();
        }

        try {
            customJson.put("customPayloadData", data);
            // Static data longer than 128 characters is logged and left out. putOpt ignores a null
            // value. Example: data "x" with a 200-character static string gives
            // {"customPayloadData":"x"}.
            if (customStaticData != null && customStaticData.length() > 128) {
                LiveLog.warning("customStaticData", "直播间静态透传数据字符串长度超过128字符");
            } else {
                customJson.putOpt("customStaticData", customStaticData);
            }
        } catch (JSONException e) {
            // A JSONException is only printed, and the object's current contents are still
            // returned.
            e.printStackTrace();
        }

        return customJson.toString();
    }

    /**
     * Role type 1 maps to lecturer, 2 to assistant and 3 to teacher. Other types and a null list
     * are ignored. The sets are never cleared, which fits enter running only once.
     */
    private void classifyRoles(List<Role> roleList) {
        if (roleList != null) {
            for (Role r : roleList) {
                if (r.getRoleType() == 1) {
                    lecturerIds.add(r.getBsyUid());
                } else if (r.getRoleType() == 2) {
                    assistantIds.add(r.getBsyUid());
                } else if (r.getRoleType() == 3) {
                    teacherIds.add(r.getBsyUid());
                }
            }
        }
    }

    /**
     * Returns a copy, so callers cannot change the internal set. Order follows HashSet iteration
     * and is unspecified.
     */
    public List<String> getLecturerIds() {
        List<String> lecturerIds = new ArrayList<>();
        lecturerIds.addAll(this.lecturerIds);
        return lecturerIds;
    }

    public RoleStyle getRoleStyle(String userId) {
        // Null ids and ids found in no role set both get OTHER.
        if (userId == null) {
            return RoleStyle.OTHER;
        }
        if (lecturerIds.contains(userId)) {
            return RoleStyle.LECTURER;
        }
        if (assistantIds.contains(userId)) {
            return RoleStyle.ASSISTANT;
        }
        if (teacherIds.contains(userId)) {
            return RoleStyle.TEACHER;
        }
        return RoleStyle.OTHER;
    }

    /**
     * Overwrites both flags at once. The forbid callbacks may later overwrite either flag on its
     * own.
     */
    public void setSilenceState(boolean groupSilenced, boolean personalSilenced) {
        this.groupSilenced = groupSilenced;
        this.personalSilenced = personalSilenced;
    }

}

/*
 * Routes custom messages from the Tencent IM SDK to a CustomMsgListener. onCustomMessage parses
 * the content into a ProtoEnvelope. Messages that carry a group id go to dispatchGroupCustom and
 * the rest go to dispatchNormalCustom, which passes the nested params of LIVE_PERSON_MSG_SENDER on
 * to dispatchRtcAction. Both paths drop messages whose group id differs from the one stored by
 * setCurrentGroupId, so that id must be set before messages arrive. Protocol names are matched
 * case-insensitively and action names exactly.
 */
package app.live.im;

import android.text.TextUtils;
import android.util.Log;

import com.zenrira.warrior.live.im.protocol.ProtoEnvelope;
import com.tencent.imsdk.v2.V2TIMMessage;

import org.json.JSONObject;

import app.log.LiveLog;
import app.model.ActivityMsg;
import app.model.ImageMessage;

public class CustomMsgHandler {
    private static final String TAG = "CustomMsgHandler";

    private static final String ROLE_ADMINISTRATOR = "administrator"; // 管理员
    private static final String KEYWORDS_WINNER_TYPE = "KEYWORDS_WINNER";
    private static final String GROUP_URL_SENDER_TYPE = "GROUP_URL_SENDER";
    private static final String TOPIC_ASK_TYPE = "TOPIC_ASK";

    // 自定义消息类型
    private static final String CUSTOM_MSG_TYPE = "CUSTOM_MSG";  // 自定义图片消息
    private static final String KICK_CLIENT_TYPE = "KICK_CLIENT"; // 踢出用户信令
    private static final String TENANT_CUSTOM_P2P_SENDER_TYPE = "TENANT_CUSTOM_P2P_MSG_SENDER";
    private static final String TENANT_CUSTOM_GROUP_SENDER_TYPE = "TENANT_CUSTOM_GROUP_MSG_SENDER";
    private static final String LIVE_PERSON_SENDER_TYPE = "LIVE_PERSON_MSG_SENDER";

    // 直播互动与连麦控制消息相关动作
    private static final String SEAT_LIST_INVITE_ACTION = "seat_list_invite"; // 连麦邀请
    private static final String QUEUE_REMOVE_PERSON_ACTION = "queue_remove_person";
    private static final String SEAT_LIST_REFUSE_ACTION = "seat_list_refuse";
    private static final String SEAT_STATUS_UPDATE_ACTION = "seat_status_update";
    private static final String SEAT_VIDEO_DISABLE_UPDATE_ACTION = "seat_video_disable_update";
    private static final String SEAT_AUDIO_DISABLE_UPDATE_ACTION = "seat_audio_disable_update";

    private static final String LIVE_CONFIG_FORBID_USER_ACTION = "live_config_forbid_user";

    private static final String IM_ERROR_ACTION = "im_error";

    /**
     * May be null; onCustomMessage then returns at once, so nothing is parsed when no one listens.
     */
    private final CustomMsgListener listener;

    /**
     * Group id of the watched room; isCurrentGroup compares it with both the SDK group id and ids
     * carried inside private-message bodies.
     */
    private String currentGroupId;
    private String lastGroupId;

    public CustomMsgHandler(CustomMsgListener listener) {
        this.listener = listener;
    }

    /**
     * Any exception while parsing or dispatching is caught here and only logged, including one
     * thrown by a listener callback, so a bad message never reaches the caller.
     */
    public void onCustomMessage(V2TIMMessage timMessage, String content) {
        try {
            LiveLog.info(TAG, "分析自定义消息 " + content);
            if (listener == null) {
                return;
            }
            ProtoEnvelope envelope = ProtoEnvelope.parse(content);
            // 群自定义消息
            String curGroupId = timMessage.getGroupID();
            if (curGroupId != null) {
                if (isCurrentGroup(curGroupId)) {
                    dispatchGroupCustom(timMessage, envelope);
                }
            } else {
                // 单聊自定义消息
                dispatchNormalCustom(envelope);
            }
        } catch (Exception e) {
            LiveLog.warning(TAG, "解析自定义消息失败" + Log.getStackTraceString(e));
        }
    }

    /**
     * Call before messages arrive: isCurrentGroup calls equals on this value, so while it is null
     * every message throws and ends in the catch of onCustomMessage.
     */
    public void setCurrentGroupId(String curGroupId) {
        this.currentGroupId = curGroupId;
    }

    // 分析单聊自定义消息
    private void dispatchNormalCustom(ProtoEnvelope envelope) {
        JSONObject obj = envelope.getContent();
        // The room id is read from tim_group_id and falls back to group_id; optString gives an
        // empty string for a missing key, which TextUtils.isEmpty treats as absent.
        String curGroupId = obj.optString("tim_group_id");
        if (TextUtils.isEmpty(curGroupId)) {
            curGroupId = obj.optString("group_id");
        }
        if (!isCurrentGroup(curGroupId)) {
            return;
        }

        // Upper-casing lets a lower-case protocol name such as kick_client match the constant
        // KICK_CLIENT.
        switch (envelope.getProtoName().toUpperCase()) {
            case KEYWORDS_WINNER_TYPE:
                ActivityMsg activityMsg = ActivityMsg.fromJson(obj);
                listener.onKeywordsWinner(activityMsg);
                break;
            case KICK_CLIENT_TYPE:
                String kickClientName = obj.optString("client"); // 被踢者
                String sessionId = obj.optString("sid");
                listener.onKickClient(kickClientName, sessionId);
                break;
            case TENANT_CUSTOM_P2P_SENDER_TYPE:
                // params is passed on as raw text; the false flag marks a private message, and the
                // group variant passes true.
                String customMessage = obj.optString("params");
                listener.onTenantCustomMessage(false, customMessage);
                break;
            case LIVE_PERSON_SENDER_TYPE:
                // params：{action: "操作类型", data: {操作信息字段}}
                JSONObject params = obj.optJSONObject("params");
                // If params is missing, optJSONObject yields null and dispatchRtcAction throws,
                // which the catch in onCustomMessage logs.
                dispatchRtcAction(params);
                break;
            default:
                LiveLog.info(TAG, "未支持的自定义协议消息 msg" + envelope.getContent());
                break;
        }
    }

    // 分析群自定义消息
    private void dispatchGroupCustom(V2TIMMessage timMessage, ProtoEnvelope envelope) {
        JSONObject obj = envelope.getContent();
        switch (envelope.getProtoName().toUpperCase()) {
            case CUSTOM_MSG_TYPE:
                ImageMessage imageMessage = ImageMessage.fromJson(obj);
                // Only image elements are forwarded; TextUtils.equals also returns false for a
                // null type, so such messages are logged and dropped.
                if (!TextUtils.equals("TIMImageElem", imageMessage.getMsgType())) {
                    LiveLog.info(TAG, "未支持的自定义消息 msg" + obj);
                    return;
                }
                listener.onCustomElem(timMessage, imageMessage);
                break;
            case GROUP_URL_SENDER_TYPE:
                ActivityMsg activityMsg = ActivityMsg.fromJson(obj);
                // Uses the same onKeywordsWinner callback as KEYWORDS_WINNER, but ext is cleared
                // before delivery.
                activityMsg.setExt(null);
                listener.onKeywordsWinner(activityMsg);
                break;
            case TOPIC_ASK_TYPE:
                listener.onTopicAsk(ActivityMsg.fromJson(obj));
                break;
            case TENANT_CUSTOM_GROUP_SENDER_TYPE:
                String customMessage = obj.optString("params");
                listener.onTenantCustomMessage(true, customMessage);
                break;
            default:
                LiveLog.info(TAG, "未支持的群自定义协议消息 msg" + obj);
                break;
        }
    }

    private void dispatchRtcAction(JSONObject params) {
        // 直播互动与连麦控制消息
        String action = params.optString("action");
        JSONObject data = params.optJSONObject("data");

        // Action names are matched exactly, case included. A missing action reads as an empty
        // string and falls to default. A missing data object makes the first data read throw,
        // which is caught in onCustomMessage.
        switch (action) {
            case SEAT_LIST_INVITE_ACTION:
                String fromId = data.optString("fromId");
                listener.onSeatListInvite(fromId);
                break;
            case QUEUE_REMOVE_PERSON_ACTION:
                fromId = data.optString("fromId");
                listener.onQueueRemovePerson(fromId);
                break;
            case SEAT_AUDIO_DISABLE_UPDATE_ACTION:
                // 麦上收到静音通知
                // 主播要求静音/解除静音 音频
                boolean audioDisable = data.optBoolean("audioDisable");
                listener.onSeatAudioDisable(audioDisable);
                break;
            case SEAT_VIDEO_DISABLE_UPDATE_ACTION:
                // 麦上收到关摄像头通知
                // 主播要求关闭/开启 视频
                boolean videoDisable = data.optBoolean("videoDisable");
                listener.onSeatVideoDisable(videoDisable);
                break;
            case LIVE_CONFIG_FORBID_USER_ACTION: // 禁言(true禁言)
                boolean forbid = data.optBoolean("forbid");
                listener.onForbidUser(forbid);

                break;
            case SEAT_STATUS_UPDATE_ACTION:
                // 麦上观众收到麦控制通知
                int status = data.optInt("status");
                listener.onSeatStatusUpdate(status);
                break;
            case IM_ERROR_ACTION:
                // These keys are capitalized, ErrorCode and ErrorMsg, unlike the camelCase keys of
                // the other actions.
                int errorCode = data.optInt("ErrorCode");
                String errorMsg = data.optString("ErrorMsg");
                listener.onImError(errorCode, errorMsg);
                break;
            default:
                LiveLog.info(TAG, "未支持的rtc互动协议消息 msg" + params);
                break;
        }
    }

    /**
     * Returns true only when groupId equals the stored currentGroupId exactly; a mismatch is
     * logged as a warning before returning false.
     */
    private boolean isCurrentGroup(String groupId) {
        if ((currentGroupId.equals(groupId))) {
            return true;
        }
        LiveLog.warning(TAG, "接收到非当前群的自定义消息 丢弃 curGroupId:" + currentGroupId + ", groupId:" + groupId);
        return false;
    }

    /**
     * Called synchronously from onCustomMessage; an exception thrown by an implementation is
     * caught and logged there.
     */
    public interface CustomMsgListener {
        void onForbidUser(boolean forbid);

        void onSeatStatusUpdate(int status);

        void onImError(int errorCode, String errorMsg);

        //图片消息
        void onCustomElem(V2TIMMessage message, ImageMessage imageMessage);

        //抽奖或关键字回复话题中奖
        void onKeywordsWinner(ActivityMsg activityMsg);

        //抽奖或关键字回复讨论话题
        void onTopicAsk(ActivityMsg activityMsg);

        void onQueueRemovePerson(String fromId);

        void onSeatListInvite(String fromId);

        void onSeatAudioDisable(boolean audioDisable);

        void onSeatVideoDisable(boolean videoDisable);

        void onTenantCustomMessage(boolean groupCustom, String customText);

        void onKickClient(String kickClientName, String sessionId);
    }
}

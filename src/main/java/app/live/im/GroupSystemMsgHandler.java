/*
 * Interprets IM group system messages for a live room and forwards each one to a
 * GroupSystemListener callback. onGroupSystemMsg parses the content into a ProtoEnvelope and
 * switches on its upper-cased protocol name. Two protocols carry nested payloads that go one level
 * further: GROUP_COMMON_CONTROL goes to dispatchCommonControl by numeric control type, and
 * LIVE_GROUP_MSG_SENDER goes to dispatchLiveAction by action string. All work runs inside one try
 * block, so malformed input or a throwing listener ends in a logged warning, not an exception to
 * the caller.
 */
package app.live.im;

import android.util.Log;

import com.zenrira.warrior.live.im.protocol.NoticeMsg;
import com.zenrira.warrior.live.im.protocol.ProtoEnvelope;
import com.zenrira.warrior.live.im.protocol.ShelfMsg;
import com.zenrira.warrior.live.usecase.LiveRoomApi;

import app.log.LiveLog;
import app.model.ControlMessage;
import app.model.CourseWareInfo;
import app.model.LikeNumMsg;
import app.model.LiveInfo;
import app.model.RouteParser;
import app.model.ScheduledMessage;
import app.model.StatusInfo;
import live.info.RouteInfo;
import live.info.RtcSpeakerInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析IM群系统消息
 *
 */
public class GroupSystemMsgHandler {
    private static final String TAG = "GroupSystemMsgHandler";

    // 管理员
    public static final String ROLE_ADMINISTRATOR = "administrator";

    private static final String GROUP_SILENCE_TYPE = "GROUP_SILENCE";  // 禁言
    private static final String GROUP_LIKE_NUM_TYPE = "GROUP_LIKE_NUM";
    private static final String LIVE_STATUS_CHANGED_TYPE = "LIVE_STATUS_CHANGED";
    private static final String GROUP_SHELF_SHOW_TYPE = "GROUP_SHELF_SHOW";
    private static final String GROUP_SHELF_HIDE_TYPE = "GROUP_SHELF_HIDE";
    private static final String GROUP_EVENT_NOTIFY_TYPE = "GROUP_EVENT_NOTIFY";
    private static final String MULTI_PULL_ADDRESS_CHANGED_TYPE = "MULTI_PULL_ADDRESS_CHANGED";
    private static final String DELETE_MSG_TYPE = "DELETE_MSG";
    private static final String TENANT_CUSTOM_GSN_TYPE = "TENANT_CUSTOM_GSN_SENDER";
    private static final String GROUP_COMMON_CONTROL_TYPE = "GROUP_COMMON_CONTROL";

    private static final String LIVE_GROUP_MSG_SENDER_TYPE = "LIVE_GROUP_MSG_SENDER";

    private static final int CONTROL_CODE_SCHEDULED_MESSAGE = 2;
    private static final int CONTROL_CODE_1001 = 1001;
    private static final int CONTROL_CODE_1002 = 1002;
    private static final int CONTROL_CODE_COURSE_WARE = 1003; // 课件控制
    private static final int CONTROL_CODE_LIVE_STATUS = 1004; // 直播信息

    // 连麦上相关
    private static final String SEAT_CONFIG_UPDATE_ACTION = "seat_config_update";
    private static final String QUEUE_UPDATE_SIGNAL_ACTION = "queue_update_signal";
    private static final String SEAT_LIST_UPDATE_ACTION = "seat_list_update";
    private static final String LIVE_CONFIG_FORBID_LIVE_ACTION = "live_config_forbid_live";
    private static final String LIVE_CONFIG_ONLINE_PUSH_ACTION = "live_config_online_push";
    private static final String LIVE_CONFIG_NUM_SHOW_ACTION = "live_config_num_show";

    /**
     * May be null; onGroupSystemMsg then returns before parsing anything.
     */
    private final GroupSystemListener listener;

    public GroupSystemMsgHandler(GroupSystemListener listener) {
        this.listener = listener;
    }

    public void onGroupSystemMsg(String content) {
        LiveLog.info(TAG, "分析群系统消息 " + content);
        try {
            if (listener == null) {
                return;
            }

            ProtoEnvelope protoEnvelope = ProtoEnvelope.parse(content);
            JSONObject obj = protoEnvelope.getContent();
            String type = protoEnvelope.getProtoName();
            // Upper-casing makes protocol matching case-insensitive; an unrecognized protocol is
            // logged and ignored.
            switch (type.toUpperCase()) {
                case GROUP_LIKE_NUM_TYPE:
                    listener.onLikeNum(LikeNumMsg.fromJson(obj));
                    break;
                case LIVE_STATUS_CHANGED_TYPE:
                    // 直播间状态反馈（开播、结束直播）
                    listener.onLiveStatus(StatusInfo.fromJson(obj));
                    break;
                case GROUP_SHELF_SHOW_TYPE: // 购物车显示
                    listener.onShelfVisibility(ShelfMsg.parse(obj), true);
                    break;
                case GROUP_SHELF_HIDE_TYPE: // 购物车消失
                    listener.onShelfVisibility(ShelfMsg.parse(obj), false);
                    break;
                case GROUP_EVENT_NOTIFY_TYPE: // 直播间消息通知
                    listener.onNoticeMsg(NoticeMsg.parse(obj));
                    break;
                case MULTI_PULL_ADDRESS_CHANGED_TYPE: // 拉流线路变更
                    listener.onRouteChanged(RouteParser.parseRoute(obj));
                    break;
                case DELETE_MSG_TYPE: // 删除消息
                    // optLong gives 0 when msg_seq is missing.
                    long msgSeq = obj.optLong("msg_seq");// 删除的消息ID
                    String accountId = obj.optString("account_id");
                    listener.onMessageDeleted(accountId, msgSeq);
                    break;
                case TENANT_CUSTOM_GSN_TYPE:
                    // Unlike the opt readers elsewhere, getString throws when params is missing,
                    // so the message is logged as a parse failure and onTenantGsn is not called.
                    String gsnParams = obj.getString("params");
                    listener.onTenantGsn(gsnParams);
                    break;
                case GROUP_COMMON_CONTROL_TYPE:
                    // ControlMessage supplies the numeric controlType and the params object that
                    // dispatchCommonControl switches on and parses.
                    ControlMessage controlMessage = ControlMessage.fromJson(obj);
                    dispatchCommonControl(controlMessage);
                    break;
                case LIVE_GROUP_MSG_SENDER_TYPE:
                    // params：{action: "操作类型", data: {操作信息字段}}
                    JSONObject params = obj.optJSONObject("params");
                    dispatchLiveAction(params);
                    break;
                default:
                    LiveLog.warning(TAG, "解析群系统消息,未支持的协议 protocol:" + type + ", content:" + obj.toString());
                    break;
            }
        } catch (Exception e) {
            LiveLog.warning(TAG, "解析群系统消息失败 e:" + Log.getStackTraceString(e));
        }
    }

    private void dispatchLiveAction(JSONObject obj) {
        // 直播互动与连麦控制消息
        final String action = obj.optString("action");
        // Actions are matched exactly, case included. data is read in each branch because
        // seat_list_update carries an array, not an object.
        switch (action) {
            case LIVE_CONFIG_FORBID_LIVE_ACTION:
                JSONObject data = obj.optJSONObject("data");
                // optBoolean returns false when forbid is absent, so a missing flag lifts the
                // restriction.
                boolean forbidLive = data.optBoolean("forbid");
                listener.onForbidLive(forbidLive);
                break;
            case SEAT_CONFIG_UPDATE_ACTION:
                LiveInfo liveInfo = LiveInfo.fromJson(obj.optJSONObject("data"));
                listener.onSeatConfig(liveInfo);
                break;
            case LIVE_CONFIG_ONLINE_PUSH_ACTION:
            case LIVE_CONFIG_NUM_SHOW_ACTION:
                data = obj.optJSONObject("data");
                // numShow is boxed so that a missing field reaches the listener as null, distinct
                // from an explicit false.
                Boolean numShow;
                if (data.has("numShow")){
                    numShow = data.optBoolean("numShow"); // 可选字段
                } else {
                    numShow = null;
                }

                int online;
                // The two actions carry the online count under different keys. For example, data
                // {"num": 35} with live_config_online_push gives onNumShow(null, 35), while
                // live_config_num_show reads online instead; a missing key gives 0.
                if (LIVE_CONFIG_NUM_SHOW_ACTION.equals(action)) {
                    online = data.optInt("online"); // 在线人数
                } else {
                    online = data.optInt("num"); // 在线人数
                }
                listener.onNumShow(numShow, online);
                break;
            case SEAT_LIST_UPDATE_ACTION:
                JSONArray array = obj.optJSONArray("data");
                // LiveRoomApi.parseSeatList turns the seat array into speaker entries.
                List<RtcSpeakerInfo> speakers = LiveRoomApi.parseSeatList(array);
                listener.onSeatList(speakers);
                break;
            default:
                LiveLog.warning(TAG, "未支持的协议 " + obj);
                break;
        }
    }

    private void dispatchCommonControl(ControlMessage control) {
        // Only control types 2, 1003 and 1004 reach the listener, each parsing params with its own
        // fromJson; any other type is logged with its params.
        switch (control.controlType) {
            case CONTROL_CODE_SCHEDULED_MESSAGE:
                listener.onScheduledMessage(ScheduledMessage.fromJson(control.params));
                break;
            case CONTROL_CODE_COURSE_WARE:
                // 课件控制
                listener.onLiveControl(CourseWareInfo.fromJson(control.params));
                break;
            case CONTROL_CODE_LIVE_STATUS:
                // 直播信息
                listener.onLiveStatus(StatusInfo.fromJson(control.params));
                break;
            default:
                LiveLog.warning(TAG, "解析群系统消息,未支持的控制命令 control:" + control.controlType
                        + ", params:" + control.params.toString());
                break;
        }
    }

    /**
     * Callbacks run synchronously on the thread that calls onGroupSystemMsg, inside its try block,
     * so an exception from an implementation is logged, not propagated.
     */
    public interface GroupSystemListener {

        void onNoticeMsg(NoticeMsg noticeMsg);

        void onShelfVisibility(ShelfMsg info, boolean visible);

        void onRouteChanged(RouteInfo routeInfo);

        void onLikeNum(LikeNumMsg likeNumMsg);

        void onSeatConfig(LiveInfo liveInfo);

        void onLiveStatus(StatusInfo statusInfo);

        void onLiveControl(CourseWareInfo courseWareInfo);

        void onScheduledMessage(ScheduledMessage scheduledMessage);

        void onNumShow(Boolean numShow, int online);

        void onMessageDeleted(String accountId, long msgSeq);

        void onSeatList(List<RtcSpeakerInfo> speakers);

        void onForbidLive(boolean forbidLive);

        void onTenantGsn(String gsnParams);
    }
}

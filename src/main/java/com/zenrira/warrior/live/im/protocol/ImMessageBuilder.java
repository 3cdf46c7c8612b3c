/*
 * Builds the JSON strings sent over the IM channel for like counts, presence heartbeats and custom
 * group messages. Each builder fills a content object and hands it to wrapProto, which nests it
 * under a root holding proto_name, the fixed version "1.0" and the content. Timestamps are whole
 * seconds since the epoch. Every builder catches JSONException, logs it and returns null, so a
 * caller must be ready for a null result.
 */
package com.zenrira.warrior.live.im.protocol;

import android.text.TextUtils;
import android.util.Log;

import app.log.LiveLog;
import com.zenrira.warrior.core.BuildConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class ImMessageBuilder {

    private static final String TAG = "ImMessageBuilder";

    private static final String PROTO_GROUP_LIKE_NUM = "GROUP_LIKE_NUM";

    private static final String PROTO_ONLINE_NUM = "ONLINE_NUM";

    private static final String PROTO_CUSTOM_GROUP_MSG = "TENANT_CUSTOM_GROUP_MSG_SENDER";

    public static String buildLikeMessage(int count) {
        try {
            JSONObject data = new JSONObject();
            data.putOpt("increase_like_num", count);
            // Integer division drops the milliseconds, e.g. 12999 ms becomes 12.
            data.putOpt("timestamp", System.currentTimeMillis() / 1000);
            return wrapProto(PROTO_GROUP_LIKE_NUM, data).toString();
        } catch (JSONException e) {
            LiveLog.warning(TAG, "构建点赞数量包失败 e:" + Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * @param action         心跳包目标动作，-1=下线,0=维持心跳,1=上线
     * @param timGroupId     目标群组名
     * @param userId         用户ID
     * @param tenantId       租户ID
     * @param nickName       用户昵称，为空时使用用户ID
     * @param sid            直播间 sid
     * @param customStaticData 直播间静态透传数据
     */
    public static String buildHeartbeatMessage(int action, String timGroupId, String userId, String tenantId, String nickName, String sid, String customStaticData) {
        try {
            // A null or empty nickname falls back to the user ID.
            if (TextUtils.isEmpty(nickName)) {
                nickName = userId;
            }
            // A tenant ID that is not a decimal integer is sent as 0.
            int tenantIdInt = parseTenantId(tenantId);
            JSONObject heartbeatInfo = new JSONObject();
            // is_begin is 1 only for action 1; both -1 and 0 send 0.
            heartbeatInfo.putOpt("is_begin", (action == 1 ? 1 : 0)); // 1=上线
            heartbeatInfo.putOpt("timestamp", System.currentTimeMillis() / 1000);
            heartbeatInfo.putOpt("heart_beat_info", "");
            heartbeatInfo.putOpt("timGroupId", timGroupId);
            heartbeatInfo.putOpt("userId", userId);
            heartbeatInfo.putOpt("tenantId", tenantIdInt);
            heartbeatInfo.putOpt("nickName", nickName);
            heartbeatInfo.putOpt("client", "app_andr");
            heartbeatInfo.putOpt("sdkVersion", BuildConfig.VERSION_NAME);
            heartbeatInfo.putOpt("sid", sid);

            // Any action other than -1, 0 or 1 leaves actionString null, and putOpt with a null
            // value adds no key, so such a heartbeat carries no action field; the same holds for
            // any other null argument such as sid.
            String actionString = null;
            if (action == -1) {
                actionString = "login-out";
            } else if (action == 0) {
                actionString = "keep-alive";
            } else if (action == 1) {
                actionString = "login";
                // Static pass-through data is attached only on login; longer than 128 characters
                // it is logged and left out rather than truncated, while exactly 128 characters is
                // still sent.
                if(!TextUtils.isEmpty(customStaticData)) {
                    if(customStaticData.length() > 128) {
                        LiveLog.warning("customStaticData", "直播间静态透传数据字符串长度超过128字符");
                    } else {
                        heartbeatInfo.putOpt("customStaticData", customStaticData);
                    }
                }
            }
            heartbeatInfo.putOpt("action", actionString);
            JSONObject msg = wrapProto(PROTO_ONLINE_NUM, heartbeatInfo);
            return msg.toString();
        } catch (JSONException e) {
            LiveLog.warning(TAG, "构建心跳包失败 e:" + Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Integer.parseInt throws for null, empty or non-numeric text and for values outside int
     * range, e.g. "12a" or "3000000000", and each of these yields 0.
     */
    private static int parseTenantId(String tenantId) {
        int tenantIdInt = 0;
        try {
            tenantIdInt = Integer.parseInt(tenantId);
        } catch (NumberFormatException e) {
            // 非数字时按 0 处理
        }
        return tenantIdInt;
    }

    /**
     * Here tenant_id is sent as the raw string, unlike the heartbeat, which converts it to an int,
     * and paramsString is nested as a string value, not as a parsed JSON object.
     */
    public static String buildCustomGroupMessage(String tenantId, String timGroupId, String paramsString) {
        try {
            JSONObject msg = new JSONObject();
            msg.putOpt("tenant_id", tenantId);
            msg.putOpt("tim_group_id", timGroupId);
            msg.putOpt("params", paramsString);
            return wrapProto(PROTO_CUSTOM_GROUP_MSG, msg).toString();
        } catch (JSONException e) {
            LiveLog.warning(TAG, "构建自定义群组消息失败 e:" + Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * The root written here has the same three keys (ver, proto_name, content) that
     * ProtoEnvelope.parse reads from incoming messages.
     */
    private static JSONObject wrapProto(String protoName, JSONObject content) throws JSONException {
        JSONObject root = new JSONObject();
        root.putOpt("proto_name", protoName);
        root.putOpt("ver", "1.0");
        root.putOpt("content", content);
        return root;
    }
}

/*
 * Reads the live room configuration stored in an IM group's custom fields and reports it through
 * ConfigCallback. handleGroupInfo gets the raw custom map through reflection in readCustomInfo and
 * decodes its byte values as UTF-8 text. It then takes the like count and, when present, a shelf
 * JSON enriched with the mobile URL, and calls onLiveConfig once. A failure at any step is logged
 * and skips the callback.
 */
package app.live.im;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.imsdk.ext.group.TIMGroupBaseInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfo;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.log.LiveLog;

/**
 * 解析IM群资料中的直播间配置
 *
 */
public class GroupInfoParser {
    private static final String TAG = "GroupInfoParser";

    private final ConfigCallback listener;

    public GroupInfoParser(ConfigCallback listener) {
        this.listener = listener;
    }

    /**
     * Reads the private timGroupBaseInfo field of V2TIMGroupInfo through reflection and calls
     * getCustom on it. If that throws for any reason, such as a missing field or a null value, the
     * same steps are repeated with timGroupDetailInfo. Returns null when both attempts fail.
     */
    private  Map<String, byte[]> readCustomInfo(V2TIMGroupInfo info){
        // 使用反射获取私有隐藏属性
        Map<String, byte[]> customInfo = null;
        try {
            String name = "timGroupBaseInfo";
            Field tim = V2TIMGroupInfo.class.getDeclaredField(name);
            tim.setAccessible(true);
            Object value = tim.get(info);
            Class objectClazz = TIMGroupBaseInfo.class;
            Method customField = objectClazz.getMethod("getCustom");
            customInfo = (Map<String, byte[]>) customField.invoke(value);
            LiveLog.info(TAG, "获取群自定义 base 信息成功");
            return customInfo;
        } catch (Exception e) {
            LiveLog.warning(TAG, "获取群自定义 base 信息失败 e:" + e.getMessage());
        }

        // base 信息读取失败时改读 detail 信息
        try {
            String name = "timGroupDetailInfo";
            Field tim = V2TIMGroupInfo.class.getDeclaredField(name);
            tim.setAccessible(true);
            Object value = tim.get(info);
            Class objectClazz = TIMGroupDetailInfo.class;
            Method customField = objectClazz.getMethod("getCustom");
            customInfo = (Map<String, byte[]>) customField.invoke(value);
            LiveLog.info(TAG, "获取群自定义 detail 信息成功");
            return customInfo;
        } catch (Exception e) {
            LiveLog.warning(TAG, "获取群自定义 detail 信息失败 e:" + e.getMessage());
            return null;
        }
    }

    public void handleGroupInfo(V2TIMGroupInfo info) {
        try {
            if (listener == null) {
                return;
            }
            Map<String, byte[]> customInfo = readCustomInfo(info);
            // A null map from readCustomInfo makes decodeCustomMap throw, so onLiveConfig is not
            // called when both reflective reads fail.
            Map<String, String> custom = decodeCustomMap(customInfo);

            // 群默认信息
            LiveLog.info(TAG, "解析直播间配置：" +
                    "type:" + info.getGroupType() + ", " +
                    "custom:" + custom);
            int likeNum = parseLikeNum(custom.get("LikeNum"));
            // 购物车信息
            String shelfInfo = custom.get("ShelfInfo");
            // 移动端专用跳转链接
            String mobileUrl = custom.get("ShelfMobileUrl");

            String cartData = null;
            // cartData stays null unless both ShelfInfo and ShelfMobileUrl are non-empty. In that
            // case the URL is written as mobile_action_url into the shelf's content object and the
            // whole JSON is serialized again. A shelf without a content object throws here, and
            // the callback is skipped.
            if (!TextUtils.isEmpty(shelfInfo) && !TextUtils.isEmpty(mobileUrl)) {
                JSONObject root = new JSONObject(shelfInfo);
                JSONObject content = root.optJSONObject("content");
                content.putOpt("mobile_action_url", mobileUrl);
                cartData = root.toString();
            }

            listener.onLiveConfig(likeNum , cartData);
        } catch (Exception e) {
            LiveLog.warning(TAG, "解析自定义消息失败" + Log.getStackTraceString(e));
        }
    }

    /**
     * Returns 0 when the value is missing or not an integer: "12" gives 12, while null or "abc"
     * gives 0.
     */
    private int parseLikeNum(String likeNum) {
        try {
            return Integer.valueOf(likeNum);
        } catch (Exception ignore) {
            return 0;
        }
    }

    private Map<String, String> decodeCustomMap(Map<String, byte[]> customInfo) {
        Map<String, String> custom = new HashMap<>();
        for (String key : customInfo.keySet()) {
            byte[] val = customInfo.get(key);
            // A value that fails UTF-8 decoding is logged, and its key is left out of the result.
            try {
                String stringValue = new String(val, "UTF-8");
                custom.put(key, stringValue);
            } catch (UnsupportedEncodingException e) {
                LiveLog.warning(TAG, Log.getStackTraceString(e));
            }
        }
        return custom;
    }

    public interface ConfigCallback {
        void onLiveConfig(int likeNum, String shelfInfo);
    }
}

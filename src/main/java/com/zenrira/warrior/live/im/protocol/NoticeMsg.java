/*
 * Turns an incoming notice JSON object into a list of coloured text parts plus a display position.
 * For event_type 3 the parts come straight from the content array of notify_msg, each with its own
 * text and colour. For any other event type up to three parts are assembled in fixed order from
 * nickname, template_msg and name, skipping empty ones. show_position is then compared with
 * ONLY_CHAT, ONLY_DANMU and CHAT_DAN by the three show methods.
 */
package com.zenrira.warrior.live.im.protocol;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeMsg {

    /**
     * Values of show_position: 1 means chat only, 2 DanMu only, 3 both; any other value makes all
     * three show methods return false.
     */
    public static final int ONLY_CHAT = 1;
    public static final int ONLY_DANMU = 2;
    public static final int CHAT_DAN = 3;
    private List<NoticeMsgPart> msgPart;
    private String timGroupId;
    private int showPosition;
    /**
     * parse does not set timestamp, so it holds 0 until setTimestamp is called.
     */
    private int timestamp;

    public static NoticeMsg parse(JSONObject root) {
        NoticeMsg msg = new NoticeMsg();
        msg.setTimGroupId(root.optString("tim_group_id"));
        // optInt yields 0 when show_position is missing or not numeric, and 0 matches none of the
        // three position constants.
        msg.showPosition = root.optInt("show_position");
        int eventType = root.optInt("event_type");
        JSONObject notifyMsg = root.optJSONObject("notify_msg");
        List<NoticeMsgPart> parts;
        // Parts built from the content array get no video DanMu colour, so getVideoDanMuColor
        // returns null for them.
        if (eventType == 3) {
            parts = parseMsgParts(notifyMsg.optJSONArray("content"));
        } else {
            // 分别拿到字段
            String nickName = notifyMsg.optString("nickname");
            String templateMsg = notifyMsg.optString("template_msg");
            String name = notifyMsg.optString("name");
            // 组装
            parts = new ArrayList<>();
            if (!TextUtils.isEmpty(nickName)) {
                NoticeMsgPart part = new NoticeMsgPart();
                part.setText(nickName);
                // In #AARRGGBB form the chat colour is white at alpha A6, partly transparent,
                // while the video DanMu colour is opaque white.
                part.setColor("#A6FFFFFF");
                part.setVideoDanMuColor("#FFFFFF");
                parts.add(part);
            }

            if (!TextUtils.isEmpty(templateMsg)) {
                NoticeMsgPart part = new NoticeMsgPart();
                part.setText(templateMsg);
                // Template text and name both use #FF6017 for chat and for video, so only the
                // nickname part is styled differently.
                part.setColor("#FF6017");
                part.setVideoDanMuColor("#FF6017");
                parts.add(part);
            }

            if (!TextUtils.isEmpty(name)) {
                NoticeMsgPart part = new NoticeMsgPart();
                part.setText(name);
                // 名字颜色为橙色
                part.setColor("#FF6017");
                part.setVideoDanMuColor("#FF6017");
                parts.add(part);
            }
        }
        msg.setMsgPart(parts);
        return msg;
    }

    private static List<NoticeMsgPart> parseMsgParts(JSONArray array) {
        List<NoticeMsgPart> parts = new ArrayList<>();
        // optString returns an empty string for a missing text or color key, so every element
        // still becomes a part, just with empty fields.
        for (int i = 0; i < array.length(); i++) {
            JSONObject part = array.optJSONObject(i);
            NoticeMsgPart item = new NoticeMsgPart();
            item.setText(part.optString("text"));
            item.setColor(part.optString("color"));
            parts.add(item);
        }
        return parts;
    }

    public List<NoticeMsgPart> getMsgPart() {
        return msgPart;
    }

    public String getTimGroupId() {
        return timGroupId;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setMsgPart(List<NoticeMsgPart> msgPart) {
        this.msgPart = msgPart;
    }

    public void setTimGroupId(String timGroupId) {
        this.timGroupId = timGroupId;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public boolean showInChatAndDan() {
        return showPosition == CHAT_DAN;
    }

    public boolean showInChatOnly() {
        return showPosition == ONLY_CHAT;
    }

    public boolean showInDanMuOnly() {
        return showPosition == ONLY_DANMU;
    }

    public static class NoticeMsgPart {
        private String text;
        private String color;
        private String videoDanMuColor;

        public String getColor() {
            return color;
        }

        public String getText() {
            return text;
        }

        public String getVideoDanMuColor() {
            return videoDanMuColor;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setVideoDanMuColor(String videoDanMuColor) {
            this.videoDanMuColor = videoDanMuColor;
        }
    }
}

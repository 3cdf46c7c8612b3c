/*
 * Holds one shelf announcement read from JSON: id, title, action URL, display way, entrance style,
 * entrance content and timestamp. checkGroup compares the tim_group_id of a raw object with a
 * given group and works apart from parse. parse does not read tim_group_id, so getTimGroupId
 * returns null unless setTimGroupId is called.
 */
package com.zenrira.warrior.live.im.protocol;

import android.text.TextUtils;

import org.json.JSONObject;

public class ShelfMsg {
    private String shelfId;
    private String title;
    private int showWay;
    private int entranceStyle;
    private int timestamp;
    private String mobileActionUrl;
    private String entranceContent;
    private String timGroupId;

    public static boolean checkGroup(String groupId, JSONObject root) {
        String timGroupId = root.optString("tim_group_id");
        // TextUtils.equals treats two nulls as equal; a missing tim_group_id becomes an empty
        // string, so it then matches only an empty groupId.
        return TextUtils.equals(groupId, timGroupId);
    }

    /**
     * Missing string keys become empty strings and missing numeric keys become 0, so absent fields
     * do not cause an error.
     */
    public static ShelfMsg parse(JSONObject data) {
        ShelfMsg msg = new ShelfMsg();
        msg.setShelfId(data.optString("shelf_id"));
        msg.setTitle(data.optString("title"));
        msg.setMobileActionUrl(data.optString("mobile_action_url"));
        msg.setShowWay(data.optInt("show_way"));
        msg.setEntranceStyle(data.optInt("entrance_style"));
        msg.setEntranceContent(data.optString("entrance_content"));
        msg.setTimestamp(data.optInt("timestamp"));
        return msg;
    }

    public String getEntranceContent() {
        return entranceContent;
    }

    public int getEntranceStyle() {
        return entranceStyle;
    }

    public String getMobileActionUrl() {
        return mobileActionUrl;
    }

    public String getShelfId() {
        return shelfId;
    }

    public int getShowWay() {
        return showWay;
    }

    public String getTimGroupId() {
        return timGroupId;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public void setEntranceContent(String entranceContent) {
        this.entranceContent = entranceContent;
    }

    public void setEntranceStyle(int entranceStyle) {
        this.entranceStyle = entranceStyle;
    }

    public void setMobileActionUrl(String mobileActionUrl) {
        this.mobileActionUrl = mobileActionUrl;
    }

    public void setShelfId(String shelfId) {
        this.shelfId = shelfId;
    }

    public void setShowWay(int showWay) {
        this.showWay = showWay;
    }

    public void setTimGroupId(String timGroupId) {
        this.timGroupId = timGroupId;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    
}

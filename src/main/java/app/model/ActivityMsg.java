/*
 * Plain data holder for an activity message parsed from JSON by fromJson, with getters and setters
 * over six fields. Missing keys leave the defaults of optString and optInt, which are empty
 * strings and zero. The group id is the exception: it stays null when neither key is present.
 */
package app.model;

import org.json.JSONObject;

public class ActivityMsg {

    private String timGroupId; // group_id 或 tim_group_id
    private String title;
    private String mobileActionUrl; //点击跳转url
    private int showWay; // 显示方式
    private String ext; // 扩展参数
    private int timestamp; //时间戳
    public void setShowWay(int showWay) {
        this.showWay = showWay;
    }

    public String getMobileActionUrl() {
        return mobileActionUrl;
    }

    public void setTimGroupId(String timGroupId) {
        this.timGroupId = timGroupId;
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

    @Override
    public String toString() {
        return "ActivityMsg{" +
                "timGroupId='" + timGroupId + '\'' +
                ", title='" + title + '\'' +
                ", mobileActionUrl='" + mobileActionUrl + '\'' +
                ", showWay=" + showWay +
                ", ext='" + ext + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }

    public String getExt() {
        return ext;
    }

    public void setMobileActionUrl(String mobileActionUrl) {
        this.mobileActionUrl = mobileActionUrl;
    }

    public int getShowWay() {
        return showWay;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Builds a fresh instance on each call; the JSON object is only read, never changed.
     */
    public static ActivityMsg fromJson(JSONObject jsonObject) {
        ActivityMsg activityMsg = new ActivityMsg();
        // Key presence decides the source: group_id is used whenever it exists, even if
        // tim_group_id is also sent, and tim_group_id is read only as a fallback.
        if (jsonObject.has("group_id")) {
            activityMsg.setTimGroupId(jsonObject.optString("group_id"));
        } else if (jsonObject.has("tim_group_id")) {
            activityMsg.setTimGroupId(jsonObject.optString("tim_group_id"));
        }
        activityMsg.setTitle(jsonObject.optString("title"));
        activityMsg.setMobileActionUrl(jsonObject.optString("mobile_action_url"));
        // show_way and timestamp become 0 when missing or not numeric, so a real 0 cannot be told
        // apart from an absent value.
        activityMsg.setShowWay(jsonObject.optInt("show_way"));
        activityMsg.setExt(jsonObject.optString("ext"));
        activityMsg.setTimestamp(jsonObject.optInt("timestamp"));
        return activityMsg;
    }

}

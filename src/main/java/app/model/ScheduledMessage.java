/*
 * Describes one message to be shown at a point in playback: the sender's uid, nickname, avatar and
 * text, a trigger time, and the playback time the message was recorded against. MessageBuffer
 * groups messages by lastPlayedTime and treats triggerTime minus lastPlayedTime as the moment the
 * message is due.
 */
package app.model;

import org.json.JSONObject;

public class ScheduledMessage {

    private String uid;
    private String nickName;
    private String avatar;
    private String message;
    /**
     * Uses the same units as lastPlayedTime; only the difference between the two is used when
     * polling.
     */
    private float triggerTime;
    private float lastPlayedTime;


    public String getAvatar() {
        return avatar;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public float getTriggerTime() {
        return triggerTime;
    }

    public String getUid() {
        return uid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setTriggerTime(float triggerTime) {
        this.triggerTime = triggerTime;
    }

    public String getMessage() {
        return message;
    }

    public String getNickName() {
        return nickName;
    }

    public void setLastPlayedTime(float lastPlayedTime) {
        this.lastPlayedTime = lastPlayedTime;
    }

    public float getLastPlayedTime() {
        return lastPlayedTime;
    }

    public static ScheduledMessage fromJson(JSONObject msgJson) {
        ScheduledMessage scheduledMessage = new ScheduledMessage();
        scheduledMessage.setUid(msgJson.optString("uid"));
        scheduledMessage.setNickName(msgJson.optString("nickName"));
        scheduledMessage.setAvatar(msgJson.optString("avatar"));
        scheduledMessage.setMessage(msgJson.optString("message"));
        // A missing key yields NaN from optDouble. Because NaN never equals another float,
        // MessageBuffer.add clears its buffer for every message whose lastPlayedTime is missing.
        scheduledMessage.setTriggerTime((float) msgJson.optDouble("triggerTime"));
        scheduledMessage.setLastPlayedTime((float)msgJson.optDouble("lastPlayedTime"));
        return scheduledMessage;
    }
}

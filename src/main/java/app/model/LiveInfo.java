/*
 * Holds a live room's id, an interaction type and an audio-disabled flag, which fromJson fills
 * from the liveId, interactType and audioDisable keys.
 */
package app.model;

import org.json.JSONObject;

public class LiveInfo {

    private String liveId;
    private String interactType;
    private boolean audioDisable;

    public String getInteractType() {
        return interactType;
    }

    public String getLiveId() {
        return liveId;
    }

    public boolean getAudioDisable() {
        return audioDisable;
    }

    public void setInteractType(String interactType) {
        this.interactType = interactType;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public void setAudioDisable(boolean audioDisable) {
        this.audioDisable = audioDisable;
    }

    public static LiveInfo fromJson(JSONObject msgJson) {
        LiveInfo liveInfo = new LiveInfo();
        liveInfo.setLiveId(msgJson.optString("liveId"));
        // Missing keys give defaults rather than errors: false for audioDisable and an empty
        // string for each of the two text fields.
        liveInfo.setAudioDisable(msgJson.optBoolean("audioDisable"));
        liveInfo.setInteractType(msgJson.optString("interactType"));
        return liveInfo;
    }
}

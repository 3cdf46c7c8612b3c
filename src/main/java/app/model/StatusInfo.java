/*
 * Holds a status string and an int timestamp parsed by fromJson. A missing status becomes an empty
 * string, and a missing or non-numeric timestamp becomes 0.
 */
package app.model;

import org.json.JSONObject;

public class StatusInfo {


    private String status;
    private int timestamp;

    public String getStatus() {
        return status;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }
    public static StatusInfo fromJson(JSONObject msgJson) {
        StatusInfo statusInfo = new StatusInfo();
        statusInfo.setStatus(msgJson.optString("status"));
        statusInfo.setTimestamp(msgJson.optInt("timestamp"));
        return statusInfo;
    }
}

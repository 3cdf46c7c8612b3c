/*
 * Holds a control command parsed from JSON. Its numeric type is 0 when control_type is absent, and
 * its params object is null when params is missing or is not an object.
 */
package app.model;

import org.json.JSONObject;

/**
 * 控制台消息
 */

public class ControlMessage {

    public int controlType;
    public JSONObject params;


    public static ControlMessage fromJson(JSONObject msgJson) {
        ControlMessage controlMessage = new ControlMessage();
        controlMessage.controlType = msgJson.optInt("control_type");
        controlMessage.params = msgJson.optJSONObject("params");
        return controlMessage;

    }
}

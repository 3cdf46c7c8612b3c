/*
 * Reads the outer envelope of an incoming IM message, splitting it into version, protocol name and
 * the nested content object, the same shape ImMessageBuilder.wrapProto writes for outgoing ones.
 */
package com.zenrira.warrior.live.im.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtoEnvelope {

    private String version;
    private String protoName;
    private JSONObject content;

    public JSONObject getContent() {
        return content;
    }

    public String getProtoName() {
        return protoName;
    }

    public String getVersion() {
        return version;
    }

    public void setContent(JSONObject content) {
        this.content = content;
    }

    public void setProtoName(String protoName) {
        this.protoName = protoName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public static ProtoEnvelope parse(String content) throws JSONException {
        // Only text that is not a valid JSON object throws; a missing ver or proto_name becomes an
        // empty string, and a missing or non-object content becomes null.
        JSONObject root = new JSONObject(content);
        ProtoEnvelope protoEnvelope = new ProtoEnvelope();
        protoEnvelope.setVersion(root.optString("ver"));
        protoEnvelope.setProtoName(root.optString("proto_name"));
        protoEnvelope.setContent(root.optJSONObject("content"));
        return protoEnvelope;
    }

}

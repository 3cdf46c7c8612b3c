package app.model;

import org.json.JSONObject;

/**
 * The room's like total. A missing likeNum becomes 0.
 */
public class LikeNumMsg {

    private int likeNum;

    public int getLikeNum() {
        return likeNum;
    }

    public static LikeNumMsg fromJson(JSONObject msgJson) {
        LikeNumMsg likeNumMsg = new LikeNumMsg();
        likeNumMsg.likeNum = msgJson.optInt("likeNum");
        return likeNumMsg;
    }
}

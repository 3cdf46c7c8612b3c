/*
 * Wraps the live-room HTTP endpoints for one room entry. Each method builds a request from the
 * RoomEnterParams given at construction, sends it through HttpExecutor and, where the endpoint has
 * a typed result, turns the JSON reply into beans with one of the inner Parser classes. loginRoom
 * posts the enter request and, on success, stores the returned token and live name. exitRoom,
 * postParams and getRequest then send that token in the hky-live-token header, so loginRoom has to
 * succeed before the other calls carry a token. Every built request is handed to the inherited
 * add, and GET endpoints put their parameters in a query string from buildQuery.
 */
package com.zenrira.warrior.live.usecase;

import android.text.TextUtils;

import app.model.ImageMessage;
import util.NetworkUtils;
import common.Md5Utils;
import com.zenrira.warrior.core.BSYSdk;
import com.zenrira.warrior.core.http.Callback;
import com.zenrira.warrior.core.http.HttpExecutor;
import com.zenrira.warrior.core.http.Parser;
import com.zenrira.warrior.core.http.Request;
import com.zenrira.warrior.core.http.RequestBody;
import im.ImKitLogger;
import com.zenrira.warrior.im.MessageInfo;
import im.MessageInfoConverter;
import com.zenrira.warrior.live.RoomEnterParams;
import com.zenrira.warrior.live.bean.HistoryMessages;
import com.zenrira.warrior.live.bean.LiveActiveExt;
import com.zenrira.warrior.live.bean.LiveActivity;
import com.zenrira.warrior.live.bean.LiveDetailPageInfo;
import com.zenrira.warrior.live.bean.LiveExam;
import com.zenrira.warrior.live.im.protocol.ProtoEnvelope;
import live.info.IMGroupInfo;
import live.info.LiveConfig;
import live.info.LiveRoomInfo;
import live.info.Role;
import live.info.RoomConfig;
import live.info.RouteInfo;
import live.info.RtcInfo;
import live.info.RtcSpeakerInfo;
import live.info.StreamInfo;
import live.info.UserConfig;
import live.info.VideoInfo;
import live.info.ViewConfig;
import net.rentarex.RequestRegistry;
import com.tencent.imsdk.v2.V2TIMManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveRoomApi extends RequestRegistry {

    private static final String JSON_CONTENT_TYPE = "application/json;charset=UTF-8";
    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String HEADER_TOKEN = "hky-live-token";
    private static final String PROTOCOL_RTMP = "rtmp";
    /**
     * Header value for every request except loginRoom; null until setToken runs, which loginRoom's
     * success path does.
     */
    private String token;

    /**
     * Static writer that takes the instance explicitly; loginRoom calls it with the token from the
     * enter response, and it returns the value it stored.
     */
    public static String setToken(LiveRoomApi liveRoomApi, String token) {
        liveRoomApi.token = token;
        return token;
    }

    /**
     * Supplies room id, user id, nickname and enter code to every request this class builds; it is
     * fixed for the life of the instance.
     */
    private final RoomEnterParams roomEnterParams;
    /**
     * Read only by addFeedback; it is null until setLiveName runs, normally from loginRoom's
     * success path.
     */
    private String liveName;

    /**
     * Writes the live name that addFeedback sends, and returns the same value.
     */
    public static String setLiveName(LiveRoomApi liveRoomApi, String liveName) {
        liveRoomApi.liveName = liveName;
        return liveName;
    }

    public LiveRoomApi(RoomEnterParams roomEnterParams) {
        this.roomEnterParams = roomEnterParams;
    }

    /**
     * Sends a GET with the current token and no callback or parser, so the caller gets no notice
     * of the outcome.
     */
    public void exitRoom() {
        String url = LiveApiConfig.getApiBaseUrl() + LiveApiConfig.exitPath;

        Request request = new Request.Builder(this)
                .url(url)
                .get()
                .addHeader(HEADER_TOKEN, token)
                .build();
        // Null callback and parser: nothing in this class reacts to the exit reply.
        HttpExecutor.enqueueParsed(request, null, null);
        add(request);
    }

    /**
     * Posts a JSON enter request. This is the only call that builds its own JSON body and sends no
     * token header, because the token comes back in its reply. On success the reply's token and
     * liveName are stored before the caller's callback runs, so follow-up calls made from inside
     * that callback already carry the token.
     */
    public void loginRoom(String userSig, Callback<LiveRoomInfo> callback) {
        JSONObject body = new JSONObject();
        JSONObject loginInfo = new JSONObject();
        try {
            // The type string from NetworkUtils is sent as is, except that "WIFI" is rewritten to
            // "Wi-Fi".
            String networkType = NetworkUtils.getNetworkType(BSYSdk.getContext());
            if ("WIFI".equals(networkType)) {
                networkType = "Wi-Fi";
            }
            // putOpt skips a null value, so a missing enter code or nickname leaves its key out of
            // the body instead of sending JSON null.
            body.putOpt("liveId", roomEnterParams.getRoomId());
            body.putOpt("enterCode", roomEnterParams.getEnterCode());
            body.putOpt("userId", roomEnterParams.getUserId());
            body.putOpt("protocol", PROTOCOL_RTMP);

            loginInfo.putOpt("sid", userSig);
            loginInfo.putOpt("nickname", roomEnterParams.getNickname());
            loginInfo.putOpt("deviceType", "Android");
            loginInfo.putOpt("networkType", networkType);
            // userSig travels as sid inside the nested loginInfo object, next to the top-level
            // room and user fields.
            body.putOpt("loginInfo", loginInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = LiveApiConfig.getApiBaseUrl() + LiveApiConfig.enterPath;
        Request request = new Request.Builder(this)
                .url(url)
                .post(RequestBody.fromJson(body))
                .build();

        // Wraps the caller's callback so that a null callback is allowed and the token and name
        // are stored first.
        HttpExecutor.enqueueParsed(request, new Callback<LiveRoomInfo>() {
            @Override
            public void onFailure(int code, String message, Throwable e) {
                if (callback != null) {
                    callback.onFailure(code, message, e);
                }
            }

            @Override
            public void onSuccess(LiveRoomInfo data) {
                // Stores the name and token on this instance so that later postParams, getRequest
                // and exitRoom calls send the new token.
                setLiveName(LiveRoomApi.this, data.getLiveName());
                setToken(LiveRoomApi.this, data.getToken());
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }
        }, new LiveInfoParser());
        add(request);
    }

    /**
     * Posts the room id, user id and nickname to the queue-link path; leaveQueue sends the same
     * three fields to the unlink path.
     */
    public void joinQueue(Callback<String> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("liveId", roomEnterParams.getRoomId());//直播间ID
        params.put("uid", roomEnterParams.getUserId());
        params.put("nickname", roomEnterParams.getNickname());
        String url = LiveApiConfig.getApiBaseUrl() + LiveApiConfig.queueLinkPath;
        // The callback gets the raw reply as a String, because plain enqueue is given no parser.
        HttpExecutor.enqueue(postParams(url, params), callback);
    }

    public void leaveQueue(Callback<String> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("liveId", roomEnterParams.getRoomId());//直播间ID
        params.put("uid", roomEnterParams.getUserId());
        params.put("nickname", roomEnterParams.getNickname());
        String url = LiveApiConfig.getApiBaseUrl() + LiveApiConfig.queueUnlinkPath;
        HttpExecutor.enqueue(postParams(url, params), callback);
    }

    /**
     * Posts only the user id. TokenParser pulls data.token out of the reply, so the callback
     * receives just that string.
     */
    public void fetchExamToken(Callback<String> callback) {
        String url = LiveApiConfig.getApiBaseUrl() + LiveApiConfig.liveUserTokenPath;
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", roomEnterParams.getUserId());
        HttpExecutor.enqueueParsed(postParams(url, params), callback, new TokenParser());
    }

    /**
     * The constructor is private, so only LiveRoomApi creates it.
     */
    public class TokenParser implements Parser<String> {
        private TokenParser() {
        }

        @Override
        public String parse(JSONObject json) throws JSONException {
            JSONObject data = json.optJSONObject("data");
            String token = data.optString("token");
            // An empty or missing token is reported as a JSONException rather than handed to the
            // callback as an empty string.
            if (TextUtils.isEmpty(token)) {
                throw new JSONException("无法获取 token 字段");
            }
            return token;
        }
    }

    /**
     * Builds a RoomConfig from data.liveInfo, data.userInfo and the optional data.liveCover.
     * liveInfo and userInfo are read without a null check, while a missing liveCover only makes
     * the cover part null.
     */
    public class RoomConfigParser implements Parser<RoomConfig> {

        @Override
        public RoomConfig parse(JSONObject json) throws JSONException {
            JSONObject data = json.optJSONObject("data");
            JSONObject liveInfo = data.optJSONObject("liveInfo");
            JSONObject userInfo = data.optJSONObject("userInfo");
            JSONObject liveCover = data.optJSONObject("liveCover");
            // Cover type and mobile cover URL go into the same LiveDetailPageInfo bean that
            // CoverInfoParser returns for the separate cover endpoint.
            LiveDetailPageInfo coverInfo = (liveCover == null ? null : new LiveDetailPageInfo(liveCover.optInt("coverType"), liveCover.optString("mobileCoverUrl")));
            return new RoomConfig(
                    new LiveConfig(
                            liveInfo.optBoolean("forbid"),
                            liveInfo.optInt("online"),
                            liveInfo.optBoolean("numShow")),
                    new UserConfig(userInfo.optBoolean("forbid")),
                    coverInfo);
        }
    }

    /**
     * Turns a history reply into a HistoryMessages holding data.requestId and the parsed messages.
     * A missing data.list yields that requestId with an empty list.
     */
    public class HistoryMessageParser implements Parser<HistoryMessages> {

        @Override
        public HistoryMessages parse(JSONObject json) throws JSONException {
            HistoryMessages historyMessages = new HistoryMessages();
            historyMessages.setMessages(new ArrayList<MessageInfo>());
            JSONObject data = json.optJSONObject("data");
            // The requestId is the value a caller can pass back as lastRequestId in the next
            // fetchHistoryMessages call.
            historyMessages.setRequestId(data.optString("requestId"));
            JSONArray list = data.optJSONArray("list");
            if (list == null) {
                return historyMessages;
            }
            // Each entry is parsed on its own through parseMessage, which adds zero or one
            // message, so unsupported entries simply leave no trace.
            for (int i = 0; i < list.length(); i++) {
                parseMessage(historyMessages.getMessages(), list.getJSONObject(i));
            }

            // Orders messages by ascending msgTime, whatever order the server listed them in.
            Collections.sort(historyMessages.getMessages(), (o1, o2) -> compareMsgTime(o1, o2));
            return historyMessages;
        }

        /**
         * The comparator is the long difference cast to int: a negative result puts o1 first.
         */
        private int compareMsgTime(MessageInfo o1, MessageInfo o2) {
            return (int) (o1.getMsgTime() - o2.getMsgTime());
        }

        /**
         * Converts one raw history entry and appends it to messageInfos. Only text messages and
         * image messages wrapped in a CUSTOM_MSG envelope are kept; every other type is dropped.
         * Any exception inside is printed and the entry skipped, so one malformed message cannot
         * abort the rest of the list.
         */
        private void parseMessage(List<MessageInfo> messageInfos, JSONObject msg) {
            try {
                // cloudCustomData is itself a JSON string; its two inner fields are copied onto
                // the resulting message, and both stay null when it is absent or empty.
                String cloudCustomData = msg.optString("cloudCustomData");
                String customPayloadData = null;
                String customStaticData = null;
                if (!TextUtils.isEmpty(cloudCustomData)) {
                    JSONObject jsonObject = new JSONObject(cloudCustomData);
                    customPayloadData = jsonObject.optString("customPayloadData");
                    customStaticData = jsonObject.optString("customStaticData");
                }
                JSONObject profileItem = msg.optJSONObject("profileItem");
                // Only the first element of msgBody is read, and recordType equal to 1 marks the
                // message as coming from a script.
                JSONObject msgBody = msg.optJSONArray("msgBody").getJSONObject(0);
                String msgType = msgBody.optString("msgType");
                int recordType = msgBody.optInt("recordType");
                if (msgType.equals("TIMTextElem")) {
                    String fromAccount = msg.optString("fromAccount");
                    // originTimestamp is divided by 1000 before use, for example 12345678 becomes
                    // 12345.
                    long originTimestamp = msg.optLong("originTimestamp") / 1000;
                    JSONObject msgContent = msgBody.optJSONObject("msgContent");
                    String text = msgContent.optString("text");
                    long msgSeq = msg.optLong("msgSeq");
                    // The fourth argument is true when the sender equals the account currently
                    // logged in to the Tencent IM SDK.
                    MessageInfo messageInfo = MessageInfoConverter.buildMessageInfo(msgSeq, originTimestamp,
                            fromAccount.equals(V2TIMManager.getInstance().getLoginUser()),
                            fromAccount, profileItem.optString("tagProfileIMNick"),
                            profileItem.optString("tagProfileIMImage"), text, customPayloadData, customStaticData);
                    messageInfo.setFromScript(recordType == 1);
                    // The id combines the divided timestamp with the MD5 hex of the text, for
                    // example "12345:" followed by 32 hex characters. Identical text sent in the
                    // same second therefore gets the same id.
                    messageInfo.setId(originTimestamp + ":" + Md5Utils.md5Hex(text));
                    messageInfos.add(messageInfo);
                } else if (msgType.equals("TIMCustomElem")) {
                    JSONObject msgContent = msgBody.optJSONObject("msgContent");
                    String customData = msgContent.optString("data");
                    // Custom elements carry a ProtoEnvelope string, and only a proto name equal to
                    // CUSTOM_MSG, ignoring case, goes further.
                    ProtoEnvelope protoEnvelope = ProtoEnvelope.parse(customData);
                    if (!"CUSTOM_MSG".equalsIgnoreCase(protoEnvelope.getProtoName())) {
                        return;//匹配不上 过么
                    }
                    ImageMessage content = ImageMessage.fromJson(protoEnvelope.getContent());
                    // Inside the envelope, only image content is supported; any other inner type
                    // is logged with its raw data and dropped.
                    if (!TextUtils.equals("TIMImageElem", content.getMsgType())) {
                        ImKitLogger.debug("HistoryMsgParser", "转换消息 不支持的消息类型 customData:" + customData);
                        return;
                    }
                    MessageInfo messageInfo = MessageInfoConverter.createImageMessage(msg.optString("fromAccount"), profileItem.optString("tagProfileIMNick"),
                            profileItem.optString("tagProfileIMImage"), msg.optLong("originTimestamp") / 1000,
                            msg.optLong("msgSeq"), content);
                    // createImageMessage may return null, in which case nothing is added.
                    if (messageInfo != null) {
                        messageInfo.setFromScript(recordType == 1);
                        messageInfo.setCustomPayloadData(customPayloadData);
                        messageInfo.setCustomStaticData(customStaticData);
                        messageInfos.add(messageInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the data object of the enter and route-detail replies to LiveRoomInfo. It is shared by
     * loginRoom and fetchRouteStreamUrl, but only loginRoom stores the token and name it carries.
     */
    public class LiveInfoParser implements Parser<LiveRoomInfo> {

        @Override
        public LiveRoomInfo parse(JSONObject json) throws JSONException {
            JSONObject data = json.optJSONObject("data");
            // Routes are read from liveRouteInfos and passed to parseRouteList, which iterates the
            // array without a null check.
            JSONArray streamsInfoJsonArray = data.optJSONArray("liveRouteInfos");
            List<RouteInfo> routeInfoList = parseRouteList(streamsInfoJsonArray);
            JSONObject imGroupInfo = data.optJSONObject("imGroupInfo");
            // When imGroupInfo is absent, the group defaults to empty id, empty sig and an empty
            // role list, so callers never get a null group.
            IMGroupInfo imGroup = new IMGroupInfo("", "", Collections.EMPTY_LIST);
            if (imGroupInfo != null) {
                List<Role> roleList = new ArrayList<>();
                JSONArray jsonArray = imGroupInfo.optJSONArray("roleList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    Role role = new Role(jsonObject.optString("uid"),
                            jsonObject.optString("buid"),
                            jsonObject.optInt("roleType"));
                    roleList.add(role);
                }
                imGroup = new IMGroupInfo(imGroupInfo.optString("timGroupId"), imGroupInfo.optString("sig"), roleList);
            }


            // showCourseWareTag defaults to false when viewConfigInfo is missing.
            ViewConfig viewConfig = new ViewConfig(false);
            JSONObject interactive = data.optJSONObject("viewConfigInfo");
            if (interactive != null) {
                viewConfig = new ViewConfig(interactive.optBoolean("showCourseWareTag"));
            }
            // rtcInfo stays null when the reply has no rtcInfo object, so consumers must check for
            // null.
            RtcInfo rtcInfo = null;
            JSONObject rtcInfoJson = data.optJSONObject("rtcInfo");
            if (rtcInfoJson != null) {
                rtcInfo = new RtcInfo(rtcInfoJson.optString("channelName"),
                        rtcInfoJson.optString("channelToken"),
                        rtcInfoJson.optString("boardRoomId"),
                        rtcInfoJson.optString("boardToken"),
                        rtcInfoJson.optString("interactType"),
                        rtcInfoJson.optBoolean("audioDisable"));
            }

            // Missing scalar fields fall back to org.json's opt defaults: 0, false or an empty
            // string.
            return new LiveRoomInfo(data.optLong("actualStartTime"),
                    data.optInt("expectDurationTime"), data.optLong("expectStartTime"),
                    data.optString("liveName"), data.optString("liveId"), data.optString("mediaId"),
                    routeInfoList, data.optString("liveStatus"),
                    data.optString("workStatus"), data.optString("rtcStatus"),
                    data.optInt("memberQuota"), data.optString("type"),
                    data.optBoolean("needIM"), imGroup,
                    viewConfig, rtcInfo, data.optString("buid"), data.optString("token"));
        }
    }

    /**
     * Sends a GET for one route's details with the user id and the rtmp protocol in the query, and
     * parses the reply with LiveInfoParser.
     */
    public void fetchRouteStreamUrl(String routeId, Callback<LiveRoomInfo> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("liveId", roomEnterParams.getRoomId());//直播间ID
        params.put("routeId", routeId);//线路ID
        params.put("uid", roomEnterParams.getUserId());
        params.put("protocol", PROTOCOL_RTMP);
        String url = LiveApiConfig.getApiBaseUrl() + LiveApiConfig.detailPath + "?" + buildQuery(params);
        HttpExecutor.enqueueParsed(getRequest(url), callback, new LiveInfoParser());
    }

    /**
     * Sends a GET with only the room id; the result may be null when the reply has no data.
     */
    public void fetchCoverInfo(Callback<LiveDetailPageInfo> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("liveId", roomEnterParams.getRoomId());//直播间ID
        String url = LiveApiConfig.getApiBaseUrl() + LiveApiConfig.coverDetailPath + "?" + buildQuery(params);
        HttpExecutor.enqueueParsed(getRequest(url), callback, new CoverInfoParser());
    }

    /**
     * Sends a GET with the room id; the data array becomes RtcSpeakerInfo entries through
     * SeatListParser.
     */
    public void fetchSeatList(Callback<List<RtcSpeakerInfo>> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("liveId", roomEnterParams.getRoomId());//直播间ID
        String url = LiveApiConfig.getApiBaseUrl() + LiveApiConfig.seatListPath + "?" + buildQuery(params);
        HttpExecutor.enqueueParsed(getRequest(url), callback, new SeatListParser());
    }

    /**
     * Posts the room id, the seat id and a fixed status of 2; the callback gets the raw reply.
     */
    public void updateSeatStatus(String seatId, Callback<String> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("liveId", roomEnterParams.getRoomId());//直播间ID
        params.put("seatId", seatId);
        params.put("status", 2);
        String url = LiveApiConfig.getApiBaseUrl() + LiveApiConfig.seatUpdatePath;
        HttpExecutor.enqueue(postParams(url, params), callback);
    }

    /**
     * Posts feedback together with the user, the room and the stored liveName, so it depends on
     * loginRoom having succeeded for the name to be set.
     */
    public void addFeedback(String content, String source, Callback<String> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("content", content);
        params.put("source", source);
        params.put("uid", roomEnterParams.getUserId());
        params.put("liveId", roomEnterParams.getRoomId());//直播间ID

        params.put("liveName", liveName);
        String url = LiveApiConfig.getApiBaseUrl() + LiveApiConfig.feedbackAddPath;
        HttpExecutor.enqueue(postParams(url, params), callback);
    }

    /**
     * Sends a GET with the room and user ids and parses the reply into a RoomConfig.
     */
    public void fetchRoomConfig(Callback<RoomConfig> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("liveId", roomEnterParams.getRoomId());//直播间ID
        params.put("uid", roomEnterParams.getUserId());
        String url = LiveApiConfig.getApiBaseUrl() + LiveApiConfig.configPath + "?" + buildQuery(params);
        HttpExecutor.enqueueParsed(getRequest(url), callback, new RoomConfigParser());
    }

    /**
     * Sends a GET to the queue-status path; WaitStatusParser reduces the reply to a single
     * Boolean.
     */
    public void fetchWaitStatus(Callback<Boolean> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("liveId", roomEnterParams.getRoomId());//直播间ID
        params.put("uid", roomEnterParams.getUserId());
        String url = LiveApiConfig.getApiBaseUrl() + LiveApiConfig.queueStatusPath + "?" + buildQuery(params);
        HttpExecutor.enqueueParsed(getRequest(url), callback, new WaitStatusParser());
    }

    public class WaitStatusParser implements Parser<Boolean> {
        @Override
        public Boolean parse(JSONObject json) throws JSONException {
            // A missing data object or a missing waitStatus key both yield false.
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                return data.optBoolean("waitStatus");
            }
            return false;
        }
    }

    /**
     * This endpoint names the user accountId instead of uid in its query.
     */
    public void fetchActivities(Callback<List<LiveActivity>> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("liveId", roomEnterParams.getRoomId());//直播间ID
        params.put("accountId", roomEnterParams.getUserId());
        String url = LiveApiConfig.getApiBaseUrl() + LiveApiConfig.roomUserActivityPath + "?" + buildQuery(params);
        HttpExecutor.enqueueParsed(getRequest(url), callback, new ActivityListParser());
    }

    /**
     * Here data is an array; each item must have an ext object, whose mobile_url becomes the
     * activity's LiveActiveExt.
     */
    public class ActivityListParser implements Parser<List<LiveActivity>> {
        @Override
        public List<LiveActivity> parse(JSONObject json) throws JSONException {
            List<LiveActivity> activities = new ArrayList<>();
            JSONArray data = json.optJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                JSONObject ext = item.optJSONObject("ext");
                LiveActiveExt activeExt = new LiveActiveExt(ext.optString("mobile_url"));
                activities.add(new LiveActivity(item.optInt("activity_id"), item.optString("name"), activeExt));
            }
            return activities;
        }
    }

    /**
     * Sends a GET with the room and user ids and parses the reply into LiveExam entries.
     */
    public void fetchExamList(Callback<List<LiveExam>> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("liveId", roomEnterParams.getRoomId());//直播间ID
        params.put("uid", roomEnterParams.getUserId());
        String url = LiveApiConfig.getApiBaseUrl() + LiveApiConfig.questionListPath + "?" + buildQuery(params);
        HttpExecutor.enqueueParsed(getRequest(url), callback, new ExamListParser());
    }

    public class ExamListParser implements Parser<List<LiveExam>> {
        @Override
        public List<LiveExam> parse(JSONObject json) throws JSONException {
            List<LiveExam> exams = new ArrayList<>();
            // Expects data as an array of question objects; answerQuestion is read as a boolean
            // flag per exam.
            JSONArray data = json.optJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                exams.add(new LiveExam(item.optString("questionId"),
                        item.optString("title"),
                        item.optString("desc"),
                        item.optInt("type"),
                        item.optString("mobileLiveQuestionUrl"),
                        item.optBoolean("answerQuestion")));
            }
            return exams;
        }
    }

    /**
     * Unlike fetchRouteStreamUrl, this sends no user id and parses a single route rather than the
     * whole room info.
     */
    public void fetchRouteDetail(String routeId, Callback<RouteInfo> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("liveId", roomEnterParams.getRoomId());//直播间ID
        params.put("routeId", routeId);//线路ID
        params.put("protocol", PROTOCOL_RTMP);
        String url = LiveApiConfig.getApiBaseUrl() + LiveApiConfig.routeInfoPath + "?" + buildQuery(params);
        HttpExecutor.enqueueParsed(getRequest(url), callback, new RouteDetailParser());
    }

    public class RouteDetailParser implements Parser<RouteInfo> {

        @Override
        public RouteInfo parse(JSONObject json) throws JSONException {
            // Wraps the single data object in a one-element array so that parseRouteList can be
            // reused, then takes its only element.
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(json.optJSONObject("data"));
            return parseRouteList(jsonArray).get(0);
        }
    }

    /**
     * Returns null when the reply has no data object, so onSuccess can receive null.
     */
    public class CoverInfoParser implements Parser<LiveDetailPageInfo> {

        @Override
        public LiveDetailPageInfo parse(JSONObject json) throws JSONException {
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                return new LiveDetailPageInfo(data.optInt("coverType"), data.optString("mobileCoverUrl"));
            }
            return null;
        }
    }

    /**
     * Delegates to parseSeatList, so a missing data array gives an empty list.
     */
    public class SeatListParser implements Parser<List<RtcSpeakerInfo>> {

        @Override
        public List<RtcSpeakerInfo> parse(JSONObject json) throws JSONException {
            return parseSeatList(json.optJSONArray("data"));
        }
    }

    /**
     * Posts to the activity endpoint using the keys accountId and nickName, spelled differently
     * from the uid and nickname used elsewhere.
     */
    public void submitActivity(String activityId, Callback<String> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("liveId", roomEnterParams.getRoomId());//直播间ID
        params.put("accountId", roomEnterParams.getUserId());
        params.put("nickName", roomEnterParams.getNickname());
        params.put("activityId", activityId);
        String url = LiveApiConfig.getApiBaseUrl() + LiveApiConfig.roomAttackActivityPath;
        HttpExecutor.enqueue(postParams(url, params), callback);
    }

    /**
     * fromId is the account that sent the invite, and isAccept carries the user's choice as a
     * boolean.
     */
    public void respondInvite(String accountId, boolean accept, Callback<String> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("liveId", roomEnterParams.getRoomId());//直播间ID
        params.put("fromId", accountId);
        params.put("uid", roomEnterParams.getUserId());
        params.put("nickname", roomEnterParams.getNickname());
        params.put("isAccept", accept);
        String url = LiveApiConfig.getApiBaseUrl() + LiveApiConfig.seatRespondPath;
        HttpExecutor.enqueue(postParams(url, params), callback);
    }

    /**
     * Static and public so that callers outside this class can reuse it. A null or empty array
     * gives an empty list; otherwise each entry's pullUrls array becomes VideoInfo items attached
     * to one StreamInfo.
     */
    public static List<StreamInfo> parseStreamInfos(JSONArray jsonArray) {
        List<StreamInfo> streamInfoList = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                List<VideoInfo> videoInfoList = new ArrayList<>();
                JSONArray pullUrlArray = jsonObject.optJSONArray("pullUrls");
                for (int j = 0; j < pullUrlArray.length(); j++) {
                    JSONObject videoInfoJson = pullUrlArray.optJSONObject(j);
                    videoInfoList.add(new VideoInfo(videoInfoJson.optString("protocol"), videoInfoJson.optString("resolution"),
                            videoInfoJson.optString("url"), videoInfoJson.optString("resolutionName")));
                }
                streamInfoList.add(new StreamInfo(jsonObject.optString("cameraName"),
                        jsonObject.optString("cameraType"), jsonObject.optString("streamName"),
                        jsonObject.optString("streamStatus"), videoInfoList));
            }
        }
        return streamInfoList;
    }

    /**
     * A null array gives an empty list; each element becomes one RtcSpeakerInfo with its status
     * code and video and audio disable flags.
     */
    public static List<RtcSpeakerInfo> parseSeatList(JSONArray jsonArray) {
        List<RtcSpeakerInfo> rtcSpeakerInfos = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                rtcSpeakerInfos.add(new RtcSpeakerInfo(jsonObject.optString("seatId"), jsonObject.optString("uid"),
                        jsonObject.optString("buid"), jsonObject.optString("nickname"), jsonObject.optInt("status"),
                        jsonObject.optBoolean("videoDisable"), jsonObject.optBoolean("audioDisable")));
            }
        }
        return rtcSpeakerInfos;
    }

    /**
     * Each route's streamInfo array goes through parseStreamInfos, so a route without streams gets
     * an empty list rather than null.
     */
    private List<RouteInfo> parseRouteList(JSONArray jsonArray) throws JSONException {
        List<RouteInfo> routeInfoList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            List<StreamInfo> streamInfoList = parseStreamInfos(jsonObject.optJSONArray("streamInfo"));
            routeInfoList.add(new RouteInfo(jsonObject.optString("routeId"), jsonObject.optString("routeName"), streamInfoList));
        }
        return routeInfoList;
    }

    /**
     * Posts a page request with the cursor lastRequestId and the page size count. The reply is
     * parsed by HistoryMessageParser, and the wrapper lets the callback be null.
     */
    public void fetchHistoryMessages(String lastRequestId, int count, Callback<HistoryMessages> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("requestId", lastRequestId);
        params.put("liveId", roomEnterParams.getRoomId());//直播间ID
        params.put("msgSize", count);
        String url = LiveApiConfig.getApiBaseUrl() + LiveApiConfig.chatHistoryPath;
        Request request = postParams(url, params);
        HttpExecutor.enqueueParsed(request, new Callback<HistoryMessages>() {
            @Override
            public void onFailure(int code, String message, Throwable e) {
                if (callback != null) {
                    callback.onFailure(code, message, e);
                }
            }

            @Override
            public void onSuccess(HistoryMessages data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }
        }, new HistoryMessageParser());
    }

    /**
     * Builds a POST with a map body and the current token, hands it to add, and returns it; the
     * caller still has to enqueue it.
     */
    private Request postParams(String url, HashMap<String, Object> params) {
        Request request = new Request.Builder(this)
                .url(url)
                .post(RequestBody.fromMap(params))
                .addHeader(HEADER_TOKEN, token).build();
        add(request);
        return request;
    }

    /**
     * Builds a GET with the current token and a JSON content-type header, and hands it to add
     * before returning it.
     */
    private Request getRequest(String url) {
        Request request = new Request.Builder(this)
                .url(url)
                .get()
                .addHeader(HEADER_TOKEN, token)
                .addHeader(HEADER_CONTENT_TYPE, JSON_CONTENT_TYPE).build();
        add(request);
        return request;
    }

    /**
     * URL-encodes each key and value as UTF-8 and joins them with '&', then removes the trailing
     * '&'. Pairs follow HashMap iteration order, so parameter order is not fixed. For example,
     * liveId 42 and uid "a b" give liveId=42&uid=a+b, in either order.
     */
    private String buildQuery(HashMap<String, Object> params) {
        StringBuilder url = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                url.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"))
                        .append("&");
            }
            // With an empty map this index is -1, so deleteCharAt throws; the exception is caught,
            // printed, and an empty string is returned.
            url.deleteCharAt(url.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url.toString();
    }


}

/*
 * Runs one live-classroom session. enterRoom logs in through LiveRoomApi, then joins the IM chat
 * room in loginIm, and only then marks the room entered, builds an RTC or RTMP media controller in
 * initRoom, and fetches room config and seats. Server pushes come in through the
 * ChatRoomSession.SessionListener callbacks. These update shared state (speakers, disable flags,
 * like counts, live status) and fan out as RoomEventCodes through dispatchEvent to every
 * registered BSYRoomEventHandler. Public calls do nothing unless roomState is STATE_IN_ROOM.
 * RoomMessageHandler drives the heartbeat, delayed refreshes and batched like messages until
 * leaveRoom cancels them.
 */
package com.zenrira.warrior.live.room;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import app.config.RunModeConfig;
import app.live.error.LiveException;
import app.log.LiveLog;
import app.model.ActivityMsg;
import app.model.LiveInfo;

import com.zenrira.warrior.core.env.RunMode;
import com.zenrira.warrior.core.http.Callback;
import com.zenrira.warrior.im.IMKit;
import com.zenrira.warrior.im.MessageInfo;
import com.zenrira.warrior.im.base.IMKitCallback;
import com.zenrira.warrior.live.BSYRoomEventHandler;
import com.zenrira.warrior.live.BSYRoomSdk;
import com.zenrira.warrior.live.LiveLineInfo;
import com.zenrira.warrior.live.LiveVideoDefinition;
import com.zenrira.warrior.live.PlayState;
import com.zenrira.warrior.live.RoomEnterParams;
import com.zenrira.warrior.live.Speaker;
import com.zenrira.warrior.live.bean.HistoryMessages;
import com.zenrira.warrior.live.bean.LiveActivity;
import com.zenrira.warrior.live.bean.LiveDetailPageInfo;
import com.zenrira.warrior.live.bean.LiveExam;
import com.zenrira.warrior.live.im.ChatRoomSession;
import com.zenrira.warrior.live.im.protocol.ImMessageBuilder;
import com.zenrira.warrior.live.im.protocol.NoticeMsg;
import com.zenrira.warrior.live.im.protocol.ShelfMsg;
import com.zenrira.warrior.live.report.RoomReporter;
import com.zenrira.warrior.live.usecase.LiveApiConfig;
import com.zenrira.warrior.live.usecase.LiveRoomApi;
import com.zenrira.warrior.whiteboard.CourseWareView;
import com.zenrira.warrior.whiteboard.ICourseWareView;
import com.zenrira.warrior.whiteboard.WhiteboardSdkWrapper;

import live.info.IMGroupInfo;
import live.info.LiveRoomInfo;
import live.info.RoomConfig;
import live.info.RouteInfo;
import live.info.RtcInfo;
import live.info.RtcSpeakerInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Moves from STATE_IDLE to STATE_ENTERING to STATE_IN_ROOM to STATE_EXITED. A failed login returns
 * it to IDLE so enterRoom can be retried, but no code leaves EXITED, so entering again after an
 * exit needs a new instance.
 */
public class LiveRoomImpl extends BSYRoomSdk implements ChatRoomSession.SessionListener
{
    private static final String TAG = "LiveRoomImpl";
    private static final int NO_VALUE = -1;
    /**
     * Values of roomState, read through isInRoom and isEnteringState; the assignments are in
     * enterRoom, onRoomEntered and leaveRoom.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_ENTERING = 1;
    private static final int STATE_IN_ROOM = 2;
    private static final int STATE_EXITED = 3;
    private static final String MODE_PRIVATE = "private";
    private static final String MODE_RTC = "rtc";
    private static final String MODE_MULTI_CAMERA = "multiCamera";
    /**
     * Intermediate codes used only inside parseRoomStatus, which folds them so liveStatus only
     * ever receives 0, STATUS_STARTED (1) or STATUS_FINISHED (2).
     */
    private static final int STATUS_RUNNING = 0;
    private static final int STATUS_STARTED = 1;
    private static final int STATUS_FINISHED = 2;
    private static final int STATUS_STOPPED = 3;
    private static final int STATUS_READY = 4;
    /**
     * Per-instance id passed to loginRoom, put into every heartbeat and leave message, and
     * compared in onKickClient so a kick aimed at another session of the same user is ignored.
     */
    private final String sessionId;
    private final RoomEnterParams enterParams;
    private final LiveRoomApi roomUseCase;
    /**
     * Only the keys are read, by dispatchEvent. A ConcurrentHashMap lets handlers be added or
     * removed while a dispatch is iterating, and a null handler key throws NullPointerException.
     */
    private final ConcurrentHashMap<BSYRoomEventHandler,
    Integer> eventHandlers = new ConcurrentHashMap<>();
    /**
     * Set while refreshRoom's request is in flight and cleared in both of its callbacks; a refresh
     * asked for meanwhile is dropped without calling its callback.
     */
    private boolean refreshing;
    /**
     * favorNum is the like total shown to handlers. pendingLikes counts this user's taps not yet
     * sent over IM, and sendLikeMessage resets it to zero.
     */
    private int favorNum = 0;
    private int pendingLikes = 0;
    private int roomState = 0;
    /**
     * Route id to RouteInfo, filled from the login response; refreshRoom, switchLine and
     * onRouteChanged only add or replace entries.
     */
    private HashMap<String, RouteInfo> lineMap = new HashMap<>();
    /**
     * Starts as the first route of the login response; after that it changes only when startPlay
     * succeeds for a new route.
     */
    private String curLineId;
    private boolean lineSwitching;
    /**
     * Null until fetchRoomInfo first succeeds; getDetailPageInfo uses that null to decide whether
     * to park its callback.
     */
    private RoomConfig detailInfo;
    /**
     * At most one parked callback: a second getDetailPageInfo before the config arrives replaces
     * the first, which is then never called.
     */
    private OnCallback<LiveDetailPageInfo> detailCallback;
    /**
     * local* flags come from the room's interaction type (applyRoomStatus); remote* flags come
     * from this user's seat (updateSpeakers, onSeat*Disable). The effective state is their OR. All
     * start true, so isLocal*Disable reports disabled until room settings or seat data clear them.
     */
    private boolean localVideoDisable = true;
    private boolean localAudioDisable = true;
    private boolean raiseHandDisable = true;
    private boolean remoteVideoDisable = true;
    private boolean remoteAudioDisable = true;
    private boolean speaking = false;
    /**
     * This user's own mute choice, set only through muteLocalVideo/muteLocalAudio. While set,
     * applyVideoMute/applyAudioMute refuse to unmute; startSpeaking clears both.
     */
    private boolean localVideoMuted;
    private boolean localAudioMuted;
    /**
     * Boxed so fetchSpeakState can store the server's Boolean as is; isRaiseHand unboxes it on
     * read.
     */
    private Boolean raiseHand = Boolean.FALSE;
    /**
     * When this user holds a seat, their Speaker is kept at index 0. acceptSpeak and
     * updateSpeakers insert it there, and stopSpeak removes index 0.
     */
    private List<Speaker> speakers = new ArrayList<>();
    /**
     * Last value given to setRoomStatus: 0, 1 (started) or 2 (finished); onLiveStatus and
     * onLiveControl compare against it.
     */
    private int liveStatus = 0;
    /**
     * Id from the latest onSeatListInvite; acceptSpeak answers only this one.
     */
    private String speakRequestId;
    /**
     * Kept across onNumShow calls so a push carrying a null visibility keeps the previous one.
     */
    private boolean memberVisible;
    /**
     * Response of login or the latest refresh; leaveRoom sets it to null, which makes
     * buildProtocolMessage and isRtcRoom fall back.
     */
    private LiveRoomInfo roomDetail;
    /**
     * Created lazily by initRoom as RtcLiveRoom or RtmpLiveRoom; later initRoom calls stop and
     * reuse it.
     */
    private LiveRoom mediaController;
    private WhiteboardSdkWrapper whiteboard;
    private ChatRoomSession imManager;
    /**
     * This user's seat id from the seat list, or null when not seated; stopSpeak and leaveRoom
     * release the seat with it.
     */
    private String interactId;
    /**
     * getBsyUid from the login response when non-empty, otherwise the user id from the enter
     * params; used to recognise self in seat lists.
     */
    private String userId;
    /**
     * Paging cursor for the deprecated loadChatMessages, seeded from the room config's request id
     * and advanced by each page.
     */
    private String historyCursor = null;
    private RoomMessageHandler uiHandler;

    /**
     * Fails fast with a RuntimeException when params is null or tenant id, enter code, room id or
     * user id is empty. No network work happens until enterRoom.
     */
    public LiveRoomImpl(RoomEnterParams params)
    {
        if ((params == null) ||
        TextUtils.isEmpty(params.getTenantId()) ||
        TextUtils.isEmpty(params.getEnterCode()) ||
        TextUtils.isEmpty(params.getRoomId()) ||
        TextUtils.isEmpty(params.getUserId()))
        {
            throw new RuntimeException(
            String.format(
            "进入教室缺少必要参数 params:%s",
            String.valueOf(params)));
        }
        // Removing the four dashes from the 36-character UUID text leaves a 32-character hex id.
        sessionId = UUID.randomUUID().toString().replaceAll("-", "");
        enterParams = params;
        roomUseCase = new LiveRoomApi(params);
        // RoomMessageHandler uses Handler's no-argument constructor, which binds to the current
        // thread's Looper. The constructor must therefore run on a Looper thread, and heartbeat,
        // refresh and like messages are handled on that thread.
        uiHandler = new RoomMessageHandler(this);
        imManager = new ChatRoomSession(this);
    }

    /**
     * Answers the invite stored in speakRequestId. resultCallback is notified before the speaker
     * list or the media state changes. After an accept, startSpeaking starts publishing even when
     * this user was already listed first.
     */
    @Override
    public void acceptSpeak(boolean accept, OnCallback<Object> resultCallback)
    {
        if (!isInRoom())
        {
            return;
        }
        roomUseCase.respondInvite(
        speakRequestId,
        accept,
        new Callback<String>()
        {
            @Override
            public void onFailure(int code, String message, Throwable error)
            {
                LiveLog.warning(TAG, "响应邀请互动失败 code:" + code + ", msg:" + message + ", e:" + error);
                if (resultCallback != null)
                {
                    resultCallback.onFailed(error);
                }
            }

            @Override
            public void onSuccess(String message)
            {
                LiveLog.warning(TAG, "响应邀请互动成功");
                if (resultCallback != null)
                {
                    resultCallback.onSuccess(message);
                }
                // Only an accept adds this user as a speaker. The invite id is the one from the
                // most recent onSeatListInvite.
                if (!accept)
                {
                    return;
                }
                // Self counts as present only at index 0, where updateSpeakers and this method put
                // it; this check avoids adding a second self entry and firing a redundant
                // SPEAKER_CHANGED.
                if (speakers.isEmpty() || !TextUtils.equals(speakers.get(0).getUid(), userId))
                {
                    Speaker speaker = new Speaker(userId, enterParams.getNickname());
                    speaker.setSelf(true);
                    speakers.add(0, speaker);
                    dispatchEvent(RoomEventCodes.SPEAKER_CHANGED,
                    speakers);
                }
                startSpeaking();
            }
        });
    }

    /**
     * Registering the same handler twice keeps one entry, because the map is keyed by the handler.
     */
    @Override
    public void addHandler(BSYRoomEventHandler handler)
    {
        eventHandlers.put(handler, STATE_IDLE);
    }

    /**
     * Returns false outside the room or before a media controller exists; otherwise returns what
     * the controller reports for the switch.
     */
    @Override
    public boolean changDefinition(String streamName, LiveVideoDefinition definition)
    {
        if (!isInRoom())
        {
            return false;
        }
        if (mediaController != null)
        {
            return mediaController.switchDefinition(streamName, definition);
        }
        return false;
    }

    /**
     * First step of entry. Calls in any state other than IDLE are ignored, so a second call while
     * entering or after exiting does nothing. The room counts as entered only after loginIm's
     * callback.
     */
    @Override
    public void enterRoom()
    {
        if (roomState != STATE_IDLE)
        {
            return;
        }
        roomState = STATE_ENTERING;
        roomUseCase.loginRoom(
        sessionId,
        new Callback<LiveRoomInfo>()
        {
            @Override
            public void onFailure(int code, String message, Throwable error)
            {
                LiveLog.warning(TAG, "进入教室失败 code:" + code + ", msg:" + message + ", e:" + error.getMessage());
                // If exitRoom ran while the request was in flight, the state is EXITED. A late
                // failure must not reset that to IDLE or fire ENTER_ROOM_FAIL.
                if (!isEnteringState())
                {
                    return;
                }
                // Going back to IDLE allows the caller to retry enterRoom.
                roomState = STATE_IDLE;
                dispatchEvent(RoomEventCodes.ENTER_ROOM_FAIL, code, message);
                RoomReporter.reportError(enterParams.getRoomId(),
                enterParams.getUserId(),
                enterParams.getTenantId(),
                "liveEnter",
                code,
                message);
            }

            @Override
            public void onSuccess(LiveRoomInfo roomInfo)
            {
                roomDetail = roomInfo;
                LiveLog.info(TAG, "进入教室成功 " + roomInfo);
                if (!isEnteringState())
                {
                    return;
                }
                // Picks the id that seat lists and messages use to recognise this user; the room's
                // own uid takes precedence over the one the caller passed.
                if (!TextUtils.isEmpty(roomInfo.getBsyUid()))
                {
                    userId = roomInfo.getBsyUid();
                }
                else
                {
                    userId = enterParams.getUserId();
                }
                // The first route becomes the current line unless curLineId is already set. Every
                // route is indexed by id for getLiveLines and initRoom.
                for (RouteInfo line : roomInfo.getRoutes())
                {
                    if (curLineId == null)
                    {
                        curLineId = line.getRouteId();
                    }
                    lineMap.put(line.getRouteId(), line);
                }
                // The state stays ENTERING; loginIm's callbacks finish the entry whether or not IM
                // login succeeds.
                loginIm(roomDetail.getImGroupInfo());
            }
        });
    }

    /**
     * Leaves with notifyMsg true, so the IM leave message (status -1) is sent before the session
     * is released.
     */
    @Override
    public void exitRoom()
    {
        leaveRoom(true);
    }

    /**
     * Plain pass-through. Like the other request wrappers here, it returns without ever calling
     * resultCallback when not in the room.
     */
    @Override
    public void getActivityList(final OnCallback<List<LiveActivity>> resultCallback)
    {
        if (!isInRoom())
        {
            return;
        }
        roomUseCase.fetchActivities(
        new Callback<List<LiveActivity>>()
        {
            @Override
            public void onFailure(int code, String message, Throwable error)
            {
                if (resultCallback != null)
                {
                    resultCallback.onFailed(error);
                }
            }

            @Override
            public void onSuccess(List<LiveActivity> activityList)
            {
                if (resultCallback != null)
                {
                    resultCallback.onSuccess(activityList);
                }
            }
        });
    }

    /**
     * Null until initRoom has created the media controller; unlike most getters it does not check
     * roomState.
     */
    @Override
    public LiveVideoDefinition getCurDefinition()
    {
        if (mediaController != null)
        {
            return mediaController.getDefinition();
        }
        return null;
    }

    /**
     * Returns a fresh empty list when not in the room or before the controller exists, so callers
     * never receive null.
     */
    @Override
    public List<LiveVideoDefinition> getDefinitions(String streamName)
    {
        List<LiveVideoDefinition> defaultList = new ArrayList<>();
        if (!isInRoom())
        {
            return defaultList;
        }
        if (mediaController != null)
        {
            return mediaController.getDefinitions(streamName);
        }
        return defaultList;
    }

    /**
     * Answers from the cached config when it is already loaded. Otherwise the callback is parked
     * and fetchRoomInfo later delivers the cover or the failure. With a loaded config whose cover
     * is null, the callback is not called at all.
     */
    @Override
    public void getDetailPageInfo(OnCallback<LiveDetailPageInfo> callback)
    {
        if (!isInRoom())
        {
            return;
        }
        if (detailInfo == null)
        {
            detailCallback = callback;
        }
        else if ((detailInfo.getLiveCover() != null) && (callback != null))
        {
            callback.onSuccess(detailInfo.getLiveCover());
        }
    }

    /**
     * Pass-through to fetchExamList; no callback is called outside the room.
     */
    @Override
    public void getExamList(final OnCallback<List<LiveExam>> resultCallback)
    {
        if (!isInRoom())
        {
            return;
        }
        roomUseCase.fetchExamList(
        new Callback<List<LiveExam>>()
        {
            @Override
            public void onFailure(int code, String message, Throwable error)
            {
                if (resultCallback != null)
                {
                    resultCallback.onFailed(error);
                }
            }

            @Override
            public void onSuccess(List<LiveExam> examList)
            {
                if (resultCallback != null)
                {
                    resultCallback.onSuccess(examList);
                }
            }
        });
    }

    /**
     * Pass-through to fetchExamToken; no callback is called outside the room.
     */
    @Override
    public void getExamToken(final OnCallback<String> resultCallback)
    {
        if (!isInRoom())
        {
            return;
        }
        roomUseCase.fetchExamToken(
        new Callback<String>()
        {
            @Override
            public void onFailure(int code, String message, Throwable error)
            {
                if (resultCallback != null)
                {
                    resultCallback.onFailed(error);
                }
            }

            @Override
            public void onSuccess(String examToken)
            {
                if (resultCallback != null)
                {
                    resultCallback.onSuccess(examToken);
                }
            }
        });
    }

    /**
     * RTC rooms and callers outside the room get an empty list. Otherwise there is one entry per
     * known route, with the one matching curLineId flagged current.
     */
    @Override
    public List<LiveLineInfo> getLiveLines()
    {
        List<LiveLineInfo> linesList = new ArrayList<>();
        if ((!isInRoom()) || isRtcRoom())
        {
            return linesList;
        }
        for (RouteInfo line : lineMap.values())
        {
            boolean isCurLive = TextUtils.equals(curLineId, line.getRouteId());
            linesList.add(new LiveLineInfo(line.getRouteId(),
            line.getRouteName(),
            isCurLive));
        }
        // Sorts by line name; for example routes named "B" and "A" come back as A, B whatever
        // order lineMap iterates in.
        Collections.sort(
        linesList,
        (info, info1) -> compareLines(info, info1));
        return linesList;
    }

    /**
     * Disabled if either the room setting or this user's seat forbids audio. For example,
     * interaction type AUDIO leaves localAudioDisable false, but a seat push that sets
     * remoteAudioDisable true still makes this return true.
     */
    @Override
    public boolean isLocalAudioDisable()
    {
        return localAudioDisable || remoteAudioDisable;
    }

    /**
     * Same OR rule as audio: the room setting or the seat setting alone is enough to disable
     * video.
     */
    @Override
    public boolean isLocalVideoDisable()
    {
        return localVideoDisable || remoteVideoDisable;
    }

    /**
     * Reads the controller's actual mute state rather than localAudioMuted, so mutes applied by
     * applyAudioMute are reflected too; returns false outside the room.
     */
    @Override
    public boolean isMuteLocalAudio()
    {
        if (isInRoom())
        {
            return mediaController.isAudioMuted();
        }
        return false;
    }

    /**
     * Controller's actual video mute state; false outside the room.
     */
    @Override
    public boolean isMuteLocalVideo()
    {
        if (isInRoom())
        {
            return mediaController.isVideoMuted();
        }
        return false;
    }

    @Override
    public boolean isRaiseHand()
    {
        return raiseHand;
    }

    @Override
    public boolean isRaiseHandDisable()
    {
        return raiseHandDisable;
    }

    @Override
    public boolean isSpeaking()
    {
        return speaking;
    }

    /**
     * startMsg is ignored. Pages 20 messages starting at historyCursor and moves the cursor to the
     * response's request id. The cursor advances only when resultCallback is non-null.
     */
    @Override
    @Deprecated
    public void loadChatMessages(MessageInfo startMsg, final IMKitCallback<List<MessageInfo>> resultCallback)
    {
        loadChatMessages(
        historyCursor,
        20,
        new IMKitCallback<HistoryMessages>()
        {
            @Override
            public void onSuccess(HistoryMessages o)
            {
                if (resultCallback != null)
                {
                    historyCursor = o.getRequestId();
                    resultCallback.onSuccess(o.getMessages());
                }
            }

            @Override
            public void onError(String module, int errCode, String desc)
            {
                if (resultCallback != null)
                {
                    resultCallback.onError(TAG, errCode, desc);
                }
            }
        });
    }

    /**
     * Muting is always allowed in the room, but unmuting is refused while audio is disabled. For
     * example, bMute false with localAudioDisable true returns with nothing changed. The choice is
     * stored so applyAudioMute cannot later unmute against it.
     */
    @Override
    public void muteLocalAudio(boolean bMute)
    {
        if (!isInRoom())
        {
            return;
        }
        if (!bMute && isLocalAudioDisable())
        {
            return;
        }
        localAudioMuted = bMute;
        mediaController.setAudioMuted(bMute);
    }

    /**
     * Video counterpart of muteLocalAudio: unmuting is refused while video is disabled, and the
     * choice is stored in localVideoMuted.
     */
    @Override
    public void muteLocalVideo(boolean bMute)
    {
        if (!isInRoom())
        {
            return;
        }
        if (!bMute && isLocalVideoDisable())
        {
            return;
        }
        localVideoMuted = bMute;
        mediaController.setVideoMuted(bMute);
    }

    /**
     * FORCE_OFFLINE goes out while the state is still IN_ROOM, and only then does leaveRoom tear
     * down, sending the IM leave message. When not in the room the push is ignored.
     */
    @Override
    public void onForceOffline()
    {
        if (isInRoom())
        {
            dispatchEvent(RoomEventCodes.FORCE_OFFLINE);
            leaveRoom(true);
        }
    }

    /**
     * raiseHand turns true only on a successful queue join. It turns false again in stopRaiseHand,
     * onQueueRemovePerson, startSpeaking and fetchSpeakState.
     */
    @Override
    public void raiseHand(final OnCallback resultCallback)
    {
        if (!isInRoom())
        {
            return;
        }
        roomUseCase.joinQueue(
        new Callback<String>()
        {
            @Override
            public void onFailure(int code, String message, Throwable error)
            {
                LiveLog.warning(TAG, "举手失败 code:" + code + ", msg:" + message + ", e:" + error);
                if (resultCallback != null)
                {
                    resultCallback.onFailed(error);
                }
            }

            @Override
            public void onSuccess(String resultData)
            {
                LiveLog.warning(TAG, "举手成功");
                raiseHand = Boolean.TRUE;
                if (resultCallback != null)
                {
                    resultCallback.onSuccess(resultData);
                }
            }
        });
    }

    /**
     * Re-fetches the stream address for the current line and rebuilds the media setup through
     * initRoom. It is also run by RoomMessageHandler 3 seconds after a started status arrives,
     * with a null callback.
     */
    @Override
    public void refreshRoom(final OnCallback resultCallback)
    {
        if ((!isInRoom()) || refreshing)
        {
            return;
        }
        refreshing = true;
        roomUseCase.fetchRouteStreamUrl(
        curLineId,
        new Callback<LiveRoomInfo>()
        {
            @Override
            public void onFailure(int code, String message, Throwable error)
            {
                LiveLog.warning(TAG, "刷新直播间失败 code:" + code + ", msg:" + message + ", e:" + error.getMessage());
                refreshing = false;
                // A failure with code -1003 additionally fires TOKEN_INVALID before the caller's
                // own callback.
                if (code == -1003)
                {
                    dispatchEvent(RoomEventCodes.TOKEN_INVALID);
                }
                if (resultCallback != null)
                {
                    resultCallback.onFailed(error);
                }
            }

            @Override
            public void onSuccess(LiveRoomInfo roomInfo)
            {
                // The token obtained at login is written over the refresh response's token before
                // that response replaces roomDetail.
                roomInfo.setToken(roomDetail.getToken());
                roomDetail = roomInfo;
                for (RouteInfo line : roomInfo.getRoutes())
                {
                    lineMap.put(line.getRouteId(), line);
                }
                LiveLog.info(TAG, "刷新直播间成功 " + roomInfo);
                // On this path the existing controller is stopped and fed the new room data, and
                // config and seats are fetched again.
                initRoom();
                refreshing = false;
                if (resultCallback != null)
                {
                    resultCallback.onSuccess(roomInfo.getLiveId());
                }
            }
        });
    }

    /**
     * Removing an unregistered handler does nothing.
     */
    @Override
    public void removeHandler(BSYRoomEventHandler handler)
    {
        eventHandlers.remove(handler);
    }

    /**
     * Unbinds the stream's view without checking roomState, so views can still be released while
     * leaving.
     */
    @Override
    public void removeVideoRenders(String streamName)
    {
        if (mediaController != null)
        {
            mediaController.unbindVideo(streamName);
        }
    }

    /**
     * Sends the feedback text together with a device label "Android <MODEL> <MANUFACTURER>" built
     * from android.os.Build, passed in the nickname slot.
     */
    @Override
    public void reportFeedback(String feedback, final OnCallback<Object> resultCallback)
    {
        if (!isInRoom())
        {
            return;
        }
        String nickname = "Android " + Build.MODEL + " " + Build.MANUFACTURER;
        roomUseCase.addFeedback(feedback,
        nickname,
        new Callback<String>()
        {
            @Override
            public void onFailure(int code, String message, Throwable error)
            {
                if (resultCallback != null)
                {
                    resultCallback.onFailed(error);
                }
            }

            @Override
            public void onSuccess(String resp)
            {
                if (resultCallback != null)
                {
                    resultCallback.onSuccess(resp);
                }
            }
        });
    }

    /**
     * isRead is ignored; the message is sent with a null extension.
     */
    @Override
    @Deprecated
    public MessageInfo sendChatMessage(String content,
    boolean isRead,
    final IMKitCallback<MessageInfo> resultCallback)
    {
        return sendChatMessage(content, null, resultCallback);
    }

    /**
     * Builds a custom payload from the tenant id, the room's IM group id and action. IM errors
     * come back to the caller wrapped as LiveException(errCode, desc).
     */
    @Override
    public void sendCustomGroupMessage(String action, OnCallback<String> resultCallback)
    {
        if (!isInRoom())
        {
            return;
        }
        String content = ImMessageBuilder.buildCustomGroupMessage(
        enterParams.getTenantId(),
        roomDetail.getImGroupInfo().getTimGroupId(),
        action);
        imManager.sendCustomEvent(content, new IMKitCallback<String>()
        {
            @Override
            public void onSuccess(String data)
            {
                if (resultCallback != null)
                {
                    resultCallback.onSuccess(data);
                }
            }

            @Override
            public void onError(String module, int errCode, String desc)
            {
                if (resultCallback != null)
                {
                    resultCallback.onFailed(new LiveException(errCode, desc));
                }
            }
        });
    }

    /**
     * Returns null outside the room, before the controller exists, or for an empty stream name;
     * otherwise returns the controller's view for that stream.
     */
    @Override
    public SurfaceView setupVideoRenders(String streamName)
    {
        if (!isInRoom())
        {
            return null;
        }
        if ((mediaController == null) || TextUtils.isEmpty(streamName))
        {
            return null;
        }
        return mediaController.getVideoView(streamName);
    }

    /**
     * Leaves the raise-hand queue; raiseHand becomes false only on success.
     */
    @Override
    public void stopRaiseHand(final OnCallback resultCallback)
    {
        if (!isInRoom())
        {
            return;
        }
        roomUseCase.leaveQueue(
        new Callback<String>()
        {
            @Override
            public void onFailure(int code, String message, Throwable error)
            {
                LiveLog.warning(TAG, "取消举手失败 code:" + code + ", msg:" + message + ", e:" + error);
                if (resultCallback != null)
                {
                    resultCallback.onFailed(error);
                }
            }

            @Override
            public void onSuccess(String resultData)
            {
                LiveLog.warning(TAG, "取消举手成功");
                raiseHand = Boolean.FALSE;
                if (resultCallback != null)
                {
                    resultCallback.onSuccess(resultData);
                }
            }
        });
    }

    /**
     * Needs interactId, which exists only while updateSpeakers has seen this user in the seat
     * list. Without it the call returns silently and resultCallback is never called.
     */
    @Override
    public void stopSpeak(final OnCallback resultCallback)
    {
        if (!isInRoom())
        {
            return;
        }
        if (interactId == null)
        {
            return;
        }
        roomUseCase.updateSeatStatus(
        interactId,
        new Callback<String>()
        {
            @Override
            public void onFailure(int code, String message, Throwable error)
            {
                LiveLog.warning(TAG, "停止互动失败 code:" + code + ", msg:" + message + ", e:" + error);
                if (resultCallback != null)
                {
                    resultCallback.onFailed(error);
                }
            }

            @Override
            public void onSuccess(String resultData)
            {
                LiveLog.warning(TAG, "停止互动成功");
                if (resultCallback != null)
                {
                    resultCallback.onSuccess(resultData);
                }
                // Self is removed only from index 0, the position it is kept in; SPEAKER_CHANGED
                // fires only when something was removed.
                if (!speakers.isEmpty() && TextUtils.equals(speakers.get(0).getUid(), userId))
                {
                    speakers.remove(0);
                    dispatchEvent(RoomEventCodes.SPEAKER_CHANGED,
                    speakers);
                }
                stopSpeaking();
            }
        });
    }

    @Override
    public void switchCamera()
    {
        if (isInRoom())
        {
            // An RTMP room has no local camera.
            mediaController.switchCamera();
        }
    }

    /**
     * Ignored while a previous switch is in flight. Choosing the current line reports success at
     * once without a request. Otherwise the route details are fetched and playback restarts on the
     * new route.
     */
    @Override
    public void switchLine(final LiveLineInfo lineInfo)
    {
        if (!isInRoom())
        {
            return;
        }
        if (lineSwitching)
        {
            return;
        }
        if (TextUtils.equals(curLineId, lineInfo.getLineId()))
        {
            LiveLog.error(TAG, "线路与当前线路一致，不进行切换 curLineId:" + curLineId + ", switchLineId:" + lineInfo.getLineId());
            dispatchEvent(RoomEventCodes.SWITCH_LINE_SUCCESS, lineInfo);
            return;
        }
        lineSwitching = true;
        roomUseCase.fetchRouteDetail(
        lineInfo.getLineId(),
        new Callback<RouteInfo>()
        {
            @Override
            public void onFailure(int code, String message, Throwable error)
            {
                LiveLog.warning(TAG, "切换线路失败 code:" + code + ", msg:" + message + ", e:" + error.getMessage());
                dispatchEvent(RoomEventCodes.SWITCH_LINE_FAIL, lineInfo, code, message);
                lineSwitching = false;
            }

            @Override
            public void onSuccess(RouteInfo routeInfo)
            {
                // No controller counts as a failed start and is reported with code -1.
                boolean playSuc = mediaController != null ? mediaController.startPlay(routeInfo) : false;
                if (playSuc)
                {
                    // curLineId and lineMap change only after playback started, so a failed switch
                    // keeps the old line current.
                    curLineId = routeInfo.getRouteId();
                    lineMap.put(routeInfo.getRouteId(), routeInfo);
                    LiveLog.error(TAG, "获取线路信息成功 routeInfo=" + routeInfo);
                    // Only the passed LiveLineInfo is marked current; getLiveLines rebuilds all
                    // flags from curLineId on its next call.
                    lineInfo.setCurrent(true);
                    dispatchEvent(RoomEventCodes.SWITCH_LINE_SUCCESS, lineInfo);
                }
                else
                {
                    dispatchEvent(RoomEventCodes.SWITCH_LINE_FAIL, lineInfo, - 1, "切换线路失败");
                }
                // Cleared on every outcome so the next switchLine is accepted.
                lineSwitching = false;
            }
        });
    }

    /**
     * Counts a like locally at once and batches the IM send. Each tap restarts a 5-second timer.
     * Once more than 30 taps are pending the batch goes out immediately: the 31st rapid tap makes
     * pendingLikes 31 and flushes. Ten taps followed by a pause go out as one message 5 seconds
     * after the last tap.
     */
    @Override
    public void thinkGood()
    {
        favorNum++;
        pendingLikes++;
        // Removing the queued flush first is what restarts the delay from the latest tap instead
        // of the first.
        uiHandler.removeMessages(RoomMessageHandler.MSG_FLUSH_LIKES);
        if (pendingLikes > 30)
        {
            uiHandler.sendEmptyMessage(RoomMessageHandler.MSG_FLUSH_LIKES);
        }
        else
        {
            uiHandler.sendEmptyMessageDelayed(RoomMessageHandler.MSG_FLUSH_LIKES, 5000L);
        }
        // The delta 1 lets handlers update the shown count immediately, before the batch is sent.
        dispatchEvent(RoomEventCodes.FAVOR_NUM_CHANGED, favorNum, 1);
    }

    /**
     * Re-reads this user's queue state after losing a seat. Failures are ignored, and only a true
     * result fires RAISE_HAND_STATE_CHANGED.
     */
    private void fetchSpeakState()
    {
        roomUseCase.fetchWaitStatus(
        new Callback<Boolean>()
        {
            @Override
            public void onFailure(int code, String message, Throwable error) {}

            @Override
            public void onSuccess(Boolean resultData)
            {
                raiseHand = resultData;
                if (resultData)
                {
                    dispatchEvent(RoomEventCodes.RAISE_HAND_STATE_CHANGED, true, 0);
                }
            }
        });
    }

    /**
     * Maps a server status string, case-insensitively, to 1 (RUNNING or STARTED), 2 (FINISHED or
     * STOPPED) or 0 (READY or anything else); status must be non-null.
     */
    private int parseRoomStatus(String status)
    {
        int statusCode = - 1;
        switch (status.toUpperCase())
        {
            case "RUNNING" :
                statusCode = LiveRoomImpl.STATUS_RUNNING;
                break;
            case "STARTED" :
                statusCode = LiveRoomImpl.STATUS_STARTED;
                break;
            case "FINISHED" :
                statusCode = LiveRoomImpl.STATUS_FINISHED;
                break;
            case "STOPPED" :
                statusCode = LiveRoomImpl.STATUS_STOPPED;
                break;
            case "READY" :
                statusCode = LiveRoomImpl.STATUS_READY;
                break;
        }
        // Second pass folds the five codes. For example, "running" becomes STATUS_RUNNING (0) and
        // returns 1; "READY" becomes 4 and returns 0; an unknown string stays -1 and also returns
        // 0.
        switch (statusCode)
        {
            case LiveRoomImpl.STATUS_RUNNING :
            case LiveRoomImpl.STATUS_STARTED :
                return LiveRoomImpl.STATUS_STARTED;
            case LiveRoomImpl.STATUS_FINISHED :
            case LiveRoomImpl.STATUS_STOPPED :
                return LiveRoomImpl.STATUS_FINISHED;
        }
        return 0;
    }

    /**
     * Tears down in order. EXITED is set first so late callbacks guarded by isInRoom or
     * isEnteringState drop out. Queued messages are cancelled so no heartbeat or refresh fires
     * afterwards. Pending likes and the leave message go out before the IM session is released. A
     * second call does nothing.
     */
    private void leaveRoom(boolean notifyMsg)
    {
        if (roomState == STATE_EXITED)
        {
            return;
        }
        LiveLog.info(TAG, "执行退出");
        roomState = STATE_EXITED;
        if (uiHandler != null)
        {
            uiHandler.removeAllMessages();
        }
        // Flushed here because removeAllMessages just cancelled the delayed flush that would
        // otherwise have sent them.
        if (pendingLikes > 0)
        {
            sendLikeMessage();
        }
        if (imManager != null)
        {
            if (notifyMsg)
            {
                // -1 is the leave status. The message is built before roomDetail is cleared
                // because buildProtocolMessage returns null without it.
                String content = buildProtocolMessage(- 1);
                if (content != null)
                {
                    LiveLog.info(TAG, "发送退出消息 " + content);
                    imManager.sendCustomEvent(content);
                }
            }
            imManager.release();
        }
        roomUseCase.cancelAll();
        if (interactId != null)
        {
            // Releases this user's seat with no callback, issued after cancelAll.
            roomUseCase.updateSeatStatus(interactId, null);
        }
        roomDetail = null;
        if (mediaController != null)
        {
            mediaController.release();
        }
        if (whiteboard != null)
        {
            whiteboard.release();
            whiteboard = null;
        }
        // Only a request to the runtime to collect garbage; it may be ignored.
        System.gc();
    }

    /**
     * IN_ROOM must be set before initRoom, because the mute helpers and request wrappers it
     * reaches check isInRoom and would otherwise do nothing.
     */
    private void onRoomEntered()
    {
        roomState = STATE_IN_ROOM;
        initRoom();
        dispatchEvent(RoomEventCodes.ENTER_ROOM_SUCCESS, userId, roomDetail.getLiveId());
    }

    /**
     * Loads room config. On success it pushes the chat-mute and raise-hand settings into the IM
     * session, fires MUTE_CHAT and the member count, and seeds historyCursor. It then answers and
     * clears any callback parked by getDetailPageInfo and caches the config last.
     */
    private void fetchRoomInfo()
    {
        roomUseCase.fetchRoomConfig(
        new Callback<RoomConfig>()
        {
            @Override
            public void onFailure(int code, String msg, Throwable error)
            {
                if (detailCallback != null)
                {
                    detailCallback.onFailed(new LiveException(code, msg, error));
                    detailCallback = null;
                }
            }

            @Override
            public void onSuccess(RoomConfig config)
            {
                boolean muteChat = config.getLiveConfig().isMuteChat();
                boolean raiseOn = config.getUserConfig().isRaiseHandOn();
                imManager.setSilenceState(muteChat, raiseOn);
                onForbidLive(muteChat);
                historyCursor = config.getLiveConfig().getRequestId();
                int num = config.getLiveConfig().getMemberNum();
                // Passes the current visibility so only the member count is refreshed; onNumShow
                // keeps memberVisible unchanged.
                onNumShow(Boolean.valueOf(memberVisible), num);
                if (detailCallback != null)
                {
                    detailCallback.onSuccess(config.getLiveCover());
                    detailCallback = null;
                }
                detailInfo = config;
            }
        });
    }

    /**
     * Seats exist only while the RTC status is RUNNING (case-insensitive), so otherwise no request
     * is made. roomDetail must be non-null. Failures are only logged.
     */
    private void fetchSeatList()
    {
        if (!"RUNNING".equalsIgnoreCase(roomDetail.getRtcStatus()))
        {
            return;
        }
        roomUseCase.fetchSeatList(
        new Callback<List<RtcSpeakerInfo>>()
        {
            @Override
            public void onFailure(int code, String message, Throwable error)
            {
                LiveLog.warning(TAG, "获取席位列表失败 code:" + code + ", msg:" + message + ", e:" + error);
            }

            @Override
            public void onSuccess(List<RtcSpeakerInfo> list)
            {
                updateSpeakers(list);
            }
        });
    }

    /**
     * Zeroes pendingLikes before building the payload, so taps arriving afterwards start a new
     * batch. When the builder returns null, the zeroed likes are not sent.
     */
    private void sendLikeMessage()
    {
        if (pendingLikes <= 0)
        {
            LiveLog.info(TAG, "未发送的点赞数量小于0");
            return;
        }
        int likeCount = pendingLikes;
        pendingLikes = 0;
        String content = ImMessageBuilder.buildLikeMessage(likeCount);
        LiveLog.info(TAG, "发送直播间点赞数量消息包 likeMsg=" + content);
        if (content != null)
        {
            imManager.sendCustomEvent(content);
        }
    }

    /**
     * Reads the course-ware tag from the view config; returns false when room detail, view config
     * or RTC info is missing. initRoom uses it to decide whether to open the whiteboard.
     */
    private boolean isRoomFlagEnabled()
    {
        if ((roomDetail == null) ||
        (roomDetail.getViewConfig() == null) ||
        (roomDetail.getRtcInfo() == null))
        {
            return false;
        }
        return roomDetail.getViewConfig().getCourseWareTag();
    }

    /**
     * Stops publishing and clears the flag; the speaker list and seat are left to the callers.
     */
    private void stopSpeaking()
    {
        speaking = false;
        mediaController.stopPublish();
    }

    /**
     * Starts publishing as a speaker. The user's mute choices are cleared before the apply calls,
     * because applyVideoMute/applyAudioMute refuse to unmute while those are set. For example, in
     * an AUDIO room video gets muted (disabled) and audio gets unmuted.
     */
    private void startSpeaking()
    {
        raiseHand = Boolean.FALSE;
        speaking = true;
        mediaController.startPublish();
        localAudioMuted = false;
        localVideoMuted = false;
        applyAudioMute(isLocalAudioDisable());
        applyVideoMute(isLocalVideoDisable());
    }

    /**
     * Fetches one page of history. If the room was left before the answer arrives, the callback is
     * not called. Messages from other users get their role style from the IM session.
     */
    @Override
    public void loadChatMessages(String startMessageId,
    int count,
    final IMKitCallback<HistoryMessages> resultCallback)
    {
        if (!isInRoom())
        {
            return;
        }
        roomUseCase.fetchHistoryMessages(
        startMessageId,
        count,
        new Callback<HistoryMessages>()
        {
            @Override
            public void onFailure(int code, String message, Throwable error)
            {
                LiveLog.warning(TAG, "加载历史消息失败 code=" + code + ", msg=" + message);
                if (!isInRoom())
                {
                    return;
                }
                if (resultCallback != null)
                {
                    resultCallback.onError(TAG, code, message);
                }
            }

            @Override
            public void onSuccess(HistoryMessages list)
            {
                LiveLog.info(TAG, "加载历史消息成功 size=" + list.getMessages().size());
                if (!isInRoom())
                {
                    return;
                }
                if (resultCallback != null)
                {
                    for (MessageInfo info : list.getMessages())
                    {
                        if (!info.isSelf())
                        {
                            info.setRoleStyle(
                            imManager.getRoleStyle(info.getFromUser()));
                        }
                    }
                    resultCallback.onSuccess(list);
                }
            }
        });
    }

    /**
     * Returns the MessageInfo handed back by the IM session, or null outside the room. Errors are
     * passed on with TAG as the module.
     */
    @Override
    public MessageInfo sendChatMessage(String content,
    String extension,
    final IMKitCallback<MessageInfo> resultCallback)
    {
        if (!isInRoom())
        {
            return null;
        }
        return imManager.sendMessage(content,
        extension,
        new IMKitCallback<MessageInfo>()
        {
            @Override
            public void onSuccess(MessageInfo messageInfo)
            {
                if (resultCallback != null)
                {
                    resultCallback.onSuccess(messageInfo);
                }
            }

            @Override
            public void onError(String module, int errCode, String desc)
            {
                if (resultCallback != null)
                {
                    resultCallback.onError(TAG, errCode, desc);
                }
            }
        });
    }

    /**
     * Builds the heartbeat packet with room, user and session data. leftStatus is 1 for the first
     * heartbeat, 0 for repeats (re-posted without arg1) and -1 on leave. Returns null without room
     * detail or IM group.
     */
    private String buildProtocolMessage(int leftStatus)
    {
        if ((roomDetail == null) || (roomDetail.getImGroupInfo() == null))
        {
            return null;
        }
        return ImMessageBuilder.buildHeartbeatMessage(
        leftStatus,
        roomDetail.getImGroupInfo().getTimGroupId(),
        userId,
        enterParams.getTenantId(),
        enterParams.getNickname(),
        sessionId,
        enterParams.getCustomStaticData());
    }

    /**
     * Always dispatches, even for an unchanged value; onLiveStatus filters duplicates itself,
     * while initRoom reports on every call.
     */
    private void setRoomStatus(int status)
    {
        liveStatus = status;
        dispatchEvent(RoomEventCodes.ROOM_STATE_CHANGED, status);
    }

    /**
     * System-driven video mute, used when disable flags change. It never unmutes against the
     * user's own choice. For example, with localVideoMuted true, applyVideoMute(false) returns and
     * video stays muted. It does not change localVideoMuted.
     */
    public void applyVideoMute(boolean bMute)
    {
        if (!isInRoom())
        {
            return;
        }
        if (!bMute && localVideoMuted)
        {
            return;
        }
        mediaController.setVideoMuted(bMute);
    }

    /**
     * Audio counterpart of applyVideoMute: system mutes always apply, and unmuting stops at the
     * user's own mute.
     */
    public void applyAudioMute(boolean bMute)
    {
        if (!isInRoom())
        {
            return;
        }
        if (!bMute && localAudioMuted)
        {
            return;
        }
        mediaController.setAudioMuted(bMute);
    }

    /**
     * Rebuilds speakers from a seat list, fires SPEAKER_CHANGED and per-user media states, then
     * reconciles this user's speaking state: seated but not speaking, or speaking but unseated. An
     * empty list clears the list and takes the unseated path.
     */
    private void updateSpeakers(List<RtcSpeakerInfo> speakerList)
    {
        speakers.clear();
        boolean existsSelf = false;
        for (RtcSpeakerInfo info : speakerList)
        {
            Speaker speaker = new Speaker(info.getBsyUid(), info.getNickname());
            if (TextUtils.equals(info.getBsyUid(), userId))
            {
                speaker.setSelf(true);
                // Self goes to index 0 regardless of its position in the input: [A, self, B]
                // becomes [self, A, B]. Its seat flags and seat id are recorded at the same time.
                speakers.add(0, speaker);
                remoteVideoDisable = info.getVideoDisable();
                remoteAudioDisable = info.getAudioDisable();
                interactId = info.getSeatId();
                existsSelf = true;
            }
            else
            {
                speakers.add(speaker);
            }
        }
        dispatchEvent(RoomEventCodes.SPEAKER_CHANGED, speakers);
        for (RtcSpeakerInfo info : speakerList)
        {
            String uid = info.getBsyUid();
            if (TextUtils.equals(uid, userId))
            {
                // For self, the reported publish state is 1 when the controller has the track
                // muted, otherwise 3.
                dispatchEvent(RoomEventCodes.VIDEO_PUBLISH_STATE,
                uid,
                mediaController.isVideoMuted() ? 1 : 3);
                dispatchEvent(RoomEventCodes.AUDIO_PUBLISH_STATE,
                uid,
                mediaController.isAudioMuted() ? 1 : 3);
            }
            else
            {
                dispatchEvent(RoomEventCodes.VIDEO_SUBSCRIBE_STATE,
                uid,
                mediaController.getVideoState(uid));
                dispatchEvent(RoomEventCodes.AUDIO_SUBSCRIBE_STATE,
                uid,
                mediaController.getAudioState(uid));
            }
        }
        if (existsSelf)
        {
            if (!speaking)
            {
                // With raising hands disabled, publishing does not start, but SPEAK_STATE_CHANGED
                // true is still dispatched.
                if (!raiseHandDisable)
                {
                    startSpeaking();
                }
                dispatchEvent(RoomEventCodes.SPEAK_STATE_CHANGED, true);
            }
        }
        else
        {
            // Seat-level disables reset to false, so after losing a seat only the room-level flags
            // decide isLocal*Disable.
            interactId = null;
            remoteAudioDisable = false;
            remoteVideoDisable = false;
            fetchSpeakState();
            if (speaking)
            {
                stopSpeaking();
                dispatchEvent(RoomEventCodes.SPEAK_STATE_CHANGED, false);
            }
        }
    }

    /**
     * Called on entry and after each refresh. It sets the live status, creates or stops the media
     * controller and feeds it the room, current route and lecturer ids. For RTC rooms it also
     * handles the whiteboard, interaction settings and seats, and it always loads config. Any
     * exception is logged at debug level and swallowed, leaving the remaining steps unrun.
     */
    private void initRoom()
    {
        try
        {
            // RTC rooms use the RTC status, others the live status; for example an RTC room whose
            // RTC status is "RUNNING" reports 1.
            int roomStatus = parseRoomStatus(isRtcRoom() ? roomDetail.getRtcStatus()
            : roomDetail.getLiveStatus());
            setRoomStatus(roomStatus);
            if (mediaController == null)
            {
                // The controller type is chosen once; later calls reuse it even if a refresh
                // changes the room's type.
                if (isRtcRoom())
                {
                    mediaController = new RtcLiveRoom(enterParams, userId, this);
                }
                else
                {
                    mediaController = new RtmpLiveRoom(enterParams, userId, this);
                }
            }
            else
            {
                mediaController.stop();
            }
            // The lecturer ids are passed to the media controller together with the current
            // line's route.
            List<String> lecturerIds = imManager.getLecturerIds();
            mediaController.updateRoom(
            roomDetail,
            lineMap.get(curLineId),
            lecturerIds);
            if (isRtcRoom())
            {
                toggleWhiteboard(isRoomFlagEnabled());
                RtcInfo rtcInfo = roomDetail.getRtcInfo();
                applyRoomStatus(rtcInfo.getInteractType(), rtcInfo.getAudioDisable());
                fetchSeatList();
            }
            fetchRoomInfo();
        }
        catch (Exception e)
        {
            LiveLog.debug(TAG, "进入直播间失败 e:" + Log.getStackTraceString(e));
        }
    }

    /**
     * Opening creates the whiteboard once, and repeated opens do nothing. Closing releases it and
     * fires COURSE_WARE_CHANGED false, but only when one exists. The board room and token come
     * from the room's RTC info.
     */
    private void toggleWhiteboard(boolean open)
    {
        if (open)
        {
            if (whiteboard != null)
            {
                return;
            }
            RtcInfo rtcInfo = roomDetail.getRtcInfo();
            String boardRoomId = rtcInfo.getBoardRoomId();
            String boardToken = rtcInfo.getBoardToken();
            whiteboard = new WhiteboardSdkWrapper();
            CourseWareView courseWareView = whiteboard.init(
            BSYRoomSdk.getContext(),
            LiveApiConfig.getWhiteboardAppId(),
            boardRoomId,
            boardToken,
            userId,
            BSYRoomSdk.isDebug);
            dispatchEvent(RoomEventCodes.COURSE_WARE_CHANGED, true, courseWareView);
        }
        else if (whiteboard != null)
        {
            whiteboard.release();
            whiteboard = null;
            dispatchEvent(RoomEventCodes.COURSE_WARE_CHANGED, false, null);
        }
    }

    /**
     * Initializes the IM SDK and joins the room's group. Either outcome completes the entry while
     * the state is still ENTERING, but only success starts the heartbeat loop.
     */
    private void loginIm(IMGroupInfo groupInfo)
    {
        IMKit.init(BSYRoomSdk.getContext(), LiveApiConfig.getImAppId(), isDebug);
        imManager.enter(userId, enterParams.getNickname(), enterParams.getFaceUrl(), enterParams.getRoomId(), enterParams.getCustomStaticData(), groupInfo, new IMKitCallback()
        {
            @Override
            public void onError(String module, int code, String reason)
            {
                LiveLog.info(TAG, "登录聊天室失败 code:" + code + ", desc:" + reason);
                if (!isEnteringState())
                {
                    return;
                }
                RoomReporter.reportError(enterParams.getRoomId(),
                enterParams.getUserId(),
                enterParams.getTenantId(),
                "loginIM",
                code,
                reason);
                // An IM failure is reported but does not block entry; the room goes on with media
                // and without heartbeats.
                onRoomEntered();
            }

            @Override
            public void onSuccess(Object o)
            {
                LiveLog.info(TAG, "登录聊天室成功");
                if (!isEnteringState())
                {
                    return;
                }
                onRoomEntered();
                // arg1 1 marks the first heartbeat. RoomMessageHandler re-posts with
                // sendEmptyMessageDelayed, so later ones carry arg1 0.
                uiHandler.obtainMessage(RoomMessageHandler.MSG_HEARTBEAT,
                1,
                0).sendToTarget();
            }
        });
    }

    /**
     * Pushed live status. An unchanged status is ignored, and status 0 (READY or unknown) changes
     * nothing. For example, "STOPPED" while liveStatus is 1 maps to 2 and tears media down.
     */
    @Override
    public void onLiveStatus(final String status)
    {
        int roomStatus = parseRoomStatus(status);
        if (liveStatus == roomStatus)
        {
            return;
        }
        if (roomStatus == 1)
        {
            // Removing first means several started pushes within 3 seconds trigger one refresh,
            // not one each.
            uiHandler.removeMessages(RoomMessageHandler.MSG_REFRESH);
            uiHandler.sendEmptyMessageDelayed(RoomMessageHandler.MSG_REFRESH, 3000L);
            setRoomStatus(1);
        }
        else if (roomStatus == 2)
        {
            if (mediaController != null)
            {
                mediaController.stop();
            }
            toggleWhiteboard(false);
            setRoomStatus(2);
            // An empty list runs updateSpeakers' unseated branch, which clears the seat id and
            // stops any publishing.
            updateSpeakers(new ArrayList<RtcSpeakerInfo>());
        }
    }

    /**
     * Recomputes room-level disables from the interaction type. CLOSE disables hand raising, video
     * and audio and stops publishing. AUDIO disables video only. Any other type enables all three.
     * audioDisable can still force audio off. At most one change event fires, and a change in
     * hand-raising takes priority over the others.
     */
    private void applyRoomStatus(String interactType, boolean audioDisable)
    {
        boolean lastRaiseHandDisable = raiseHandDisable;
        boolean lastLocalVideoDisable = isLocalVideoDisable();
        boolean lastLocalAudioDisable = isLocalAudioDisable();
        raiseHandDisable = false;
        localVideoDisable = false;
        localAudioDisable = false;
        if ("CLOSE".equalsIgnoreCase(interactType))
        {
            raiseHandDisable = true;
            localVideoDisable = true;
            localAudioDisable = true;
            stopSpeaking();
        }
        else if ("AUDIO".equalsIgnoreCase(interactType))
        {
            localVideoDisable = true;
            localAudioDisable = false;
        }
        // Example: type VIDEO with audioDisable true gives video enabled but audio disabled.
        localAudioDisable = localAudioDisable || audioDisable;
        boolean curRaiseHandDisable = raiseHandDisable;
        // When hand-raising flips, only RAISE_HAND_DISABLE fires and mutes are not re-applied in
        // this call. For example, going from CLOSE to AUDIO reports RAISE_HAND_DISABLE false
        // alone.
        if (lastRaiseHandDisable != curRaiseHandDisable)
        {
            dispatchEvent(RoomEventCodes.RAISE_HAND_DISABLE, curRaiseHandDisable);
        }
        else if (interactId != null)
        {
            applyVideoMute(isLocalVideoDisable());
            applyAudioMute(isLocalAudioDisable());
            if (lastLocalAudioDisable != isLocalAudioDisable())
            {
                dispatchEvent(RoomEventCodes.LOCAL_AUDIO_DISABLE,
                isLocalAudioDisable());
            }
            else if (lastLocalVideoDisable != isLocalVideoDisable())
            {
                dispatchEvent(RoomEventCodes.LOCAL_VIDEO_DISABLE,
                isLocalVideoDisable());
            }
        }
    }

    /**
     * Gate used by nearly every public call; each refusal logs the current state.
     */
    private boolean isInRoom()
    {
        if (roomState != STATE_IN_ROOM)
        {
            LiveLog.warning(TAG, "尚未进入直播间 state:" + roomState);
            return false;
        }
        return true;
    }

    /**
     * Replaces the total from the server and reports it with delta 0, but only when it is
     * positive.
     */
    @Override
    public void onInitialLikeNum(int favorNum)
    {
        this.favorNum = favorNum;
        if (favorNum > 0)
        {
            dispatchEvent(RoomEventCodes.FAVOR_NUM_CHANGED, favorNum, 0);
        }
    }

    /**
     * Only increases are applied, because local taps raise favorNum before the server counts them.
     * For example, local 10 and server 8 is ignored; server 15 sets 15 and reports delta 5.
     */
    @Override
    public void onCountUpdate(int favorNum)
    {
        int diff = favorNum - this.favorNum;
        if (diff > 0)
        {
            this.favorNum = favorNum;
            dispatchEvent(RoomEventCodes.FAVOR_NUM_CHANGED, favorNum, diff);
        }
    }

    @Override
    public void onForbidLive(boolean isMute)
    {
        dispatchEvent(RoomEventCodes.MUTE_CHAT, isMute);
    }

    @Override
    public void onNoticeParts(List<NoticeMsg.NoticeMsgPart> partList)
    {
        dispatchEvent(RoomEventCodes.DANMU_MESSAGE, partList);
    }

    /**
     * Hands the activity URL to handlers, then submits the message's ext payload; sendRawMessage
     * skips an empty payload.
     */
    @Override
    public void onKeywordsWinner(ActivityMsg message)
    {
        dispatchEvent(RoomEventCodes.RECEIVE_ACTIVITY, message.getMobileActionUrl());
        sendRawMessage(message.getExt());
    }

    /**
     * Applies the seat-level video flag. Mute and event happen only when the effective state
     * flips. For example, in an AUDIO room the push does nothing because video stays disabled by
     * the room setting.
     */
    @Override
    public void onSeatVideoDisable(boolean newVal)
    {
        boolean lastVal = isLocalVideoDisable();
        remoteVideoDisable = newVal;
        boolean curVal = isLocalVideoDisable();
        if (lastVal != curVal)
        {
            applyVideoMute(curVal);
            dispatchEvent(RoomEventCodes.LOCAL_VIDEO_DISABLE, curVal);
        }
    }

    /**
     * Reported as a custom group message with first argument true; onTenantCustomMessage reports
     * its group messages with false.
     */
    @Override
    public void onTenantGsn(String content)
    {
        dispatchEvent(RoomEventCodes.CUSTOM_GROUP_MESSAGE, true, content);
    }

    /**
     * fromId is ignored; any removal from the queue lowers this user's hand.
     */
    @Override
    public void onQueueRemovePerson(String fromId)
    {
        raiseHand = Boolean.FALSE;
        dispatchEvent(RoomEventCodes.RAISE_HAND_STATE_CHANGED, false, 0);
    }

    public void updatePlayTime(long playTime)
    {
        imManager.updatePlayTime(playTime);
    }

    /**
     * Shows the whiteboard only while the live status is started (1); hiding works in any status.
     */
    @Override
    public void onLiveControl(boolean showCourseWare)
    {
        if (showCourseWare)
        {
            if (liveStatus == 1)
            {
                toggleWhiteboard(true);
            }
        }
        else
        {
            toggleWhiteboard(false);
        }
    }

    /**
     * Server-pushed route change. The current line moves only when playback starts, and no event
     * fires either way.
     */
    @Override
    public void onRouteChanged(RouteInfo routeInfo)
    {
        boolean playSuc = mediaController != null ? mediaController.startPlay(routeInfo) : false;
        if (playSuc)
        {
            curLineId = routeInfo.getRouteId();
            lineMap.put(routeInfo.getRouteId(), routeInfo);
        }
    }

    /**
     * A null visibility keeps the previous flag; the count is always reported.
     */
    @Override
    public void onNumShow(Boolean visible, int memberNum)
    {
        if (visible != null)
        {
            memberVisible = visible;
        }
        dispatchEvent(RoomEventCodes.ROOM_MEMBER_NUM_CHANGED, memberVisible, memberNum);
    }

    @Override
    public void onShelfVisibility(boolean visible, ShelfMsg shelf)
    {
        dispatchEvent(RoomEventCodes.SHELF_CHANGED, shelf, visible);
    }

    @Override
    public void onMessage(MessageInfo messageInfo)
    {
        dispatchEvent(RoomEventCodes.CHAT_MESSAGE, messageInfo);
    }

    @Override
    public void onTopicAsk(ActivityMsg message)
    {
        dispatchEvent(RoomEventCodes.RECEIVE_EXAM, message.getMobileActionUrl());
    }

    /**
     * Same handling as the room settings in initRoom, driven by a push.
     */
    @Override
    public void onSeatConfig(LiveInfo message)
    {
        applyRoomStatus(message.getInteractType(), message.getAudioDisable());
    }

    @Override
    public void onSeatList(List<RtcSpeakerInfo> speakerList)
    {
        updateSpeakers(speakerList);
    }

    /**
     * Overwrites any earlier invite, so only the latest can be answered through acceptSpeak.
     */
    @Override
    public void onSeatListInvite(String fromId)
    {
        speakRequestId = fromId;
        dispatchEvent(RoomEventCodes.INVITED_SPEAK);
    }

    /**
     * Audio counterpart of onSeatVideoDisable: only a flip of the effective state re-applies the
     * mute and fires the event.
     */
    @Override
    public void onSeatAudioDisable(boolean newVal)
    {
        boolean lastVal = isLocalAudioDisable();
        remoteAudioDisable = newVal;
        boolean curVal = isLocalAudioDisable();
        if (lastVal != curVal)
        {
            applyAudioMute(curVal);
            dispatchEvent(RoomEventCodes.LOCAL_AUDIO_DISABLE, curVal);
        }
    }

    @Override
    public void onImError(int type, String data) {}

    @Override
    public void onMessageDeleted(String accountId, long msgSeq)
    {
        dispatchEvent(RoomEventCodes.CHAT_MESSAGE_RECALL, accountId, msgSeq);
    }

    /**
     * Reacts only when the terminal type is "app_andr" and the session id is this instance's. It
     * leaves without sending the IM leave message and fires TOKEN_INVALID after teardown, unlike
     * onForceOffline, which fires first.
     */
    @Override
    public void onKickClient(String terminalType, String exitSession)
    {
        if ("app_andr".equals(terminalType) && sessionId.equals(exitSession))
        {
            leaveRoom(false);
            dispatchEvent(RoomEventCodes.TOKEN_INVALID);
        }
        else
        {
            LiveLog.info(TAG,
            "收到用户端被踢事件，但参数不匹配 curSessionId:" + sessionId + ", kickOutSessionId:" + exitSession);
        }
    }

    /**
     * Group messages fire CUSTOM_GROUP_MESSAGE with first argument false; other messages fire the
     * personal event.
     */
    @Override
    public void onTenantCustomMessage(boolean isGroupMessage, String message)
    {
        if (isGroupMessage)
        {
            dispatchEvent(RoomEventCodes.CUSTOM_GROUP_MESSAGE, false, message);
        }
        else
        {
            dispatchEvent(RoomEventCodes.CUSTOM_PERSONAL_MESSAGE, message);
        }
    }

    @Override
    public void onSeatStatusUpdate(int type) {}

    /**
     * Case-sensitive String.compareTo on line names; a null name makes the sort throw
     * NullPointerException.
     */
    private static int compareLines(LiveLineInfo line1, LiveLineInfo line2)
    {
        return line1.getLineName().compareTo(line2.getLineName());
    }

    /**
     * Delivers an event to every registered handler. An exception from a handler or a bad cast
     * stops delivery to the remaining handlers for that event and is only logged. It is also
     * called from RoomMessageHandler.
     */
    public void dispatchEvent(int what, Object... args)
    {
        try
        {
            for (BSYRoomEventHandler handler : eventHandlers.keySet())
            {
                dispatchToHandler(handler, what, args);
            }
        }
        catch (Exception e)
        {
            LiveLog.infoWithThrowable(TAG, "onEvent:", e);
        }
    }

    /**
     * True only with room detail, RTC info, a type containing "rtc" and a non-empty channel name.
     * For example, type "rtc" with an empty channel counts as RTMP.
     */
    private boolean isRtcRoom()
    {
        return ((roomDetail != null) &&
        (roomDetail.getRtcInfo() != null) &&
        roomDetail.getType().contains(MODE_RTC)) &&
        !TextUtils.isEmpty(roomDetail.getRtcInfo().getChannelName());
    }

    /**
     * Submits an activity payload with both callback methods empty; nothing is done outside the
     * room or for an empty payload.
     */
    private void sendRawMessage(String message)
    {
        if (!isInRoom())
        {
            return;
        }
        if (TextUtils.isEmpty(message))
        {
            return;
        }
        roomUseCase.submitActivity(
        message,
        new Callback<String>()
        {
            @Override
            public void onFailure(int code, String message, Throwable error) {}

            @Override
            public void onSuccess(String resultData) {}
        });
    }

    /**
     * Unpacks args by position for each code, so callers must pass the types listed here. For
     * example, FAVOR_NUM_CHANGED takes (Integer total, Integer delta). Casts to int or boolean
     * unbox Integer or Boolean arguments, and codes not listed are ignored.
     */
    private void dispatchToHandler(BSYRoomEventHandler handler, int what, Object... args)
    {
        switch (what)
        {
            case RoomEventCodes.ENTER_ROOM_SUCCESS :
                handler.onEnterRoomSuccess((String) args[0], (String) args[1]);
                break;
            case RoomEventCodes.ENTER_ROOM_FAIL :
                handler.onEnterRoomFail((Integer) args[0], (String) args[1]);
                break;
            case RoomEventCodes.TOKEN_INVALID :
                handler.onTokenInvalid();
                break;
            case RoomEventCodes.SWITCH_LINE_SUCCESS :
                handler.onSwitchLineSuccess((LiveLineInfo) args[0]);
                break;
            case RoomEventCodes.SWITCH_LINE_FAIL :
                handler.onSwitchLineFail((LiveLineInfo) args[0], (Integer) args[1], (String) args[2]);
                break;
            case RoomEventCodes.ROOM_STATE_CHANGED :
                handler.onRoomStateChanged((int) args[0]);
                break;
            case RoomEventCodes.LIVE_VIDEO_STATE_CHANGED :
                handler.onLiveVideoStateChanged((String) args[0], (PlayState) args[1]);
                break;
            case RoomEventCodes.COURSE_WARE_CHANGED :
                handler.onCourseWareChanged((boolean) args[0], (ICourseWareView) args[1]);
                break;
            case RoomEventCodes.RECEIVE_ACTIVITY :
                handler.onReceiveActivity((String) args[0]);
                break;
            case RoomEventCodes.RECEIVE_EXAM :
                handler.onReceiveExam((String) args[0]);
                break;
            case RoomEventCodes.CUSTOM_GROUP_MESSAGE :
                handler.onReceiveCustomGroupMessage(
                (Boolean) args[0],
                (String) args[1]);
                break;
            case RoomEventCodes.CUSTOM_PERSONAL_MESSAGE :
                handler.onReceiveCustomPersonalMessage((String) args[0]);
                break;
            case RoomEventCodes.FORCE_OFFLINE :
                handler.onForceOffline();
                break;
            case RoomEventCodes.MUTE_CHAT :
                handler.onMuteChat((Boolean) args[0]);
                break;
            case RoomEventCodes.FAVOR_NUM_CHANGED :
                handler.onFavorNumChanged((Integer) args[0], (Integer) args[1]);
                break;
            case RoomEventCodes.ROOM_MEMBER_NUM_CHANGED :
                handler.onRoomMemberNumChanged(
                (Boolean) args[0],
                (int) args[1]);
                break;
            case RoomEventCodes.SHELF_CHANGED :
                handler.onRoomShelfChanged((ShelfMsg) args[0], (boolean) args[1]);
                break;
            case RoomEventCodes.DANMU_MESSAGE :
                handler.onRoomDanMuMsg((List) args[0]);
                break;
            case RoomEventCodes.CHAT_MESSAGE :
                handler.onRoomChatMsg((MessageInfo) args[0]);
                break;
            case RoomEventCodes.CHAT_MESSAGE_RECALL :
                handler.onRoomChatMsgRecall((String) args[0], (Long) args[1]);
                break;
            case RoomEventCodes.RAISE_HAND_DISABLE :
                handler.onRaiseHandDisable((boolean) args[0]);
                break;
            case RoomEventCodes.INVITED_SPEAK :
                handler.onInvitedSpeak();
                break;
            case RoomEventCodes.SPEAK_STATE_CHANGED :
                handler.onSpeakStateChanged((boolean) args[0]);
                break;
            case RoomEventCodes.RAISE_HAND_STATE_CHANGED :
                handler.onRaiseHandStateChanged(
                (Boolean) args[0],
                (Integer) args[1]);
                break;
            case RoomEventCodes.SPEAKER_CHANGED :
                handler.onSpeakerChanged((List) args[0]);
                break;
            case RoomEventCodes.LOCAL_VIDEO_DISABLE :
                handler.onLocalVideoDisable((boolean) args[0]);
                break;
            case RoomEventCodes.LOCAL_AUDIO_DISABLE :
                handler.onLocalAudioDisable((boolean) args[0]);
                break;
            case RoomEventCodes.VIDEO_TEACHER_STATE :
                handler.onVideoTeacherStateChanged(
                (String) args[0],
                (int) args[1]);
                break;
            case RoomEventCodes.AUDIO_TEACHER_STATE :
                handler.onAudioTeacherStateChanged(
                (String) args[0],
                (int) args[1]);
                break;
            case RoomEventCodes.VIDEO_SUBSCRIBE_STATE :
                handler.onVideoSubscribeStateChanged(
                (String) args[0],
                (int) args[1]);
                break;
            case RoomEventCodes.AUDIO_SUBSCRIBE_STATE :
                handler.onAudioSubscribeStateChanged(
                (String) args[0],
                (int) args[1]);
                break;
            case RoomEventCodes.VIDEO_PUBLISH_STATE :
                handler.onVideoPublishStateChanged(
                (String) args[0],
                (int) args[1]);
                break;
            case RoomEventCodes.AUDIO_PUBLISH_STATE :
                handler.onAudioPublishStateChanged(
                (String) args[0],
                (int) args[1]);
                break;
            case RoomEventCodes.AUDIO_VOLUME_INDICATION :
                handler.onAudioVolumeIndication(
                (String) args[0],
                (int) args[1]);
                break;
        }
    }

    /**
     * Guard for callbacks that finish entry; it fails once the room was entered, reset or exited.
     */
    private boolean isEnteringState()
    {
        if (roomState != STATE_ENTERING)
        {
            LiveLog.warning(TAG, "已经不是正在进入直播间状态 state:" + roomState);
            return false;
        }
        return true;
    }

    /**
     * Event ids passed to dispatchEvent. They are separate from RoomMessageHandler's message ids
     * even where numbers coincide, such as 4097 to 4099.
     */
    public interface RoomEventCodes
    {
        int LOCAL_AUDIO_DISABLE = 4166;
        int VIDEO_TEACHER_STATE = 4177;
        int AUDIO_TEACHER_STATE = 4178;
        int VIDEO_SUBSCRIBE_STATE = 4179;
        int AUDIO_SUBSCRIBE_STATE = 4180;
        int VIDEO_PUBLISH_STATE = 4181;
        int AUDIO_PUBLISH_STATE = 4182;
        int AUDIO_VOLUME_INDICATION = 4183;
        int ENTER_ROOM_SUCCESS = 4097;
        int ENTER_ROOM_FAIL = 4098;
        int TOKEN_INVALID = 4099;
        int SWITCH_LINE_SUCCESS = 4101;
        int SWITCH_LINE_FAIL = 4102;
        int ROOM_STATE_CHANGED = 4103;
        int LIVE_VIDEO_STATE_CHANGED = 4113;
        int COURSE_WARE_CHANGED = 4114;
        int RECEIVE_ACTIVITY = 4129;
        int RECEIVE_EXAM = 4130;
        int CUSTOM_GROUP_MESSAGE = 4131;
        int CUSTOM_PERSONAL_MESSAGE = 4132;
        int FORCE_OFFLINE = 4145;
        int MUTE_CHAT = 4146;
        int FAVOR_NUM_CHANGED = 4147;
        int ROOM_MEMBER_NUM_CHANGED = 4148;
        int SHELF_CHANGED = 4149;
        int DANMU_MESSAGE = 4150;
        int CHAT_MESSAGE = 4151;
        int CHAT_MESSAGE_RECALL = 4152;
        int RAISE_HAND_DISABLE = 4160;
        int INVITED_SPEAK = 4161;
        int SPEAK_STATE_CHANGED = 4162;
        int RAISE_HAND_STATE_CHANGED = 4163;
        int SPEAKER_CHANGED = 4164;
        int LOCAL_VIDEO_DISABLE = 4165;
    }

    /**
     * Runs on the Looper of the thread that built the room. Reaches the room through a weak
     * reference and drops any message once that reference is cleared.
     */
    public class RoomMessageHandler extends Handler
    {
        public static final int MSG_REFRESH = 4097;
        public static final int MSG_SCRIPT_MESSAGE = 4098;
        public static final int MSG_FLUSH_LIKES = 4099;
        public static final int MSG_HEARTBEAT = 4100;
        public WeakReference<LiveRoomImpl> roomRef;

        public RoomMessageHandler(LiveRoomImpl room)
        {
            roomRef = new WeakReference<>(room);
        }

        @Override
        public void handleMessage(Message msg)
        {
            LiveRoomImpl room = roomRef.get();
            if (room == null)
            {
                return;
            }
            switch (msg.what)
            {
                case MSG_REFRESH :
                    room.refreshRoom(null);
                    break;
                // Forwards msg.obj to handlers as a chat message.
                case MSG_SCRIPT_MESSAGE :
                    LiveLog.info(TAG, "抛出剧本消息：" + msg.obj);
                    dispatchEvent(RoomEventCodes.CHAT_MESSAGE,
                    msg.obj);
                    break;
                case MSG_FLUSH_LIKES :
                    room.sendLikeMessage();
                    break;
                case MSG_HEARTBEAT :
                    // arg1 is the left status: 1 for the post from loginIm, 0 for the
                    // self-scheduled repeats.
                    String content = room.buildProtocolMessage(msg.arg1);
                    LiveLog.info(
                    TAG,
                    "发送直播间心跳消息包 heartbeatMsg=" + content);
                    if (content != null)
                    {
                        imManager.sendCustomEvent(content);
                    }
                    // Reschedules itself every 10 seconds in ONLINE mode and every 30 seconds
                    // otherwise, until leaveRoom calls removeAllMessages.
                    if (RunModeConfig.getMode() == RunMode.ONLINE)
                    {
                        sendEmptyMessageDelayed(MSG_HEARTBEAT, 10000L);
                    }
                    else
                    {
                        sendEmptyMessageDelayed(MSG_HEARTBEAT, 30000L);
                    }
                    break;
            }
        }

        /**
         * Cancels all four message kinds, so no refresh, like flush or heartbeat fires after
         * leaveRoom.
         */
        private void removeAllMessages()
        {
            LiveLog.info(TAG, "移除所有的消息");
            removeMessages(MSG_REFRESH);
            removeMessages(MSG_SCRIPT_MESSAGE);
            removeMessages(MSG_FLUSH_LIKES);
            removeMessages(MSG_HEARTBEAT);
        }
    }
}

/*
 * Wraps the V2TIM SDK behind static methods. init sets the log level, and initSdk registers one
 * connection listener, one group listener and one advanced message listener with the SDK. Each of
 * these forwards its events to the app listeners held in three static copy-on-write lists, which
 * the add and remove methods fill and destroy empties. The request methods that take an
 * IMKitCallback turn the SDK's callbacks into it, tagging errors with LOG_TAG and passing null on
 * success when the SDK returns no value. init has to run before login or any other request.
 */
package com.zenrira.warrior.im;

import android.content.Context;

import com.zenrira.warrior.im.base.IMKitCallback;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageReceipt;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import im.ImKitLogger;
import listener.ImConnectionListener;
import listener.ImGroupListener;
import listener.ImMessageListener;

import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class IMKitImpl {

    /**
     * This tag is passed as the first argument of every IMKitCallback.onError here and is used for
     * the local-delete log line.
     */
    private static final String LOG_TAG = "IMKit";

    /**
     * These lists are static, so they outlive login and logout, and only destroy empties them. A
     * listener added before init still receives events once init registers the SDK hooks.
     */
    private static final List<ImConnectionListener> connectListeners = new CopyOnWriteArrayList<>();
    private static final List<ImGroupListener> groupListeners = new CopyOnWriteArrayList<>();
    private static final List<ImMessageListener> messageListeners = new CopyOnWriteArrayList<>();


    /**
     * Returns the live list itself, not a copy, as a raw List. The dispatch loops in initSdk read
     * the lists through these getters, so anything added through the returned list is called on
     * the next event.
     */
    public static List getConnectListeners() {
        return connectListeners;
    }



    public static List getGroupListeners() {
        return groupListeners;
    }

    public static List getMessageListeners() {
        return messageListeners;
    }



    /**
     * Only V2TIM_STATUS_LOGINED counts; any other login status reported by the SDK gives false.
     */
    public static boolean isLoggedIn(){
        return V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED;
    }

    /**
     * Holds the message listener currently registered with the SDK's message manager, so a second
     * initSdk can remove it before adding a new one and events are not delivered twice.
     */
    private static V2TIMAdvancedMsgListener advancedMsgListener;

    /**
     * Uninitializes the SDK first and then clears the three lists, each under its own lock, the
     * same lock that addConnectListener and removeConnectListener hold. Afterwards init has to run
     * again before any SDK request.
     */
    public static void destroy() {

        ImKitLogger.verbose(LOG_TAG, "销毁 IM sdk 注册");
        // The lists are still filled while the SDK shuts down, so events raised during unInitSDK
        // can still reach listeners.
        V2TIMManager.getInstance().unInitSDK();
        synchronized (connectListeners) {
            connectListeners.clear();
        }
        synchronized (messageListeners) {
            messageListeners.clear();
        }
        synchronized (groupListeners) {
            groupListeners.clear();
        }
    }

    public static void init(Context context, int sdkAppId, boolean isDebug) {
        V2TIMSDKConfig v2TIMSDKConfig = new V2TIMSDKConfig();
        // Debug builds pass 3 to setLogLevel and all other builds pass 6; the log level is the
        // only option set on the config.
        int logLevel = 3;
        if (! isDebug) {
            logLevel = 6;
        }
        v2TIMSDKConfig.setLogLevel(logLevel);
        initSdk(context, sdkAppId, v2TIMSDKConfig);
    }

    /**
     * callback is invoked without a null check, so it must be non-null; success carries null as
     * its value.
     */
    public static void login(String studentId, String userSig, IMKitCallback callback) {
        V2TIMManager.getInstance().login(studentId, userSig, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                callback.onError(LOG_TAG, code, desc);
            }

            @Override
            public void onSuccess() {
                callback.onSuccess(null);
            }
        });
    }

    /**
     * Updates the name card of whoever is logged in at call time, in groupId only. callback must
     * not be null; success passes null as the value.
     */
    public static void setGroupNameCard(String groupId,String nameCard,IMKitCallback callback){
        V2TIMGroupMemberFullInfo v2TIMGroupMemberFullInfo = new V2TIMGroupMemberFullInfo();
        v2TIMGroupMemberFullInfo.setUserID(V2TIMManager.getInstance().getLoginUser());
        v2TIMGroupMemberFullInfo.setNameCard(nameCard);
        // groupId selects the group; only the user ID and the name card are set on the member info
        // that is sent.
        V2TIMManager.getGroupManager().setGroupMemberInfo(groupId, v2TIMGroupMemberFullInfo, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess(null);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(LOG_TAG, code, desc);
            }
        });
    }

    /**
     * Sets the nickname and avatar URL on the logged-in user's profile. Unlike login and logout,
     * callback may be null here.
     */
    public static void setSelfInfo(String nickName,String faceUrl ,IMKitCallback callback){
        V2TIMUserFullInfo info=new V2TIMUserFullInfo();
        info.setNickname(nickName);
        info.setFaceUrl(faceUrl);
        V2TIMManager.getInstance().setSelfInfo(info, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                if (callback!=null){
                    callback.onError(LOG_TAG, code, desc);
                }
            }

            @Override
            public void onSuccess() {
                if (callback!=null){
                    callback.onSuccess(null);
                }
            }
        });
    }

    /**
     * Null is ignored. Removal compares with equals, and a listener that is not in the list leaves
     * it unchanged.
     */
    public static void removeConnectListener(ImConnectionListener connectListener) {
        synchronized (connectListeners) {
            if (connectListener != null) {
                connectListeners.remove(connectListener);
            }
        }
    }

    /**
     * callback must be non-null, as in login. The listener lists are kept, so connection listeners
     * stay registered for a later login.
     */
    public static void logout(IMKitCallback callback) {
        V2TIMManager.getInstance().logout(new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                callback.onError(LOG_TAG, code, desc);
            }

            @Override
            public void onSuccess() {
                callback.onSuccess(null);
            }
        });
    }

    /**
     * Registers three SDK hooks: connection events through initSDK, then group events, then
     * advanced message events. Every dispatch loop walks a snapshot of its copy-on-write list, so a
     * listener may add or remove listeners from inside its callback.
     */
    private static void initSdk(Context context, int sdkAppId, V2TIMSDKConfig config) {
        // Connection events from the SDK map one-to-one onto ImConnectionListener methods, except
        // that onConnectFailed is reported as onDisconnected and onKickedOffline as
        // onForceOffline.
        V2TIMManager.getInstance().initSDK(context, sdkAppId, config, new V2TIMSDKListener() {
            @Override
            public void onConnectFailed(int code, String desc) {
                // Each loop uses a raw ListIterator and casts every element. Listeners are called
                // in the order they were added, and an exception thrown by one stops delivery of
                // that event to the rest.
                for (ListIterator iterator = getConnectListeners().listIterator(); iterator.hasNext(); ) {
                    ImConnectionListener itListener = (ImConnectionListener) iterator.next();
                    itListener.onDisconnected(code, desc);
                }
            }

            @Override
            public void onConnectSuccess() {
                for (ListIterator iterator = getConnectListeners().listIterator(); iterator.hasNext(); ) {
                    ImConnectionListener itListener = (ImConnectionListener) iterator.next();
                    itListener.onConnected();
                }
            }

            @Override
            public void onConnecting() {
                for (ListIterator iterator = getConnectListeners().listIterator(); iterator.hasNext(); ) {
                    ImConnectionListener itListener = (ImConnectionListener) iterator.next();
                    itListener.onConnecting();
                }
            }

            @Override
            public void onKickedOffline() {
                // Nothing else happens on a kick: the SDK state and the listener lists are left as
                // they are.
                for (ListIterator iterator = getConnectListeners().listIterator(); iterator.hasNext(); ) {
                    ImConnectionListener itListener = (ImConnectionListener) iterator.next();
                    itListener.onForceOffline();
                }
            }

            @Override
            public void onSelfInfoUpdated(V2TIMUserFullInfo info) {
                // super is called first for this event, and then the new profile goes to every
                // connection listener.
                super.onSelfInfoUpdated(info);
                for (ListIterator iterator = getConnectListeners().listIterator(); iterator.hasNext(); ) {
                    ImConnectionListener itListener = (ImConnectionListener) iterator.next();
                    itListener.onSelfInfoUpdated(info);
                }
            }

            @Override
            public void onUserSigExpired() {
                for (ListIterator iterator = getConnectListeners().listIterator(); iterator.hasNext(); ) {
                    ImConnectionListener itListener = (ImConnectionListener) iterator.next();
                    itListener.onUserSigExpired();
                }
            }
        });

        // Every group event is forwarded with the same arguments to each ImGroupListener, in list
        // order.
        V2TIMManager.getInstance().setGroupListener(new V2TIMGroupListener() {
            @Override
            public void onApplicationProcessed(String groupID, V2TIMGroupMemberInfo opUser, boolean isAgreeJoin, String opReason) {
                for (ListIterator iterator = getGroupListeners().listIterator(); iterator.hasNext(); ) {
                    ImGroupListener itListener = (ImGroupListener) iterator.next();
                    itListener.onApplicationProcessed(groupID, opUser, isAgreeJoin, opReason);
                }
            }

            @Override
            public void onGrantAdministrator(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
                for (ListIterator iterator = getGroupListeners().listIterator(); iterator.hasNext(); ) {
                    ImGroupListener itListener = (ImGroupListener) iterator.next();
                    itListener.onGrantAdministrator(groupID, opUser, memberList);
                }
            }

            @Override
            public void onGroupAttributeChanged(String groupID, Map<String, String> groupAttributeMap) {
                for (ListIterator iterator = getGroupListeners().listIterator(); iterator.hasNext(); ) {
                    ImGroupListener itListener = (ImGroupListener) iterator.next();
                    itListener.onGroupAttributeChanged(groupID, groupAttributeMap);
                }
            }

            @Override
            public void onGroupCreated(String groupID) {
                for (ListIterator iterator = getGroupListeners().listIterator(); iterator.hasNext(); ) {
                    ImGroupListener itListener = (ImGroupListener) iterator.next();
                    itListener.onGroupCreated(groupID);
                }
            }

            @Override
            public void onGroupDismissed(String groupID, V2TIMGroupMemberInfo opUser) {
                for (ListIterator iterator = getGroupListeners().listIterator(); iterator.hasNext(); ) {
                    ImGroupListener itListener = (ImGroupListener) iterator.next();
                    itListener.onGroupDismissed(groupID, opUser);
                }
            }

            @Override
            public void onGroupInfoChanged(String groupID, List<V2TIMGroupChangeInfo> changeInfos) {
                for (ListIterator iterator = getGroupListeners().listIterator(); iterator.hasNext(); ) {
                    ImGroupListener itListener = (ImGroupListener) iterator.next();
                    itListener.onGroupInfoChanged(groupID, changeInfos);
                }
            }

            @Override
            public void onGroupRecycled(String groupID, V2TIMGroupMemberInfo opUser) {
                for (ListIterator iterator = getGroupListeners().listIterator(); iterator.hasNext(); ) {
                    ImGroupListener itListener = (ImGroupListener) iterator.next();
                    itListener.onGroupRecycled(groupID, opUser);
                }
            }

            @Override
            public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList) {
                for (ListIterator iterator = getGroupListeners().listIterator(); iterator.hasNext(); ) {
                    ImGroupListener itListener = (ImGroupListener) iterator.next();
                    itListener.onMemberEnter(groupID, memberList);
                }
            }

            @Override
            public void onMemberInfoChanged(String groupID, List<V2TIMGroupMemberChangeInfo> v2TIMGroupMemberChangeInfoList) {
                for (ListIterator iterator = getGroupListeners().listIterator(); iterator.hasNext(); ) {
                    ImGroupListener itListener = (ImGroupListener) iterator.next();
                    itListener.onMemberInfoChanged(groupID, v2TIMGroupMemberChangeInfoList);
                }
            }

            @Override
            public void onMemberInvited(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
                for (ListIterator iterator = getGroupListeners().listIterator(); iterator.hasNext(); ) {
                    ImGroupListener itListener = (ImGroupListener) iterator.next();
                    itListener.onMemberInvited(groupID, opUser, memberList);
                }
            }

            @Override
            public void onMemberKicked(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
                for (ListIterator iterator = getGroupListeners().listIterator(); iterator.hasNext(); ) {
                    ImGroupListener itListener = (ImGroupListener) iterator.next();
                    itListener.onMemberKicked(groupID, opUser, memberList);
                }
            }

            @Override
            public void onMemberLeave(String groupID, V2TIMGroupMemberInfo member) {
                for (ListIterator iterator = getGroupListeners().listIterator(); iterator.hasNext(); ) {
                    ImGroupListener itListener = (ImGroupListener) iterator.next();
                    itListener.onMemberLeave(groupID, member);
                }
            }

            @Override
            public void onQuitFromGroup(String groupID) {
                for (ListIterator iterator = getGroupListeners().listIterator(); iterator.hasNext(); ) {
                    ImGroupListener itListener = (ImGroupListener) iterator.next();
                    itListener.onQuitFromGroup(groupID);
                }
            }

            @Override
            public void onReceiveJoinApplication(String groupID, V2TIMGroupMemberInfo member, String opReason) {
                for (ListIterator iterator = getGroupListeners().listIterator(); iterator.hasNext(); ) {
                    ImGroupListener itListener = (ImGroupListener) iterator.next();
                    itListener.onReceiveJoinApplication(groupID, member, opReason);
                }
            }

            // The same customData array instance is handed to every listener, so a change made by
            // one listener is seen by the ones after it; the same holds for the member lists and
            // maps in the other group events.
            @Override
            public void onReceiveRESTCustomData(String groupID, byte[] customData) {
                for (ListIterator iterator = getGroupListeners().listIterator(); iterator.hasNext(); ) {
                    ImGroupListener itListener = (ImGroupListener) iterator.next();
                    itListener.onReceiveRESTCustomData(groupID, customData);
                }
            }

            @Override
            public void onRevokeAdministrator(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
                for (ListIterator iterator = getGroupListeners().listIterator(); iterator.hasNext(); ) {
                    ImGroupListener itListener = (ImGroupListener) iterator.next();
                    itListener.onRevokeAdministrator(groupID, opUser, memberList);
                }
            }
        });


        // On a repeated init, the previous message listener is unregistered and the field is
        // cleared before a new one is built, so each SDK message event reaches the app listeners
        // only once.
        if (advancedMsgListener != null) {
            V2TIMManager.getMessageManager().removeAdvancedMsgListener(advancedMsgListener);
            advancedMsgListener = null;
        }

        // Three events are overridden: read receipts for one-to-one chats, revoked messages by ID,
        // and new messages.
        advancedMsgListener = new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvC2CReadReceipt(List<V2TIMMessageReceipt> receiptList) {
                // Each of these callbacks calls super before forwarding to the ImMessageListener
                // list in insertion order.
                super.onRecvC2CReadReceipt(receiptList);
                for (ListIterator iterator = getMessageListeners().listIterator(); iterator.hasNext(); ) {
                    ImMessageListener itListener = (ImMessageListener) iterator.next();
                    itListener.onRecvC2CReadReceipt(receiptList);
                }
            }

            @Override
            public void onRecvMessageRevoked(String msgID) {
                super.onRecvMessageRevoked(msgID);
                for (ListIterator iterator = getMessageListeners().listIterator(); iterator.hasNext(); ) {
                    ImMessageListener itListener = (ImMessageListener) iterator.next();
                    itListener.onRecvMessageRevoked(msgID);
                }
            }

            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                super.onRecvNewMessage(msg);
                for (ListIterator iterator = getMessageListeners().listIterator(); iterator.hasNext(); ) {
                    ImMessageListener itListener = (ImMessageListener) iterator.next();
                    itListener.onRecvNewMessage(msg);
                }
            }
        };

        // Registration happens after the field is set, so advancedMsgListener names the listener
        // the SDK holds.
        V2TIMManager.getMessageManager().addAdvancedMsgListener(advancedMsgListener);


    }

    /**
     * Null is ignored, and the list stays unchanged if the listener was never added.
     */
    public static void removeGroupListener(ImGroupListener groupListener) {
        if (groupListener != null) {
            groupListeners.remove(groupListener);
        }
    }

    public static void removeMessageListener(ImMessageListener messageListener) {
        if (messageListener != null) {
            messageListeners.remove(messageListener);
        }
    }

    public static void addConnectListener(ImConnectionListener connectListener) {
        synchronized (connectListeners) {
            // The contains check and the add run under the list lock, so concurrent calls through
            // this method cannot insert the same listener twice; null is ignored.
            if (connectListener != null && !connectListeners.contains(connectListener)) {
                connectListeners.add(connectListener);
            }
        }
    }

    public static void addGroupListener(ImGroupListener groupListener) {
        // Null, and a listener already present by equals, are skipped, so each listener gets one
        // call per event.
        if (groupListener != null && !groupListeners.contains(groupListener)) {
            groupListeners.add(groupListener);
        }
    }

    public static void addMessageListener(ImMessageListener messageListener) {
        if (messageListener != null && !messageListeners.contains(messageListener)) {
            messageListeners.add(messageListener);
        }
    }

    /**
     * chatId is the group ID and reason goes with the join request. callback may be null, and
     * success carries null.
     */
    public static void joinGroup(String chatId, String reason, IMKitCallback callback) {
        V2TIMManager.getInstance().joinGroup(chatId, reason, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    callback.onError(LOG_TAG, code, desc);
                }
            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }


    /**
     * Asks for info on one group by wrapping chatId in a single-element list.
     */
    public static void getGroupInfo(String chatId, IMKitCallback<V2TIMGroupInfo> callback) {
        V2TIMManager.getGroupManager().getGroupsInfo(Collections.singletonList(chatId), new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> list) {
                // callback.onSuccess runs once for each entry in the returned list, so once for
                // the single ID requested. An empty list means neither onSuccess nor onError is
                // called.
                for (V2TIMGroupInfoResult groupResult : list) {
                    groupResult.getGroupInfo();
                    if (callback != null) {
                        callback.onSuccess(groupResult.getGroupInfo());
                    }
                }
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    callback.onError(LOG_TAG, code, desc);
                }
            }
        });

    }

    /**
     * count and lastMsg go to the SDK unchanged. The message list reaches callback as the SDK
     * delivers it, and callback may be null.
     */
    public static void getGroupHistoryMessages(String chatId, int count,
                                               V2TIMMessage lastMsg, IMKitCallback<List<V2TIMMessage>> callback) {
        V2TIMManager.getMessageManager().getGroupHistoryMessageList(chatId, count, lastMsg, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                if (callback != null) {
                    callback.onSuccess(v2TIMMessages);
                }
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    callback.onError(LOG_TAG, code, desc);
                }
            }
        });
    }

    public static String sendMessage(V2TIMMessage v2TIMMessage, String userId,
                                      int priority, IMKitCallback<V2TIMMessage> callback) {
        // A null message fails fast with NullPointerException before anything reaches the SDK;
        // callback, by contrast, may be null.
        Objects.requireNonNull(v2TIMMessage, "V2TIMMessage is null");
        // The arguments are, in order: the message, a null receiver, userId in the group ID
        // position, priority, false for online-only delivery, no offline push info, and the send
        // callback.
        String msgId = V2TIMManager.getMessageManager()
                .sendMessage(v2TIMMessage, null, userId, priority, false, null, new V2TIMSendCallback<V2TIMMessage>() {
                    @Override
                    public void onSuccess(V2TIMMessage message) {
                        if (callback != null) {
                            callback.onSuccess(message);
                        }
                        // After a successful send, a custom-element message is also deleted from
                        // local storage, using the message the SDK returned. The user callback
                        // runs first, so it sees the message before the deletion is requested.
                        if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                            deleteLocalMessage(message);
                        }
                    }

                    @Override
                    public void onError(int code, String desc) {
                        if (callback != null) {
                            callback.onError(LOG_TAG, code, desc);
                        }
                        // On failure, the caller's original message object is checked and deleted,
                        // because no sent message is given back.
                        if (v2TIMMessage.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                            deleteLocalMessage(v2TIMMessage);
                        }
                    }

                    // Progress is dropped, so callers of sendMessage get no progress updates.
                    @Override
                    public void onProgress(int progress) {

                    }
                });

        // 元素类型为 2 的消息不保留在本地存储
        if (v2TIMMessage.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
            deleteLocalMessage(v2TIMMessage);
        }

        // msgId is what the SDK returned synchronously for this send, regardless of how the send
        // ends.
        return msgId;
    }


    /**
     * Uses TIMManager rather than V2TIMManager. groupId is used as a group conversation id.
     * Null is passed as the callback, so the result is not reported.
     */
    public static void clearGroupMessages(String groupId) {
        TIMManager.getInstance().getConversation(TIMConversationType.Group, groupId).deleteLocalMessage(null);
    }

    /**
     * Deletes one message from local storage only, and the caller is not told the outcome. Success
     * is ignored, and a failure is logged at debug level with the SDK code and description.
     */
    public static void deleteLocalMessage(V2TIMMessage msg) {
        V2TIMManager.getMessageManager().deleteMessageFromLocalStorage(msg, new V2TIMCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int code, String desc) {
                ImKitLogger.debug(LOG_TAG, "deleteMessageFromLocalStorage error code = " + code
                        + ", desc = " + desc);
            }
        });
    }


}

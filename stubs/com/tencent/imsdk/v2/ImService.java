/*
 * Stand-in for the Tencent IM service (the server side of the IM SDK), in process. Not a class of
 * the SDK: the stand-in's V2TIM* classes talk to it, and tests, the app's launcher and the backend
 * stand-in use its public calls to deliver what only the server sends.
 */
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.ext.group.TIMGroupBaseInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Unlike the real IM service, every group, profile and message here lives in static maps of this
 * process and lasts only until reset() or the end of the process. Events meant for this device are
 * posted to the main looper, so they arrive after the call that caused them has returned.
 */
public class ImService {

    private static class Group {
        final Set<String> members = new HashSet<>();
        final Set<String> muted = new HashSet<>();
        final Map<String, String> nameCards = new HashMap<>();
        final Map<String, byte[]> custom = new LinkedHashMap<>();
        final List<V2TIMMessage> messages = new ArrayList<>();
        long seq;
    }

    private static final Map<String, Group> groups = new HashMap<>();
    private static final Map<String, String[]> profiles = new HashMap<>();
    private static long msgIds;

    /** Forgets every group, profile and message, and logs this device out. */
    public static synchronized void reset() {
        groups.clear();
        profiles.clear();
        V2TIMManager.getInstance().loginUser = null;
        V2TIMManager.getMessageManager().deletedLocally.clear();
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static void answer(int code, V2TIMCallback callback) {
        if (callback == null) {
            return;
        }
        if (code == 0) {
            callback.onSuccess();
        } else {
            callback.onError(code, describe(code));
        }
    }

    static String describe(int code) {
        switch (code) {
            case 6014: return "not logged in";
            case 10007: return "not a group member";
            case 10013: return "already a group member";
            case 10017: return "muted in the group";
            default: return "error " + code;
        }
    }

    /**
     * Any lookup through here creates a missing group. So join, setGroupCustom, mute, kickMember
     * and group sends all work on a group id the service has never seen, whereas the real service
     * rejects a group that does not exist.
     */
    private static Group group(String groupId) {
        return groups.computeIfAbsent(groupId, id -> new Group());
    }

    static synchronized String newMsgId() {
        return "msg-" + (++msgIds);
    }

    static synchronized int setProfile(String user, String nickname, String faceUrl) {
        if (user == null) {
            return 6014;
        }
        profiles.put(user, new String[]{nickname, faceUrl});
        return 0;
    }

    static synchronized int join(String groupId, String user) {
        if (user == null) {
            return 6014;
        }
        return group(groupId).members.add(user) ? 0 : 10013;
    }

    static synchronized int setNameCard(String groupId, String user, String nameCard) {
        Group g = groups.get(groupId);
        if (g == null || !g.members.contains(user)) {
            return 10007;
        }
        g.nameCards.put(user, nameCard);
        return 0;
    }

    static synchronized List<V2TIMGroupInfoResult> groupsInfo(List<String> groupIds) {
        List<V2TIMGroupInfoResult> results = new ArrayList<>();
        for (String id : groupIds) {
            Group g = groups.get(id);
            if (g != null) {
                // Every group reports the type AVChatRoom, and only its custom map is copied into
                // the info. The real service returns the group's actual type, name and other
                // fields.
                results.add(new V2TIMGroupInfoResult(new V2TIMGroupInfo("AVChatRoom", new TIMGroupBaseInfo(new HashMap<>(g.custom)))));
            }
        }
        return results;
    }

    static synchronized List<V2TIMMessage> messages(String groupId) {
        Group g = groups.get(groupId);
        return g == null ? Collections.emptyList() : new ArrayList<>(g.messages);
    }

    /** Takes a message this device sends; 0 or the error code. */
    static synchronized int accept(V2TIMMessage message, String user, String receiver, String groupId) {
        int code = 0;
        if (user == null) {
            code = 6014;
        } else if (groupId != null) {
            Group g = groups.get(groupId);
            code = g == null || !g.members.contains(user) ? 10007 : g.muted.contains(user) ? 10017 : 0;
        }
        if (code != 0) {
            message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
            return code;
        }
        stamp(message, user, groupId);
        message.userID = groupId == null ? receiver : null;
        return 0;
    }

    private static void stamp(V2TIMMessage message, String sender, String groupId) {
        String[] profile = profiles.getOrDefault(sender, new String[2]);
        message.sender = sender;
        message.nickName = profile[0];
        message.faceUrl = profile[1];
        message.groupID = groupId;
        message.timestamp = System.currentTimeMillis() / 1000;
        message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
        if (groupId != null) {
            Group g = group(groupId);
            message.seq = ++g.seq;
            message.nameCard = g.nameCards.get(sender);
            g.messages.add(message);
        }
    }

    // ---- the service's own side ----

    /** Sets a group's custom data (LikeNum, ShelfInfo, ShelfMobileUrl), as getGroupsInfo returns it. */
    public static synchronized void setGroupCustom(String groupId, String key, String value) {
        group(groupId).custom.put(key, value.getBytes(StandardCharsets.UTF_8));
    }

    /** Mutes or unmutes a member: its messages then fail with 10017. */
    public static synchronized void mute(String groupId, String user, boolean muted) {
        if (muted) {
            group(groupId).muted.add(user);
        } else {
            group(groupId).muted.remove(user);
        }
    }

    /** The messages the group holds, oldest first. */
    public static List<V2TIMMessage> groupMessages(String groupId) {
        return messages(groupId);
    }

    /** Another user's group text message. */
    public static V2TIMMessage sendGroupText(String groupId, String sender, String nickname, String text) {
        V2TIMMessage message = V2TIMManager.getMessageManager().createTextMessage(text);
        return deliverGroup(message, groupId, sender, nickname);
    }

    /** Another user's group custom message (an image is a custom message too). */
    public static V2TIMMessage sendGroupCustom(String groupId, String sender, String nickname, String data) {
        V2TIMMessage message = V2TIMManager.getMessageManager().createCustomMessage(data.getBytes(StandardCharsets.UTF_8));
        return deliverGroup(message, groupId, sender, nickname);
    }

    private static V2TIMMessage deliverGroup(V2TIMMessage message, String groupId, String sender, String nickname) {
        synchronized (ImService.class) {
            message.msgID = newMsgId();
            profiles.putIfAbsent(sender, new String[]{nickname, null});
            stamp(message, sender, groupId);
        }
        post(() -> {
            String me = V2TIMManager.getInstance().loginUser;
            if (me != null && !me.equals(sender) && isMember(groupId, me)) {
                for (V2TIMAdvancedMsgListener l : V2TIMManager.getMessageManager().listeners) {
                    l.onRecvNewMessage(message);
                }
            }
        });
        return message;
    }

    /** A one-to-one custom message from sender to user. */
    public static void sendC2CCustom(String user, String sender, String data) {
        V2TIMMessage message = V2TIMManager.getMessageManager().createCustomMessage(data.getBytes(StandardCharsets.UTF_8));
        synchronized (ImService.class) {
            message.msgID = newMsgId();
            stamp(message, sender, null);
            message.userID = sender;
        }
        post(() -> {
            if (user.equals(V2TIMManager.getInstance().loginUser)) {
                for (V2TIMAdvancedMsgListener l : V2TIMManager.getMessageManager().listeners) {
                    l.onRecvNewMessage(message);
                }
            }
        });
    }

    /** Group system data (onReceiveRESTCustomData) to the group's members. */
    public static void sendGroupSystem(String groupId, String data) {
        post(() -> {
            V2TIMManager manager = V2TIMManager.getInstance();
            if (manager.loginUser != null && isMember(groupId, manager.loginUser) && manager.groupListener != null) {
                manager.groupListener.onReceiveRESTCustomData(groupId, data.getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /** Removes a member from a group; this device hears of it if it was in the group. */
    public static void kickMember(String groupId, String user) {
        boolean wasMember;
        synchronized (ImService.class) {
            wasMember = group(groupId).members.remove(user);
        }
        post(() -> {
            V2TIMManager manager = V2TIMManager.getInstance();
            String me = manager.loginUser;
            if (wasMember && me != null && (me.equals(user) || isMember(groupId, me)) && manager.groupListener != null) {
                V2TIMGroupMemberInfo op = new V2TIMGroupMemberInfo();
                // The operator is always the fixed id "administrator", not whoever performed the
                // kick.
                op.userID = "administrator";
                V2TIMGroupMemberInfo kicked = new V2TIMGroupMemberInfo();
                kicked.userID = user;
                manager.groupListener.onMemberKicked(groupId, op, Collections.singletonList(kicked));
            }
        });
    }

    /** Logs the user out of this device, as when it logs in elsewhere. */
    public static void kickOffline(String user) {
        post(() -> {
            V2TIMManager manager = V2TIMManager.getInstance();
            if (user.equals(manager.loginUser)) {
                manager.loginUser = null;
                if (manager.sdkListener != null) {
                    manager.sdkListener.onKickedOffline();
                }
            }
        });
    }

    public static synchronized boolean isMember(String groupId, String user) {
        Group g = groups.get(groupId);
        return g != null && g.members.contains(user);
    }
}

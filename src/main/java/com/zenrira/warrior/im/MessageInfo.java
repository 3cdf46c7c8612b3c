/*
 * Holds one chat message for display: its sender, type, time, send status, sequence number, custom
 * data strings and a role style that decides how the sender's tag is drawn. Each instance starts
 * with a random UUID as its id, NORMAL status and the OTHER role, and being marked as self forces
 * the SELF style.
 */
package com.zenrira.warrior.im;

import android.text.TextUtils;

import java.util.UUID;

public class MessageInfo {
    private final String TAG = "MessageInfo";

    /**
     * These codes are stored in msgType. The default value 0 equals MSG_TYPE_TEXT, and
     * MessageInfoNotice reports MSG_TYPE_NOTICE.
     */
    public static final int MSG_TYPE_TEXT = 0;
    public static final int MSG_TYPE_IMAGE = 32;
    public static final int MSG_TYPE_NOTICE = 144;

    /**
     * These send states are held in status; new instances start at MSG_STATUS_NORMAL.
     */
    public static final int MSG_STATUS_NORMAL = 0;
    public static final int MSG_STATUS_SENDING = 1;
    public static final int MSG_STATUS_SEND_SUCCESS = 2;
    public static final int MSG_STATUS_SEND_FAIL = 3;
    private boolean self;
    private String fromUser;
    private String nickname;
    private int msgType;
    //角色的样式, 如自己, 助教....
    private RoleStyle roleStyle = RoleStyle.OTHER;
    private String customStaticData;
    private String customPayloadData;
    /**
     * Each instance gets a fresh random UUID, so separately created messages get distinct ids
     * unless setId assigns one.
     */
    private String id = UUID.randomUUID().toString();
    private long msgTime;
    private Object extra;
    private String faceUrl;
    private int status = MSG_STATUS_NORMAL;
    private long seq;
    private boolean fromScript;

    /**
     * A public, untyped slot for callers to fill; this class leaves it null.
     */
    public Object drawCache = null;

    /**
     * Returns false for a null or empty argument before comparing, so an empty id never matches.
     * Otherwise it does a plain equals against this message's id.
     */
    public boolean checkEquals(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        return this.id.equals(id);
    }

    public String getCustomPayloadData() {
        return customPayloadData;
    }

    public String getCustomStaticData() {
        return customStaticData;
    }

    public Object getExtra() {
        return extra;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getFromUser() {
        return fromUser;
    }

    public String getId() {
        return id;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public int getMsgType() {
        return this.msgType;
    }

    public String getNickname() {
        return this.nickname;
    }

    public long getSeq() {
        return seq;
    }

    public int getStatus() {
        return status;
    }

    public boolean isFromScript() {
        return this.fromScript;
    }

    public boolean isSelf() {
        return this.self;
    }

    public void setCustomPayloadData(String customPayloadData) {
        this.customPayloadData = customPayloadData;
    }

    public void setCustomStaticData(String customStaticData) {
        this.customStaticData = customStaticData;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public void setFromScript(boolean fromScript) {
        this.fromScript = fromScript;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Passing true also stores SELF as the role style. Passing false leaves the stored style
     * unchanged, so a message switched back from self keeps SELF until setRoleStyle is called.
     */
    public void setSelf(boolean self) {
        this.self = self;
        if (self) {
            setRoleStyle(RoleStyle.SELF);
        }
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    /**
     * Returns the nickname field; there is no separate name-card field.
     */
    @Deprecated
    public String getGroupNameCard() {
        return nickname;
    }

    public void setRoleStyle(RoleStyle roleStyle) {
        this.roleStyle = roleStyle;
    }

    /**
     * While self is true this returns SELF, whatever setRoleStyle stored; otherwise it returns the
     * stored style, which is OTHER by default.
     */
    public RoleStyle getRoleStyle() {
        if (isSelf()) {
            return RoleStyle.SELF;
        }
        return this.roleStyle;
    }

    @Override
    public String toString() {
        return "MessageInfo{" +
                "id='" + id + '\'' +
                ", extra=" + extra +
                '}';
    }
}

/*
 * A MessageInfo for notices that carries a list of notice parts and reports a fixed type and a
 * fixed extra label, whatever setMsgType and setExtra stored.
 */
package com.zenrira.warrior.im;

import com.zenrira.warrior.live.im.protocol.NoticeMsg;

import java.util.List;

public class MessageInfoNotice extends MessageInfo {
    private final String TAG = "MessageInfoNotice";
    private List<NoticeMsg.NoticeMsgPart> noticeParts;

    public List<NoticeMsg.NoticeMsgPart> getNoticeParts() {
        return noticeParts;
    }

    public void setNoticeParts(List<NoticeMsg.NoticeMsgPart> noticeParts) {
        this.noticeParts = noticeParts;
    }

    @Override
    public Object getExtra() {
        return "[通知]";
    }

    @Override
    public int getMsgType() {
        return MSG_TYPE_NOTICE;
    }
}

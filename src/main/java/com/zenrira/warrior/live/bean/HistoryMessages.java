/*
 * A plain mutable holder that pairs a list of MessageInfo items with a requestId string, exposed
 * only through getters and setters.
 */
package com.zenrira.warrior.live.bean;

import com.zenrira.warrior.im.MessageInfo;

import java.util.List;

public class HistoryMessages {

    private List<MessageInfo> messages;

    private String requestId;

    public List<MessageInfo> getMessages() {
        return messages;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setMessages(List<MessageInfo> messages) {
        this.messages = messages;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

}

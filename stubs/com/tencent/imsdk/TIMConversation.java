/* Stand-in for the Tencent IM SDK (com.tencent.imsdk): written from its callers in this tree. */
package com.tencent.imsdk;

import com.tencent.imsdk.v2.ImService;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

public class TIMConversation {
    private final String peer;

    TIMConversation(String peer) {
        this.peer = peer;
    }

    /** Deletes the group's messages from this device's local storage. */
    public void deleteLocalMessage(Object callback) {
        for (V2TIMMessage m : ImService.groupMessages(peer)) {
            V2TIMManager.getMessageManager().deleteMessageFromLocalStorage(m, null);
        }
    }
}

/* Stand-in for the Tencent IM SDK (com.tencent.imsdk): written from its callers in this tree. */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMMessageManager {
    final List<V2TIMAdvancedMsgListener> listeners = new CopyOnWriteArrayList<>();
    /** Ids of the messages deleted from this device's local storage. */
    final Set<String> deletedLocally = ConcurrentHashMap.newKeySet();

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        listeners.add(listener);
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        listeners.remove(listener);
    }

    public V2TIMMessage createTextMessage(String text) {
        V2TIMMessage message = new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_TEXT);
        message.textElem = new V2TIMTextElem(text);
        return message;
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        V2TIMMessage message = new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM);
        message.customElem = new V2TIMCustomElem(data);
        return message;
    }

    /**
     * Returns the message id at once; the callback comes later on the main thread, with seq and
     * time filled. 10007 to a non-member, 10017 to a muted member; the sender gets no echo.
     */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority,
                              boolean onlineUserOnly, Object offlinePushInfo, V2TIMSendCallback<V2TIMMessage> callback) {
        message.msgID = ImService.newMsgId();
        String user = V2TIMManager.getInstance().loginUser;
        ImService.post(() -> {
            int code = ImService.accept(message, user, receiver, groupID);
            if (callback == null) {
                return;
            }
            if (code == 0) {
                callback.onSuccess(message);
            } else {
                callback.onError(code, ImService.describe(code));
            }
        });
        return message.msgID;
    }

    public void deleteMessageFromLocalStorage(V2TIMMessage message, V2TIMCallback callback) {
        if (message.msgID != null) {
            deletedLocally.add(message.msgID);
        }
        if (callback != null) {
            ImService.post(callback::onSuccess);
        }
    }

    /** Newest first, older than lastMsg when one is given. */
    public void getGroupHistoryMessageList(String groupID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        ImService.post(() -> {
            List<V2TIMMessage> page = new ArrayList<>();
            List<V2TIMMessage> all = ImService.messages(groupID);
            for (int i = all.size() - 1; i >= 0 && page.size() < count; i--) {
                V2TIMMessage m = all.get(i);
                if (!deletedLocally.contains(m.msgID) && (lastMsg == null || m.seq < lastMsg.seq)) {
                    page.add(m);
                }
            }
            callback.onSuccess(page);
        });
    }
}

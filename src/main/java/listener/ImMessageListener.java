/*
 * Base class for IM message callbacks whose default handlers only log new messages, read receipts
 * and revocations at info level; subclasses override the events they need.
 */
package listener;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageReceipt;

import im.ImKitLogger;

import java.util.List;

public abstract class ImMessageListener {
    private static final String TAG = "ImMessageListener";

    /**
     * 接收新消息
     *
     * @param msg 消息
     */
    public void onRecvNewMessage(V2TIMMessage msg) {
        // msg must not be null, since its ID, group ID and element type are read for the log line.
        ImKitLogger.info(TAG, "onRecvNewMessage msgId:" + msg.getMsgID() + ", groupId:" + msg.getGroupID() + ", type:" + msg.getElemType());
    }

    /**
     * 接收C2C单聊已读回执
     *
     * @param receiptList 收到的单聊消息已读回执列表
     */
    public void onRecvC2CReadReceipt(List<V2TIMMessageReceipt> receiptList) {
        // The list is logged through its toString.
        ImKitLogger.info(TAG, "onRecvC2CReadReceipt receiptList:" + receiptList);
    }

    /**
     * 接收消息撤回通知
     *
     * @param msgID 撤回的消息的 ID
     */
    public void onRecvMessageRevoked(String msgID) {
        ImKitLogger.info(TAG, "onRecvMessageRevoked msgID:" + msgID);
    }

}

/*
 * Converts between Tencent IM SDK messages and the app's MessageInfo UI models. The create methods
 * build outgoing V2TIMMessage objects or local MessageInfo items for script text, images and
 * notices, with script and notice items stamped with the current time in seconds. fromV2TIMMessage
 * reads sender, nickname, cloud custom data JSON and text from an incoming message, then delegates
 * to buildMessageInfo and adds the ID and send status. Where self-ness is set, it comes from
 * comparing the sender with the SDK's logged-in user.
 */
package im;

import android.text.TextUtils;
import android.util.Log;

import com.zenrira.warrior.im.MessageInfo;
import com.zenrira.warrior.im.MessageInfoImage;
import com.zenrira.warrior.im.MessageInfoNotice;
import com.zenrira.warrior.live.im.protocol.NoticeMsg;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

import app.model.ImageMessage;
import common.Md5Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageInfoConverter {

    private static final String TAG = "MessageInfoConverter";

    /*
     * 构建文本消息
     * @param sourceMessage 源消息
     * @param cloudCustomData 消息自定义数据
     * @return 返回文本消息
     */
    public static V2TIMMessage createTextMessage(String sourceMessage, String cloudCustomData) {
        V2TIMMessage v2TIMMessage = V2TIMManager.getMessageManager().createTextMessage(sourceMessage);
        // Custom data is attached only when non-null and non-empty; otherwise the message carries
        // none.
        if(!TextUtils.isEmpty(cloudCustomData)) {
            v2TIMMessage.setCloudCustomData(cloudCustomData);
        }
        return v2TIMMessage;
    }

   /**
    * 构建自定义消息
    *
    * @param cloudCustomData 消息自定义数据
    * @return 返回自定义消息
    */
    public static V2TIMMessage createCustomMessage(String cloudCustomData) {
        // Encodes with the platform default charset; a null argument throws here because getBytes
        // is called on it.
        return V2TIMManager.getMessageManager().createCustomMessage(cloudCustomData.getBytes());
    }

    public static MessageInfo createScriptMessage(String from, String nickName, String message) {
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setFromUser(from);
        messageInfo.setNickname(nickName);
        messageInfo.setFromScript(true);
        long msgTime = System.currentTimeMillis();
        // Stored in seconds, unlike createImageMessage, which keeps the caller's msgTime
        // unchanged.
        messageInfo.setMsgTime(msgTime / 1000);
        messageInfo.setExtra(message);
        messageInfo.setMsgType(MessageInfo.MSG_TYPE_TEXT);
        return messageInfo;
    }

    public static MessageInfo createImageMessage(String from, String nickName, String faceUrl, long msgTime, long seqid, ImageMessage imageMessage) {
        try {
            MessageInfoImage messageInfo = new MessageInfoImage();
            List<ImageMessage.ImageContent.ImageInfo> imageInfos = imageMessage.getMsgContent().getImageInfos();
            // Both URLs and the size default to the first entry, so a list with no type 1 or type
            // 3 entry still yields an image; an empty list throws and the catch returns null.
            String imageUrl = imageInfos.get(0).getUrl();
            String thumbnailUrl = imageUrl;
            messageInfo.setWidth(imageInfos.get(0).getWidth());
            messageInfo.setHeight(imageInfos.get(0).getHeight());
            // When several entries share a type, the last one in the list wins; a thumbnail also
            // replaces the width and height.
            for (ImageMessage.ImageContent.ImageInfo info : imageInfos) {
                // type 3 is the thumbnail, type 1 the original image
                if (info.getType() == 3) {
                    thumbnailUrl = info.getUrl();
                    messageInfo.setWidth(info.getWidth());
                    messageInfo.setHeight(info.getHeight());
                } else if (info.getType() == 1) {
                    imageUrl = info.getUrl();
                }
            }
            messageInfo.setThumbnailUrl(thumbnailUrl);
            messageInfo.setUrl(imageUrl);
            // With msgTime 42 the ID becomes "42:" followed by the MD5 hex of the final
            // original-image URL.
            messageInfo.setId(msgTime + ":" + Md5Utils.md5Hex(imageUrl));

            String id = V2TIMManager.getInstance().getLoginUser();
            messageInfo.setFromUser(from);
            // A null from throws NullPointerException, which the catch turns into a null result.
            messageInfo.setSelf(from.equals(id));

            messageInfo.setNickname(nickName);
            messageInfo.setFaceUrl(faceUrl);
            messageInfo.setMsgTime(msgTime);
            messageInfo.setSeq(seqid);
            return messageInfo;
        } catch (Exception e) {
            ImKitLogger.error(TAG, "转换自定义图片消息失败 e:" + Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * # -----------------------------------------------------------------------------
     * # 创建一条消息通知
     * # parts            - 消息通知片段
     * # -----------------------------------------------------------------------------
     *
     * @param parts
     * @return messageInfo - 消息通知
     */
    public static MessageInfo createNoticeMessage(List<NoticeMsg.NoticeMsgPart> parts) {
        MessageInfoNotice messageInfo = new MessageInfoNotice();
        messageInfo.setNoticeParts(parts);
        long msgTime = System.currentTimeMillis();
        messageInfo.setMsgTime(msgTime / 1000);
        return messageInfo;
    }


    /**
     * fromV2TIMMessage 解析IM消息解析成UI消息
     *
     * @param data V2TIMMessage
     */
    public static MessageInfo fromV2TIMMessage(V2TIMMessage data) {
        // Null input, deleted messages and messages with no element are rejected before any field
        // is read.
        if (data == null || data.getStatus() == V2TIMMessage.V2TIM_MSG_STATUS_HAS_DELETED || data.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_NONE) {
            ImKitLogger.debug(TAG, "ele2MessageInfo parameters error");
            return null;
        }
        String sender = data.getSender();
        String nickname = data.getNickName();
        // The group name card replaces an empty nickname only in group messages.
        if (TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(data.getGroupID()) && !TextUtils.isEmpty(data.getNameCard())) {
            nickname = data.getNameCard();
        }

        String cloudCustomData = data.getCloudCustomData();
        ImKitLogger.verbose(TAG, "cloudCustomData:" + cloudCustomData);
        String customPayloadData = null;
        String customStaticData = null;
        // Both values stay null when there is no custom data or its JSON is malformed; optString
        // gives an empty string for a missing key.
        if (!TextUtils.isEmpty(cloudCustomData)) {
            try {
                JSONObject customDataMap = new JSONObject(cloudCustomData);
                customPayloadData = customDataMap.optString("customPayloadData");
                customStaticData = customDataMap.optString("customStaticData");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The text element's text becomes the extra field.
        String extra = data.getTextElem().getText();

        // Self is decided by matching the sender against the logged-in user.
        MessageInfo messageInfo = buildMessageInfo(data.getSeq(),
                data.getTimestamp(),
                sender.equals(V2TIMManager.getInstance().getLoginUser()),
                sender, nickname, data.getFaceUrl(),
                extra, customPayloadData, customStaticData);
        // The SDK message ID is set after building because buildMessageInfo takes none.
        messageInfo.setId(data.getMsgID());
        // Send status is mapped only for the user's own messages; other statuses and received
        // messages keep MessageInfo's default.
        if (messageInfo.isSelf()) {
            if (data.getStatus() == V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL) {
                messageInfo.setStatus(MessageInfo.MSG_STATUS_SEND_FAIL);
            } else if (data.getStatus() == V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC) {
                messageInfo.setStatus(MessageInfo.MSG_STATUS_SEND_SUCCESS);
            } else if (data.getStatus() == V2TIMMessage.V2TIM_MSG_STATUS_SENDING) {
                messageInfo.setStatus(MessageInfo.MSG_STATUS_SENDING);
            }
        }
        return messageInfo;
    }

    /**
     * buildMessageInfo 构造消息数据对象
     *
     * @param seq               消息seq
     * @param msgTime           消息时间
     * @param self              是否是自己发的消息
     * @param fromUser          发送消息的用户
     * @param nickname          昵称
     * @param faceUrl
     * @param extra
     * @param customPayloadData
     * @param customStaticData
     * @return MessageInfo
     */
    public static MessageInfo buildMessageInfo(long seq, long msgTime, boolean self, String fromUser, String nickname,
                                               String faceUrl, String extra, String customPayloadData, String customStaticData) {
        MessageInfo info = new MessageInfo();
        info.setFromUser(fromUser);
        info.setSelf(self);
        info.setNickname(nickname);
        info.setFaceUrl(faceUrl);
        info.setExtra(extra);
        info.setCustomPayloadData(customPayloadData);
        info.setCustomStaticData(customStaticData);
        info.setSeq(seq);
        info.setMsgTime(msgTime);
        // Each message built here is typed as text, including ones that carry custom payload data.
        info.setMsgType(MessageInfo.MSG_TYPE_TEXT);
        return info;
    }

}

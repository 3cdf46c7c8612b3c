package listener;

import com.tencent.imsdk.v2.V2TIMGroupChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;

import im.ImKitLogger;

import java.util.List;
import java.util.Map;

/**
 * Default handlers only log; subclasses override the group events they act on. Members and lists
 * are logged through their toString, and null prints as "null".
 */
public abstract class ImGroupListener {

    private static final String TAG = "ImGroupListener";

    /**
     * 创建群
     */
    public void onGroupCreated(String groupId) {
        ImKitLogger.info(TAG, "onGroupCreated groupID:" + groupId);
    }

    /**
     * 群成员加入
     *
     * @param groupId    群ID
     * @param memberList 成员列表
     */
    public void onMemberEnter(String groupId, List<V2TIMGroupMemberInfo> memberList) {
        // memberList must not be null because its size is read.
        ImKitLogger.info(TAG, "onMemberEnter groupID:" + groupId + ", size:" + memberList.size());
    }

    /**
     * 群成员离开
     *
     * @param groupId    群ID
     * @param opUserinfo 成员信息
     */
    public void onMemberLeave(String groupId, V2TIMGroupMemberInfo opUserinfo) {
        // opUserinfo must not be null because its user ID is read.
        ImKitLogger.info(TAG, "onMemberLeave groupID:" + groupId + ", memberID:" + opUserinfo.getUserID());
    }

    /**
     * 取消管理员
     *
     * @param groupId    群ID
     * @param opUser     操作人
     * @param memberList 成员列表
     */
    public void onRevokeAdministrator(String groupId, V2TIMGroupMemberInfo opUser,
                                      List<V2TIMGroupMemberInfo> memberList) {
        ImKitLogger.info(TAG, "onRevokeAdministrator groupID:" + groupId + ", opUser:" + opUser + ", memberList:" + memberList);
    }

    /**
     * 群解散
     *
     * @param groupId 群ID
     * @param opUser  操作人
     */
    public void onGroupDismissed(String groupId, V2TIMGroupMemberInfo opUser) {
        ImKitLogger.info(TAG, "onGroupDismissed groupID:" + groupId + ", opUser:" + opUser);
    }

    /**
     * 群成员邀请
     *
     * @param groupId    群ID
     * @param opUser     操作人
     * @param memberList 成员列表
     */
    public void onMemberInvited(String groupId, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {

        ImKitLogger.info(TAG, "onMemberInvited groupID:" + groupId + ", opUser:" + opUser + ", memberList:" + memberList);
    }

    /**
     * 群成员踢出
     *
     * @param groupId    群ID
     * @param opUser     操作人
     * @param memberList 成员列表
     */
    public void onMemberKicked(String groupId, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
        ImKitLogger.info(TAG, "onMemberKicked groupID:" + groupId + ", opUser:" + opUser + ", memberList:" + memberList);
    }

    /**
     * 群信息改变
     *
     * @param groupId     群ID
     * @param changeInfos 改变信息
     */
    public void onGroupInfoChanged(String groupId, List<V2TIMGroupChangeInfo> changeInfos) {
        // A null changeInfos logs an empty list; every entry ends with " , ", including the last.
        StringBuilder info = new StringBuilder();
        if (changeInfos != null) {
            for (V2TIMGroupChangeInfo changeInfo : changeInfos) {
                // Type and key are appended with no separator between them.
                info.append("type").append(":").append(changeInfo.getType()).append(changeInfo.getKey()).append(":").append(changeInfo.getValue()).append(" , ");
            }
        }
        ImKitLogger.info(TAG, "onGroupInfoChanged groupID:" + groupId + ", changeInfos:" + info);
    }

    /**
     * 群被回收
     *
     * @param groupID 群ID
     * @param opUser  操作人
     */
    public void onGroupRecycled(String groupID, V2TIMGroupMemberInfo opUser) {
        ImKitLogger.info(TAG, "onGroupRecycled groupID:" + groupID + ", opUser:" + opUser);
    }

    /**
     * 群成员信息变更
     */
    public void onMemberInfoChanged(String groupId, List<V2TIMGroupMemberChangeInfo> memberChangeInfoList) {
        ImKitLogger.info(TAG, "onMemberInfoChanged groupID:" + groupId + ", memberChangeInfoList:" + memberChangeInfoList);
    }

    /**
     * 退出群
     *
     * @param groupId 群ID
     */
    public void onQuitFromGroup(String groupId) {
        ImKitLogger.info(TAG, "onQuitFromGroup groupID:" + groupId);
    }

    /**
     * 收到申请
     *
     * @param groupId  群ID
     * @param opUser   操作人
     * @param opReason 申请理由
     */
    public void onReceiveJoinApplication(String groupId, V2TIMGroupMemberInfo opUser, String opReason) {
        ImKitLogger.info(TAG, "onReceiveJoinApplication groupID:" + groupId + ", member:" + opUser + ", opReason:" + opReason);
    }

    /**
     * 申请已被处理
     *
     * @param groupId     群ID
     * @param opUser      操作人
     * @param isAgreeJoin 同意加群
     * @param opReason    理由
     */
    public void onApplicationProcessed(String groupId, V2TIMGroupMemberInfo opUser, boolean isAgreeJoin, String opReason) {
        ImKitLogger.info(TAG, "onApplicationProcessed groupID:" + groupId + ", opUser:" + opUser + ", isAgreeJoin:" + isAgreeJoin + ", opReason:" + opReason);
    }

    /**
     * 授予管理员
     *
     * @param groupId    群ID
     * @param opUser     操作人
     * @param memberList 成员列表
     */
    public void onGrantAdministrator(String groupId, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
        ImKitLogger.info(TAG, "onGrantAdministrator groupID:" + groupId + ", opUser:" + opUser + ", memberList:" + memberList);
    }

    /**
     * 接收自定义数据
     */
    public void onReceiveRESTCustomData(String groupID, byte[] customData) {
        // customData must not be null; it is decoded with the platform default charset.
        ImKitLogger.info(TAG, "onReceiveRESTCustomData groupID:" + groupID + ", customData:" + new String(customData));
    }

    /**
     * 群属性变化
     */
    public void onGroupAttributeChanged(String groupID, Map<String, String> groupAttributeMap) {
        ImKitLogger.info(TAG, "onGroupAttributeChanged groupID:" + groupID + ", groupAttributeMap:" + groupAttributeMap);
    }

}

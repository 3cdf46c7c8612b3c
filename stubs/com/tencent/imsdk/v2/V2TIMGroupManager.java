/* Stand-in for the Tencent IM SDK (com.tencent.imsdk): written from its callers in this tree. */
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMGroupManager {

    /** The name card shows on this member's messages sent afterwards. */
    public void setGroupMemberInfo(String groupID, V2TIMGroupMemberFullInfo info, V2TIMCallback callback) {
        ImService.post(() -> ImService.answer(ImService.setNameCard(groupID, info.userID, info.nameCard), callback));
    }

    /** One result for each group that exists; its custom data in a private field of V2TIMGroupInfo. */
    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        ImService.post(() -> callback.onSuccess(ImService.groupsInfo(groupIDList)));
    }
}

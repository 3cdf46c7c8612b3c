/* Stand-in for the Tencent IM SDK (com.tencent.imsdk): written from its callers in this tree. */
package com.tencent.imsdk.v2;

public class V2TIMGroupInfoResult {
    final V2TIMGroupInfo groupInfo;

    V2TIMGroupInfoResult(V2TIMGroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    public V2TIMGroupInfo getGroupInfo() {
        return groupInfo;
    }
}

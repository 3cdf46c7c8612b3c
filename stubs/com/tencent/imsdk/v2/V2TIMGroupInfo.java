/* Stand-in for the Tencent IM SDK (com.tencent.imsdk): written from its callers in this tree. */
package com.tencent.imsdk.v2;

import com.tencent.imsdk.ext.group.TIMGroupBaseInfo;

/** The group's custom data sits in a private field, where GroupInfoParser reads it by reflection. */
public class V2TIMGroupInfo {
    private final TIMGroupBaseInfo timGroupBaseInfo;
    private final String groupType;

    V2TIMGroupInfo(String groupType, TIMGroupBaseInfo baseInfo) {
        this.groupType = groupType;
        this.timGroupBaseInfo = baseInfo;
    }

    public String getGroupType() {
        return groupType;
    }
}

/* Stand-in for the Tencent IM SDK (com.tencent.imsdk): written from its callers in this tree. */
package com.tencent.imsdk.ext.group;

import java.util.Map;

public class TIMGroupBaseInfo {
    private final Map<String, byte[]> custom;

    public TIMGroupBaseInfo(Map<String, byte[]> custom) {
        this.custom = custom;
    }

    public Map<String, byte[]> getCustom() {
        return custom;
    }
}

/* Stand-in for the Tencent IM SDK (com.tencent.imsdk): written from its callers in this tree. */
package com.tencent.imsdk.ext.group;

import java.util.Map;

public class TIMGroupDetailInfo {
    public Map<String, byte[]> getCustom() {
        return null;
    }
}

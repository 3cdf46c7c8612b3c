/* Stand-in for the Tencent IM SDK (com.tencent.imsdk): written from its callers in this tree. */
package com.tencent.imsdk.v2;

public class V2TIMGroupTipsElem {
    int type;

    public int getType() {
        return type;
    }
}

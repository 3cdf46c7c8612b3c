/* Stand-in for the Tencent IM SDK (com.tencent.imsdk): written from its callers in this tree. */
package com.tencent.imsdk;

public enum TIMConversationType {
    Group
}

/* Stand-in for the Tencent IM SDK (com.tencent.imsdk): written from its callers in this tree. */
package com.tencent.imsdk;

/** The older API: only what clearGroupMessages calls. */
public class TIMManager {
    private static final TIMManager instance = new TIMManager();

    public static TIMManager getInstance() {
        return instance;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(peer);
    }
}

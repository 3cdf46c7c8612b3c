/* Stand-in for the Tencent IM SDK (com.tencent.imsdk): written from its callers in this tree. */
package com.tencent.imsdk.v2;

import android.content.Context;

/**
 * This device's client of the in-process IM service (ImService). Every callback comes after the
 * call has returned, on the main thread.
 */
public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    private static final V2TIMManager instance = new V2TIMManager();
    private static final V2TIMGroupManager groupManager = new V2TIMGroupManager();
    private static final V2TIMMessageManager messageManager = new V2TIMMessageManager();

    V2TIMSDKListener sdkListener;
    V2TIMGroupListener groupListener;
    volatile String loginUser;

    public static V2TIMManager getInstance() {
        return instance;
    }

    public static V2TIMGroupManager getGroupManager() {
        return groupManager;
    }

    public static V2TIMMessageManager getMessageManager() {
        return messageManager;
    }

    /** May be called again: the newest listener replaces the old one. */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config, V2TIMSDKListener listener) {
        sdkListener = listener;
        return true;
    }

    public void unInitSDK() {
        sdkListener = null;
    }

    public void setGroupListener(V2TIMGroupListener listener) {
        groupListener = listener;
    }

    /** Logging in again as the same user succeeds. */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        ImService.post(() -> {
            if (userID == null || userID.isEmpty() || userSig == null || userSig.isEmpty()) {
                callback.onError(70001, "userSig invalid");
                return;
            }
            loginUser = userID;
            callback.onSuccess();
        });
    }

    public void logout(V2TIMCallback callback) {
        ImService.post(() -> {
            loginUser = null;
            callback.onSuccess();
        });
    }

    public String getLoginUser() {
        return loginUser;
    }

    public int getLoginStatus() {
        return loginUser != null ? V2TIM_STATUS_LOGINED : V2TIM_STATUS_LOGOUT;
    }

    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        String user = loginUser;
        ImService.post(() -> ImService.answer(ImService.setProfile(user, info.nickname, info.faceUrl), callback));
    }

    /** A member joining again gets 10013. */
    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        String user = loginUser;
        ImService.post(() -> ImService.answer(ImService.join(groupID, user), callback));
    }
}

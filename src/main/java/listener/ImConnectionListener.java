/*
 * Base class for IM connection callbacks whose default handlers only log each event at warning
 * level under the ImConnectionListener tag; it declares no abstract methods, so subclasses
 * override just the events they act on.
 */
package listener;

import com.tencent.imsdk.v2.V2TIMUserFullInfo;

import im.ImKitLogger;

public abstract class ImConnectionListener {

    private static final String TAG = "ImConnectionListener";

    /**
     * 连接中
     */
    public void onConnecting() {
        ImKitLogger.warn(TAG, "onConnecting");
    }

    /**
     * 连接成功
     */
    public void onConnected() {
        ImKitLogger.warn(TAG, "onConnected");
    }

    /**
     * 踢下线通知
     */
    public void onForceOffline() {
        ImKitLogger.warn(TAG, "onForceOffline");
    }

    /**
     * 票据过期通知
     */
    public void onUserSigExpired() {
        ImKitLogger.warn(TAG, "onUserSigExpired");

    }

    /**
     * 连接断开
     *
     * @param code  错误代码
     * @param error 错误信息
     */
    public void onDisconnected(int code, String error) {
        // With code 1 and error "x" the line reads "onDisconnected, code:1|desc:x".
        ImKitLogger.warn(TAG, "onDisconnected, code:" + code + "|desc:" + error);
    }

    /**
     * 用户的资料变更通知
     *
     * @param selfInfo 个人信息
     */
    public void onSelfInfoUpdated(V2TIMUserFullInfo selfInfo) {
        // The info is logged through its toString, so null prints as "null".
        ImKitLogger.warn(TAG, "onSelfInfoUpdated, info:" + selfInfo);
    }

}

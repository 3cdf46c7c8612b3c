/*
 * Static entry point for the IM layer: every method forwards its arguments unchanged to the
 * matching static method of IMKitImpl and returns whatever that returns, so all state, listener
 * lists and SDK handling live there. Call init before login or any other request, and call destroy
 * when done, which also drops every registered listener.
 */
package com.zenrira.warrior.im;

import android.content.Context;

import com.zenrira.warrior.im.base.IMKitCallback;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMMessage;

import listener.ImConnectionListener;
import listener.ImGroupListener;
import listener.ImMessageListener;

import java.util.List;

public class IMKit {

    /**
     * sdkAppID goes straight to the SDK; debugMode only picks the SDK log level.
     */
    public static void init(Context context,int sdkAppID ,boolean debugMode) {
        IMKitImpl.init(context,sdkAppID,debugMode);
    }

    public static void destroy() {
        IMKitImpl.destroy();
    }

    public static void setGroupNameCard(String groupId,String nameCard,IMKitCallback callback){
        IMKitImpl.setGroupNameCard(groupId,nameCard,callback);
    }

    public static void setSelfInfo(String nickName , String faceUrl , IMKitCallback callback){
        IMKitImpl.setSelfInfo(nickName, faceUrl, callback);
    }

    /**
     * Adding null, or a listener that is already registered, has no effect; removing null is
     * ignored too.
     */
    public static void addConnectListener(ImConnectionListener connectListener){
        IMKitImpl.addConnectListener(connectListener);
    }

    public static void removeConnectListener(ImConnectionListener connectListener){
        IMKitImpl.removeConnectListener(connectListener);
    }

    public static void addGroupListener(ImGroupListener groupListener){
        IMKitImpl.addGroupListener(groupListener);
    }

    public static void removeGroupListener(ImGroupListener groupListener){
        IMKitImpl.removeGroupListener(groupListener);
    }

    public static void addMessageListener(ImMessageListener messageListener){
        IMKitImpl.addMessageListener(messageListener);
    }

    public static void removeMessageListener(ImMessageListener messageListener){
        IMKitImpl.removeMessageListener(messageListener);
    }


    public static void logout(IMKitCallback callback){
        IMKitImpl.logout(callback);
    }

    /**
     * studentId is used as the SDK user ID for login.
     */
    public static void login(String studentId,String userSig , IMKitCallback callback){
        IMKitImpl.login(studentId, userSig, callback);
    }

    public static boolean isLoggedIn(){
        return IMKitImpl.isLoggedIn();
    }

    public static void joinGroup(String chatId,String reason,IMKitCallback callback){
        IMKitImpl.joinGroup(chatId, reason, callback);
    }

    public static void getGroupInfo(String chatId, IMKitCallback<V2TIMGroupInfo> callback) {
        IMKitImpl.getGroupInfo(chatId,callback);
    }

    /**
     * count and lastMsg are passed through to the SDK for paging, and the messages reach callback
     * as a list.
     */
    public static void getGroupHistoryMessages(String chatId , int count,V2TIMMessage lastMsg, IMKitCallback<List<V2TIMMessage>> callback) {
        IMKitImpl.getGroupHistoryMessages(chatId,count,lastMsg,callback);
    }

    /**
     * The message ID is returned synchronously, while the outcome arrives later through callback.
     */
    public static String sendMessage(V2TIMMessage v2TIMMessage, String userId,
                           int priority, IMKitCallback<V2TIMMessage> callback) {
        return IMKitImpl.sendMessage(v2TIMMessage, userId, priority, callback);
    }

    public static void deleteLocalMessage(V2TIMMessage msg){
        IMKitImpl.deleteLocalMessage(msg);
    }
}

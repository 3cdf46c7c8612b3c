package com.zenrira.warrior.im.base;

/**
 * 功能描述:imSdk回调
 */
public interface IMKitCallback<T> {

    //成功
    void onSuccess(T result);

    //失败
    void onError(String context, int errorCode, String errorMsg);
}

package com.zenrira.warrior.core.http;

/**
 * Http callback (this is invoked in main thread)
 */
public interface Callback<T> {

    /**
     *
     * @param code
     *         <li>ERROR_UNKNOWN_HOST = -3 未知 host ｜ 网路异常</li>
     *         <li>ERROR_TIMEOUT         = -2 链接超时</li>
     *         <li>ERROR_IO              = -1 未知IO异常</li>
     *         <li>ERROR_JSON            = -4 json解析异常</li>
     *         <li>ERROR_UNKNOWN         = 0 未知异常</li>
     */
    void onFailure(int code, String message, Throwable e);

    /**
     * Called on the main thread at most once per request, and only while it is not cancelled.
     */
    void onSuccess(T data);
}

package com.zenrira.warrior.core.http;

/**
 * Http error code
 */
public interface ErrorCodes {

    /**
     * 网络异常|未知主机
     */
    int ERROR_UNKNOWN_HOST = -3;


    /**
     * 链接超时
     */
    int ERROR_TIMEOUT = -2;

    /**
     * 未知网络异常
     */
    int ERROR_IO = -1;

    /**
     * json 数据异常
     */
    int ERROR_JSON = -4;

    /**
     * 未知异常
     */
    int ERROR_UNKNOWN = 0;
}

package com.zenrira.warrior.core.env;

/**
 * Environments the SDK can run against, from development to production.
 */
public enum RunMode {

    // 开发环境
    DEV,

    // 测试环境
    TEST,

    // 预上线环境
    PRE,

    // 生产环境
    ONLINE,

}

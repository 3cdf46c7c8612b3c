package com.zenrira.warrior.live;

/**
 * 播放器相关状态
 */
public enum PlayState {
    //准备
    READYED,
    //准备中
    PREPAREING,
    //已经准备好，可以播放了
    PREPARED,
    //卡顿
    BUFFERING,
    //卡顿结束
    BUFFERING_END,
    //播放完成
    FINISHED,
    //错误
    ERROR
}

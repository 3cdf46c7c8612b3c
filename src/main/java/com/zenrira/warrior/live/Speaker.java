/*
 * Holds a live-room member's uid and nickname, both fixed at construction, plus a self flag that
 * only setSelf changes.
 */
package com.zenrira.warrior.live;

/**
 * 直播间互动成员
 */
public class Speaker {
    private final String uid;
    private final String nickname;
    private boolean self;

    public Speaker(String uid, String nickname) {
        this.uid = uid;
        this.nickname = nickname;
    }

    public String getUid() {
        return uid;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }
}

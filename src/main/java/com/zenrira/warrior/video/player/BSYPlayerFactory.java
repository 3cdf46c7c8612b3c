package com.zenrira.warrior.video.player;

public class BSYPlayerFactory {

    /**
     * 创建video播放器
     *
     * @param accessToken token
     * @param tenantId 租户id
     * @param userId 用户id
     * @return 播放器
     */
    public static IMediaPlayer createMediaPlayer(String tenantId, String accessToken, String userId) {
        // Callers pass tenantId first, but the constructor takes accessToken first, so the first
        // two arguments swap here.
        return new BsyMediaPlayer(accessToken, tenantId, userId);
    }
}

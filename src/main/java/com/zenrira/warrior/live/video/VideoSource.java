/*
 * Immutable description of one stream: VideoPlayer opens its url and tags position and stall
 * reports with its streamId, while definition is held alongside them.
 */
package com.zenrira.warrior.live.video;

/**
 * 直播视频流：流 id、播放地址与请求的清晰度
 */
public class VideoSource {
    private final String streamId;
    private final String url;
    private final String definition;

    public VideoSource(String streamId, String url, String definition) {
        this.streamId = streamId;
        this.url = url;
        this.definition = definition;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getUrl() {
        return url;
    }

    public String getDefinition() {
        return definition;
    }
}

package com.zenrira.demo.video.controller;

/**
 * Single-method callback that is handed a play URL when the video changes.
 */
public interface VideoChangeListener {
    void change(String playUrl);
}

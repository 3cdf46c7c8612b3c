package com.zenrira.demo.video.controller;

/**
 * Single-method callback that is handed the new media's contentId when the video changes.
 */
public interface VideoChangeListener {
    void change(String contentId);
}

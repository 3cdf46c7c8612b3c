/*
 * Holds the four arguments of one ReportManager.send call, so ReportHandler can keep the call in
 * its queue and replay it unchanged. The tag also selects which tasks failByTag and cancelByTag
 * remove.
 */
package com.zenrira.warrior.report.enclosure;

import app.async.ResultListener;
import app.playback.retry.RetryMode;

public class ReportTask {

    public ReportEvent           event;
    public ResultListener<Object> callback;
    /**
     * Must be non-null while the task is queued, since ReportHandler calls equals on it.
     */
    public String     tag;
    public RetryMode retryMode;

    public ReportTask(RetryMode retryMode, ReportEvent event, String tag, ResultListener<Object> callback) {
        this.retryMode = retryMode;
        this.event = event;
        this.tag = tag;
        this.callback = callback;
    }

    public void setRetryMode(RetryMode retryMode) {
        this.retryMode = retryMode;
    }

    public ResultListener<Object> getCallback() {
        return callback;
    }

    public RetryMode getRetryMode() {
        return retryMode;
    }

    public String getTag() {
        return tag;
    }

    public ReportEvent getEvent() {
        return event;
    }

    public void setEvent(ReportEvent event) {
        this.event = event;
    }

    public void setCallback(ResultListener<Object> callback) {
        this.callback = callback;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}

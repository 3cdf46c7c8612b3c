/*
 * Wraps an event, a retry mode and a key as an observable. Subscribing sends the event through
 * ReportManager, with the listener as its result callback. The key is the tag under which
 * ReportManager caches the token and queues the task, so requests that share a key share one
 * token.
 */
package com.zenrira.warrior.report.enclosure;

import app.async.AbstractObservable;
import app.async.ResultListener;
import app.playback.retry.RetryMode;
import app.util.Preconditions;

public class ReportRequest extends AbstractObservable<Object> {
    private String key;
    private RetryMode retryMode;
    private ReportEvent event;

    public ReportRequest(RetryMode retryMode, ReportEvent event, String key) {
        this.retryMode = retryMode;
        this.event = event;
        this.key = key;
    }

    public ReportEvent getEvent() {
        return event;
    }

    public RetryMode getRetryMode() {
        return retryMode;
    }

    @Override
    public void subscribe(ResultListener<Object> listener) {
        // event and key must be non-null. retryMode may be null and is passed on as is.
        Preconditions.checkNotNull(event, "请输入请求参数");
        Preconditions.checkNotNull(key, "请输入请求参数");
        ReportManager.getInstance().send(retryMode, event, key, listener);
    }

    /**
     * build does no checks, so a missing event or key is caught only on subscribe.
     */
    public static class RequestBuilder {
        public ReportEvent event;
        public RetryMode retryMode;
        private String     key;

        public RequestBuilder withRetryMode(RetryMode retryMode) {
            this.retryMode = retryMode;
            return this;
        }

        public RequestBuilder withEvent(ReportEvent event) {
            this.event = event;
            return this;
        }

        public RequestBuilder withKey(String key) {
            this.key = key;
            return this;
        }

        public ReportRequest build() {
            return new ReportRequest(retryMode, event, key);
        }

    }
}

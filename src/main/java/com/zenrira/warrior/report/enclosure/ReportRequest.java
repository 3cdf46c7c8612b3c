package com.zenrira.warrior.report.enclosure;

import app.async.AbstractObservable;
import app.async.ResultListener;
import app.playback.retry.RetryMode;
import app.util.Preconditions;

/**
 * One-shot report call. subscribe hands event and key straight to ReportManager.send.
 */
public class ReportRequest extends AbstractObservable<Object> {
    private String key;
    private RetryMode request;
    private ReportEvent event;

    public ReportRequest(RetryMode request, ReportEvent event, String key) {
        this.request = request;
        this.event = event;
        this.key = key;
    }

    public ReportEvent getEvent() {
        return event;
    }

    public RetryMode getRequest() {
        return request;
    }

    @Override
    public void subscribe(ResultListener<Object> listener) {
        // event and key must be non-null. request may be null and is passed on as is.
        Preconditions.checkNotNull(event, "请输入请求参数");
        Preconditions.checkNotNull(key, "请输入请求参数");
        ReportManager.getInstance().send(request, event, key, listener);
    }

    /**
     * key becomes the tag that chooses which access token signs the event.
     */
    public static class RequestBuilder {
        public ReportEvent event;
        public RetryMode request;
        private String     key;

        public RequestBuilder withRequest(RetryMode request) {
            this.request = request;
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
            return new ReportRequest(request, event, key);
        }

    }
}

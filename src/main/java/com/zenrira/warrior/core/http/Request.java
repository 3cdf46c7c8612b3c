/*
 * Describes one HTTP call and carries its cancellation flag. Builder fills url, method, headers,
 * body, tag, expected API codes and an optional RequestTracker. build checks the url, and the
 * constructor takes the builder's header map and code set as they are rather than copying them.
 * HttpExecutor reads disposed between steps and at delivery, so cancel() only suppresses later
 * steps and callbacks; it does not interrupt a connection already in progress.
 */
package com.zenrira.warrior.core.http;

import net.rentarex.RequestTracker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;

public final class Request implements Cancelable {

    public final String url;
    public final String method;
    public final Map<String, String> headers;
    public final RequestBody body;
    public final Object tag;
    public final HashSet<Integer> expectedCodes;
    public final RequestTracker tracker;
    /**
     * Set by cancel and by each delivery in HttpExecutor; after construction, this class only ever
     * sets it to true.
     */
    public boolean disposed;

    public Request(Builder builder){
        this.url = builder.url;
        this.method = builder.method;
        this.headers = builder.headers;
        this.body = builder.body;
        this.tag = builder.tag;
        this.expectedCodes = builder.expectedCodes;

        this.disposed = false;
        this.tracker = builder.tracker;
    }

    /**
     * Throws NullPointerException if Builder.headers replaced the map with null.
     */
    public String getHeader(String key) {
        return headers.get(key);
    }

    /**
     * @return {@code true} this call has been canceled.
     */
    @Override
    public boolean isCanceled() {
        return disposed;
    }

    public String getMethod() {
        return method;
    }

    public RequestBody getBody() {
        return body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Object getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "Request{" +
                "url='" + url + '\'' +
                ", method='" + method + '\'' +
                ", headers=" + headers +
                ", body=" + body +
                ", tag=" + tag +
                ", isDispose=" + disposed +
                '}';
    }

    /**
     * dispose current request
     */
    @Override
    public void cancel() {
        disposed = true;
    }

    public static class Builder{
        public String url;
        public String method;
        public Map<String, String> headers;
        public RequestBody body;
        public Object tag;
        public HashSet<Integer> expectedCodes;
        public RequestTracker tracker;

        public Builder(){
            this(null);
        }

        /**
         * Defaults are GET, an empty header map and expected API codes {1}. expectCodes adds to
         * this set, so code 1 stays accepted: expectCodes(0, 2) accepts 0, 1 and 2.
         */
        public Builder(RequestTracker tracker){
            this.method = "GET";
            this.headers = new HashMap<>();

            this.expectedCodes = new HashSet<>();
            this.expectedCodes.add(1);
            this.tracker = tracker;
        }

        public Builder addHeader(String key, String value){
            headers.put(key, value);
            return this;
        }

        public Builder url(String url){
            Objects.requireNonNull(url, "url == null");
            this.url = url;
            return this;
        }

        public Builder removeHeader(String key){
            headers.remove(key);
            return this;
        }

        /**
         * Replaces the map that addHeader and removeHeader work on, so headers added earlier are
         * dropped and later calls change the given map itself.
         */
        public Builder headers(Map<String, String> headers){
            this.headers = headers;
            return this;
        }

        public Builder get(){
            return method("GET", null);
        }

        public Builder post(RequestBody body){
            return method("POST", body);
        }
        /**
         * The method string is compared exactly, so "post" in lower case skips the body check.
         */
        public Builder method(String method, RequestBody body){
            if(method.equals("POST")){
                Objects.requireNonNull(body, "body is not null");
            }
            this.method = method;
            this.body = body;
            return this;
        }

        public Builder tag(Object tag){
            this.tag = tag;
            return this;
        }

        /**
         * @param codes expect api code
         */
        public Builder expectCodes(int... codes){
            for(int code:codes){
                this.expectedCodes.add(code);
            }
            return this;
        }

        /**
         * The url setter already rejects null, so this check only catches a url that was never set
         * or was set to null through the public field.
         */
        public Request build(){
            if (url == null) throw new IllegalStateException("url == null");
            return new Request(this);
        }
    }

}

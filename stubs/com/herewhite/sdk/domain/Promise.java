/* Stand-in for Herewhite's Promise: the result of an asynchronous whiteboard call. */
package com.herewhite.sdk.domain;

public interface Promise<T> {
    void then(T t);

    void catchEx(SDKError t);
}

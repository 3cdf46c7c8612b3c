/* Stand-in for Herewhite's SDKError. */
package com.herewhite.sdk.domain;

public class SDKError extends Exception {
    public SDKError(String message) {
        super(message);
    }
}

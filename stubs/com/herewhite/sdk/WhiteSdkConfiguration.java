/* Stand-in for Herewhite's WhiteSdkConfiguration: the app id and plugin switch the SDK passes. */
package com.herewhite.sdk;

public class WhiteSdkConfiguration {
    final String appIdentifier;
    final boolean enableIFramePlugin;

    public WhiteSdkConfiguration(String appIdentifier, boolean enableIFramePlugin) {
        this.appIdentifier = appIdentifier;
        this.enableIFramePlugin = enableIFramePlugin;
    }
}

/* Stand-in for Herewhite's CommonCallbacks: the SDK-wide events the SDK's wrapper handles. */
package com.herewhite.sdk;

import com.herewhite.sdk.domain.SDKError;

import org.json.JSONObject;

public interface CommonCallbacks {
    void sdkSetupFail(SDKError error);

    void throwError(Object args);

    void onMessage(JSONObject object);

    void onPPTMediaPlay();

    void onPPTMediaPause();

    String urlInterrupter(String sourceUrl);
}

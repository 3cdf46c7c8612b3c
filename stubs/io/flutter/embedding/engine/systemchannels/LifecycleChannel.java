/* Stand-in for Flutter's io.flutter.embedding.engine.systemchannels.LifecycleChannel: tells the Dart side the app's state. */
package io.flutter.embedding.engine.systemchannels;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public class LifecycleChannel {
    private final MethodChannel channel;

    public LifecycleChannel(BinaryMessenger messenger) {
        channel = new MethodChannel(messenger, "flutter/lifecycle");
    }

    public void appIsResumed() {
        channel.invokeMethod("AppLifecycleState.resumed", null);
    }
}

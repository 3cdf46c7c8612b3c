/*
 * Stand-in for Flutter's io.flutter.plugin.common.BinaryMessenger. Here the messages between the
 * platform and the Dart side stay in process, so a channel carries method calls as objects.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** The platform side's handler for a channel (null removes it). */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Sends a call from the platform to the Dart side; the reply comes back on the main thread. */
    void send(String channel, MethodCall call, MethodChannel.Result result);
}

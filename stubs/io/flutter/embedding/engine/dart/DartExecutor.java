/*
 * Stand-in for Flutter's io.flutter.embedding.engine.dart.DartExecutor. No Dart VM runs here: the
 * Dart side of each channel is a handler that the launcher or a test sets (setDartHandler), and
 * callFromDart sends a call as the Dart side would. Calls in both directions and their replies are
 * delivered on the main thread, as Flutter does; a call to a side with no handler is answered with
 * notImplemented.
 */
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> platformHandlers = new ConcurrentHashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new ConcurrentHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static class DartEntrypoint {
        public static DartEntrypoint createDefault() {
            return new DartEntrypoint();
        }
    }

    /** No Dart code runs here: the Dart side is played through setDartHandler and callFromDart. */
    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        put(platformHandlers, channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        deliver(dartHandlers.get(channel), call, result);
    }

    /** The Dart side's handler for a channel: it gets the platform's invokeMethod calls. */
    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        put(dartHandlers, channel, handler);
    }

    /** A call from the Dart side to the platform side's handler of the channel. */
    public void callFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        deliver(platformHandlers.get(channel), new MethodCall(method, arguments), result);
    }

    private static void put(Map<String, MethodChannel.MethodCallHandler> handlers, String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    private void deliver(MethodChannel.MethodCallHandler handler, MethodCall call, MethodChannel.Result result) {
        MethodChannel.Result reply = result == null ? null : new MethodChannel.Result() {
            @Override
            public void success(Object o) {
                main.post(() -> result.success(o));
            }

            @Override
            public void error(String code, String message, Object details) {
                main.post(() -> result.error(code, message, details));
            }

            @Override
            public void notImplemented() {
                main.post(result::notImplemented);
            }
        };
        main.post(() -> {
            if (handler != null) {
                handler.onMethodCall(call, reply != null ? reply : new MethodChannel.Result() {
                    public void success(Object o) { }

                    public void error(String code, String message, Object details) { }

                    public void notImplemented() { }
                });
            } else if (reply != null) {
                reply.notImplemented();
            }
        });
    }
}

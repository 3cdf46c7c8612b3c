package launcher;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Dart side of an engine's channels: it keeps the app's calls, answers them from answers (no
 * answer: notImplemented), and sends calls to the app as Flutter's pages would.
 */
public final class DartSide {
    public final List<MethodCall> received = new CopyOnWriteArrayList<>();
    public final Map<String, Object> answers = new ConcurrentHashMap<>();
    private final FlutterEngine engine;

    /** A call's reply: "success", "error …" or "notImplemented"; null while there is none. */
    public static final class Reply implements MethodChannel.Result {
        public volatile String kind;
        public volatile Object value;

        public void success(Object o) {
            value = o;
            kind = "success";
        }

        public void error(String code, String message, Object details) {
            kind = "error " + code + ": " + message;
        }

        public void notImplemented() {
            kind = "notImplemented";
        }
    }

    public DartSide(FlutterEngine engine, String... channels) {
        this.engine = engine;
        for (String channel : channels) {
            engine.getDartExecutor().setDartHandler(channel, (call, result) -> {
                received.add(call);
                if (answers.containsKey(call.method)) {
                    result.success(answers.get(call.method));
                } else {
                    result.notImplemented();
                }
            });
        }
    }

    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        engine.getDartExecutor().callFromDart(channel, method, arguments, reply);
        return reply;
    }

    /** The arguments of the app's last call of the method, or null. */
    public Object last(String method) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).method.equals(method)) {
                return received.get(i).arguments;
            }
        }
        return null;
    }
}

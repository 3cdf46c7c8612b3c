/*
 * Stand-in for the report server: the token handshake and the event upload. It keeps what it
 * received so that a run or a test can read it back.
 */
package backend;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

public class ReportService {

    private final Set<String> tokens = new CopyOnWriteArraySet<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final List<JSONObject> handshakes = new ArrayList<>();

    void register(BackendStandIn backend) {
        backend.route("/report/v1/shake", call -> {
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.add(token);
            synchronized (this) {
                handshakes.add(new JSONObject(call.body));
            }
            return BackendStandIn.Reply.json(new JSONObject().put("code", 1)
                    .put("data", new JSONObject().put("accessToken", token)).toString());
        });
        backend.route("/report/v1/event", call -> {
            String token = call.query.get("accessToken");
            if (token == null || !tokens.contains(token)) {
                return BackendStandIn.Reply.json("{\"code\":-1003,\"msg\":\"token invalid\"}");
            }
            synchronized (this) {
                events.add(new JSONObject(call.body).put("accessToken", token));
            }
            return BackendStandIn.Reply.json("{\"code\":1,\"msg\":\"\"}");
        });
    }

    /** The events received so far, each with the token it came with under "accessToken". */
    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    public synchronized int handshakeCount() {
        return handshakes.size();
    }

    /** Forgets every token it gave, as the server does when they expire. */
    public void expireTokens() {
        tokens.clear();
    }
}

/*
 * Stand-in for the live-class backend (the live API that LiveRoomApi calls), on LiveApiConfig's
 * paths, from live.json beside it: an RTMP room (1001) and an RTC room (2001). Login checks the
 * enter code and gives a token that every other call must carry in hky-live-token (else -1003),
 * a numeric user id (buid) and the IM signature; it also puts the room's group data on the IM
 * stand-in. State is kept only where a reply depends on an earlier call (tokens, the hand queue).
 */
package backend;

import com.tencent.imsdk.v2.ImService;
import com.zenrira.warrior.live.usecase.LiveApiConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LiveService {

    private final BackendStandIn backend;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> buids = new ConcurrentHashMap<>();
    private final Set<String> waiting = ConcurrentHashMap.newKeySet();

    LiveService(BackendStandIn backend) {
        this.backend = backend;
        backend.route(LiveApiConfig.enterPath, this::enter);
        backend.route(LiveApiConfig.exitPath, call -> withToken(call, room -> ok(null)));
        backend.route(LiveApiConfig.detailPath, call -> withToken(call, room -> ok(routeDetail(room, call.query.get("routeId")))));
        backend.route(LiveApiConfig.coverDetailPath, call -> withToken(call, room -> ok(room.getJSONObject("config").opt("liveCover"))));
        backend.route(LiveApiConfig.routeInfoPath, call -> withToken(call, room -> {
            JSONObject route = findRoute(room, call.query.get("routeId"));
            return route == null ? fail(2005, "route not found") : ok(route);
        }));
        backend.route(LiveApiConfig.configPath, call -> withToken(call, room -> ok(room.getJSONObject("config"))));
        backend.route(LiveApiConfig.seatListPath, call -> withToken(call, room -> ok(room.getJSONArray("seats"))));
        backend.route(LiveApiConfig.seatUpdatePath, call -> withToken(call, room -> ok(null)));
        backend.route(LiveApiConfig.seatRespondPath, call -> withToken(call, room -> ok(null)));
        backend.route(LiveApiConfig.queueLinkPath, call -> withToken(call, room -> {
            waiting.add(queueKey(call));
            return ok(null);
        }));
        backend.route(LiveApiConfig.queueUnlinkPath, call -> withToken(call, room -> {
            waiting.remove(queueKey(call));
            return ok(null);
        }));
        backend.route(LiveApiConfig.queueStatusPath, call -> withToken(call, room ->
                ok(new JSONObject().put("waitStatus", waiting.contains(queueKey(call))))));
        backend.route(LiveApiConfig.liveUserTokenPath, call -> withToken(call, room ->
                ok(new JSONObject().put("token", "exam-" + UUID.randomUUID()))));
        backend.route(LiveApiConfig.feedbackAddPath, call -> withToken(call, room -> ok(null)));
        backend.route(LiveApiConfig.roomUserActivityPath, call -> withToken(call, room -> ok(room.getJSONArray("activities"))));
        backend.route(LiveApiConfig.roomAttackActivityPath, call -> withToken(call, room -> ok(null)));
        backend.route(LiveApiConfig.questionListPath, call -> withToken(call, room -> ok(room.getJSONArray("questions"))));
        backend.route(LiveApiConfig.chatHistoryPath, call -> withToken(call, room -> history(room, new JSONObject(call.body))));
    }

    private interface RoomRoute {
        BackendStandIn.Reply handle(JSONObject room) throws Exception;
    }

    /** The rooms of live.json, with {host} replaced by the stand-in's address. */
    private JSONObject rooms() throws Exception {
        String text = new String(Files.readAllBytes(Paths.get("stubs/backend/live.json")), StandardCharsets.UTF_8);
        return new JSONObject(text.replace("{host}", backend.url().substring("http://".length()))).getJSONObject("rooms");
    }

    private BackendStandIn.Reply enter(BackendStandIn.Call call) throws Exception {
        JSONObject body = new JSONObject(call.body);
        JSONObject room = rooms().optJSONObject(body.optString("liveId"));
        if (room == null) {
            return fail(2004, "live room not found");
        }
        if (!room.getString("enterCode").equals(body.optString("enterCode"))) {
            return fail(2001, "enter code invalid");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, body.getString("liveId"));
        String buid = buids.computeIfAbsent(body.optString("userId"), user -> String.valueOf(5001 + buids.size()));
        JSONObject detail = room.getJSONObject("detail").put("token", token).put("buid", buid);
        JSONObject group = detail.getJSONObject("imGroupInfo").put("sig", "sig-" + buid);
        JSONObject custom = room.getJSONObject("imCustom");
        for (Iterator<String> keys = custom.keys(); keys.hasNext(); ) {
            String key = keys.next();
            ImService.setGroupCustom(group.getString("timGroupId"), key, custom.getString(key));
        }
        return ok(detail);
    }

    private BackendStandIn.Reply withToken(BackendStandIn.Call call, RoomRoute route) throws Exception {
        String token = call.header("hky-live-token");
        String liveId = token == null ? null : tokens.get(token);
        if (liveId == null) {
            return fail(-1003, "token invalid");
        }
        return route.handle(rooms().getJSONObject(liveId)).header("Cache-Control", "no-store");
    }

    private static JSONObject findRoute(JSONObject room, String routeId) throws Exception {
        JSONArray routes = room.getJSONObject("detail").getJSONArray("liveRouteInfos");
        for (int i = 0; i < routes.length(); i++) {
            if (routes.getJSONObject(i).getString("routeId").equals(routeId)) {
                return routes.getJSONObject(i);
            }
        }
        return null;
    }

    /** The room's detail with only the asked route, or every route when it is unknown. */
    private static JSONObject routeDetail(JSONObject room, String routeId) throws Exception {
        JSONObject detail = room.getJSONObject("detail");
        JSONObject route = findRoute(room, routeId);
        if (route != null) {
            detail.put("liveRouteInfos", new JSONArray().put(route));
        }
        return detail;
    }

    private static String queueKey(BackendStandIn.Call call) {
        return call.header("hky-live-token");
    }

    /** Pages back from the requestId cursor (an index; empty for the newest), oldest first. */
    private static BackendStandIn.Reply history(JSONObject room, JSONObject body) throws Exception {
        JSONArray all = room.getJSONArray("history");
        String cursor = body.optString("requestId");
        int end = cursor.isEmpty() ? all.length() : Integer.parseInt(cursor);
        int start = Math.max(0, end - body.optInt("msgSize", 20));
        JSONArray list = new JSONArray();
        for (int i = start; i < end; i++) {
            list.put(all.get(i));
        }
        return ok(new JSONObject().put("requestId", String.valueOf(start)).put("list", list));
    }

    private static BackendStandIn.Reply ok(Object data) throws Exception {
        return BackendStandIn.Reply.json(new JSONObject().put("code", 1).put("msg", "").putOpt("data", data).toString());
    }

    private static BackendStandIn.Reply fail(int code, String msg) throws Exception {
        return BackendStandIn.Reply.json(new JSONObject().put("code", code).put("msg", msg).toString());
    }
}

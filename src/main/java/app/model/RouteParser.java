/*
 * Turns one route JSON object into a RouteInfo holding its routeId, its routeName and the stream
 * list that LiveRoomApi.parseStreamInfos builds from the pull_urls array.
 */
package app.model;

import live.info.RouteInfo;
import live.info.StreamInfo;

import com.zenrira.warrior.live.usecase.LiveRoomApi;

import java.util.List;

import org.json.JSONObject;

public class RouteParser {

    public static RouteInfo parseRoute(JSONObject route) {
        String id = route.optString("routeId");
        String name = route.optString("routeName");
        route.optInt("timestamp");
        List<StreamInfo> streamInfos = LiveRoomApi.parseStreamInfos(route.optJSONArray("pull_urls"));
        return new RouteInfo(id, name, streamInfos);
    }
}

/*
 * Pushes system and C2C messages through ImService into a room entered via RoomFixture and checks
 * the listener calls they cause. These cover the online count display, a chat ban, a hidden shelf,
 * a route change that adds a third line and prepares its stream, a finished live status, and a
 * kick carrying the session's own sid. They also cover courseware toggled off and on, and a forced
 * offline. system wraps a protocol name and raw content JSON; action nests an action and its data
 * inside LIVE_GROUP_MSG_SENDER.
 */
package com.zenrira.warrior.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tencent.imsdk.v2.ImService;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.zenrira.warrior.live.im.protocol.ShelfMsg;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Wait;

/** The room controlled from the IM service. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomControlTest {
    private RoomFixture f;

    @After
    public void tearDown() {
        f.close();
    }

    /**
     * content is inserted as raw text, so it must already be valid JSON.
     */
    private static void system(String group, String proto, String content) {
        ImService.sendGroupSystem(group, "{\"proto_name\":\"" + proto + "\",\"content\":" + content + "}");
    }

    private static void action(String group, String action, String data) {
        system(group, "LIVE_GROUP_MSG_SENDER", "{\"params\":{\"action\":\"" + action + "\",\"data\":" + data + "}}");
    }

    @Test
    public void memberCountChatBanShelfRouteStatusAndKick() throws Exception {
        String group = "group-1001";
        f = new RoomFixture("1001", "rtmp-1001").enter();
        action(group, "live_config_num_show", "{\"numShow\":true,\"online\":300}");
        // numShow true with 300 online gives onRoomMemberNumChanged(true, 300).
        f.await("onRoomMemberNumChanged", true, 300);
        action(group, "live_config_forbid_live", "{\"forbid\":true}");
        f.await("onMuteChat", true);
        system(group, "GROUP_SHELF_HIDE", "{\"shelf_id\":\"shelf-1\"}");
        // The false second argument marks the shelf as hidden.
        Wait.until(() -> f.last("onRoomShelfChanged")[1].equals(false));
        assertEquals("shelf-1", ((ShelfMsg) f.last("onRoomShelfChanged")[0]).getShelfId());
        system(group, "MULTI_PULL_ADDRESS_CHANGED", "{\"routeId\":\"route-c\",\"routeName\":\"Line C\",\"pull_urls\":[{\"cameraName\":\"main\","
                + "\"streamName\":\"stream-c\",\"pullUrls\":[{\"protocol\":\"rtmp\",\"resolution\":\"lhd\",\"url\":\"rtmp://127.0.0.1/live/stream-c\"}]}]}");
        f.await("onLiveVideoStateChanged", "stream-c", PlayState.PREPARED);
        // The new route is appended as the third line, index 2.
        assertEquals("route-c", f.room.getLiveLines().get(2).getLineId());
        system(group, "LIVE_STATUS_CHANGED", "{\"status\":\"FINISHED\"}");
        // FINISHED maps to room state 2; after entry the state was 1.
        f.await("onRoomStateChanged", 2);

        // Scans the group's messages and keeps the last sid found, because optString returns the
        // previous value when a content has none. Every message here is expected to have a custom
        // element.
        String sid = null;
        for (V2TIMMessage message : ImService.groupMessages(group)) {
            JSONObject content = new JSONObject(new String(message.getCustomElem().getData())).getJSONObject("content");
            sid = content.optString("sid", sid);
        }
        // A KICK_CLIENT to user 5001 with client app_andr and the room's own sid invalidates the
        // token.
        ImService.sendC2CCustom("5001", "admin", "{\"proto_name\":\"KICK_CLIENT\",\"content\":{\"tim_group_id\":\"" + group
                + "\",\"client\":\"app_andr\",\"sid\":\"" + sid + "\"}}");
        f.await("onTokenInvalid");
    }

    @Test
    public void courseWareOffAndOnAndForcedOffline() throws Exception {
        String group = "group-2001";
        f = new RoomFixture("2001", "rtc-2001").enter();
        // The RTC room shows courseware right after entry.
        f.await("onCourseWareChanged", true);
        system(group, "GROUP_COMMON_CONTROL", "{\"control_type\":1003,\"params\":{\"showCourseWare\":false}}");
        // Hiding the courseware passes null as the view argument.
        assertNull(f.await("onCourseWareChanged", false)[1]);
        system(group, "GROUP_COMMON_CONTROL", "{\"control_type\":1003,\"params\":{\"showCourseWare\":true}}");
        // The third courseware call turns it back on.
        Wait.until(() -> f.all("onCourseWareChanged").size() == 3 && f.last("onCourseWareChanged")[0].equals(true));
        ImService.kickOffline("5001");
        f.await("onForceOffline");
    }
}

/*
 * Uses RTMP room 1001. The first test lists lines, switches to route-b and prepares stream-b,
 * reads and changes definitions, refreshes the room, and fetches the detail page. The second test
 * feeds the player a scheduled stall, checks that the live_not_smooth report carries the pull URL,
 * and checks that a script chat line due at 20 000 ms waits for the player's position.
 */
package com.zenrira.warrior.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.zenrira.warrior.im.MessageInfo;
import com.zenrira.warrior.live.bean.LiveDetailPageInfo;
import com.tencent.imsdk.v2.ImService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;

import testsupport.Wait;

/** Lines, definitions, refresh and the detail page; the live player's position and stalls. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomLinesTest {
    private RoomFixture f;

    @After
    public void tearDown() {
        f.close();
    }

    @Test
    public void linesDefinitionsRefreshAndDetailPage() throws Exception {
        f = new RoomFixture("1001", "rtmp-1001").enter();
        f.await("onLiveVideoStateChanged", "stream-a", PlayState.PREPARED);
        List<LiveLineInfo> lines = f.room.getLiveLines();
        assertEquals("Line A", lines.get(0).getLineName());
        assertTrue(lines.get(0).isCurrent());
        // Switches to the second line, route-b, which then prepares stream-b.
        f.room.switchLine(lines.get(1));
        assertEquals("route-b", ((LiveLineInfo) f.await("onSwitchLineSuccess")[0]).getLineId());
        f.await("onLiveVideoStateChanged", "stream-b", PlayState.PREPARED);

        // For stream-b, index 0 is org and index 1 is current. Changing to org returns true and
        // makes org the current definition.
        List<LiveVideoDefinition> definitions = f.room.getDefinitions("stream-b");
        assertEquals("org", definitions.get(0).getDefCode());
        assertTrue(definitions.get(1).isCurrent());
        assertTrue(f.room.changDefinition("stream-b", definitions.get(0)));
        assertEquals("org", f.room.getCurDefinition().getDefCode());

        RoomFixture.Result<Object> refreshed = new RoomFixture.Result<>();
        f.room.refreshRoom(refreshed);
        assertEquals("1001", refreshed.await());
        RoomFixture.Result<LiveDetailPageInfo> detail = new RoomFixture.Result<>();
        f.room.getDetailPageInfo(detail);
        assertTrue(detail.await().getPageUrl().endsWith("/live/cover-1001.png"));
    }

    @Test
    public void theOriginalStreamsPositionTimesScriptLinesAndAStallIsReportedWithItsUrl() throws Exception {
        f = new RoomFixture("1001", "rtmp-1001");
        // Every source is 3 600 000 ms (one hour) long, with buffering starting 1000 ms in and
        // ending at 1500 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3_600_000, 0);
            info.scheduleInfoAtOffset(1000, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
            info.scheduleInfoAtOffset(1500, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
            return info;
        });
        // The provider is set before enterRoom, so stream-a's player gets it.
        f.room.enterRoom();
        f.await("onLiveVideoStateChanged", "stream-a", PlayState.PREPARED);
        f.room.changDefinition("stream-a", f.room.getDefinitions("stream-a").get(0)); // org
        // Two seconds of looper time pass both scheduled offsets.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        f.await("onLiveVideoStateChanged", "stream-a", PlayState.BUFFERING_END);
        f.awaitReport("live_not_smooth");
        JSONObject stall = null;
        // The last event whose eventData has a pullUrl wins.
        for (JSONObject event : f.backend.reports.events()) {
            stall = event.getJSONObject("eventData").has("pullUrl") ? event.getJSONObject("eventData") : stall;
        }
        assertTrue(stall.getString("pullUrl").startsWith("rtmp://127.0.0.1"));

        // a script line due 20 s into the stream waits for the player's position
        ImService.sendGroupSystem("group-1001", "{\"proto_name\":\"GROUP_COMMON_CONTROL\",\"content\":{\"control_type\":2,"
                + "\"params\":{\"uid\":\"t\",\"nickName\":\"T\",\"message\":\"Script\",\"triggerTime\":20000,\"lastPlayedTime\":0}}}");
        // After roughly 2 + 6 = 8 s the position is still short of 20 s, so no chat line yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(f.last("onRoomChatMsg"));
        // Sixteen more seconds bring it to roughly 24 s, past the trigger.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        Wait.until(() -> f.last("onRoomChatMsg") != null);
        assertTrue(((MessageInfo) f.last("onRoomChatMsg")[0]).isFromScript());
    }
}

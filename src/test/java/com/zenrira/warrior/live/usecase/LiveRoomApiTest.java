/*
 * Checks LiveRoomApi against a BackendStandIn HTTP backend that is started fresh for each test.
 * Logging in to the RTMP room 1001 must yield its routes, IM group, roles and a token. Later calls
 * on the same api object then fetch the room config and the chat history. The RTC room 2001 login
 * must give its channel name and a seat list. One route is overridden to return a history reply
 * without a message list.
 */
package com.zenrira.warrior.live.usecase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenrira.warrior.core.http.Callback;
import com.zenrira.warrior.im.MessageInfoImage;
import com.zenrira.warrior.live.RoomEnterParams;
import com.zenrira.warrior.live.bean.HistoryMessages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendStandIn;
import live.info.LiveRoomInfo;
import live.info.RoomConfig;
import live.info.RtcSpeakerInfo;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class LiveRoomApiTest {

    /** Keeps what a call answered. */
    static class Result<T> implements Callback<T> {
        /**
         * Stays null on failure, so await returns null and the next dereference in a test throws.
         */
        T data;
        boolean done;

        @Override
        public void onFailure(int code, String message, Throwable e) {
            done = true;
        }

        @Override
        public void onSuccess(T data) {
            this.data = data;
            done = true;
        }

        T await() {
            Wait.until(() -> done);
            return data;
        }
    }

    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Each api is built from enter parameters for one room and the fixed user-1 / Ann identity.
     */
    private static LiveRoomApi api(String liveId, String enterCode) {
        return new LiveRoomApi(new RoomEnterParams.Builder().setRoomParams(liveId, enterCode)
                .setUserId("user-1").setNickname("Ann").build());
    }

    @Test
    public void loginGivesTheRoomAndItsTokenCarriesConfigAndHistory() {
        LiveRoomApi api = api("1001", "rtmp-1001");
        Result<LiveRoomInfo> login = new Result<>();
        // Later calls on this api run after the login has completed, since they use the room and
        // token it produced.
        api.loginRoom("sid", login);
        LiveRoomInfo room = login.await();
        assertEquals("RTMP room", room.getLiveName());
        assertEquals(2, room.getRoutes().size());
        // First route, first stream, second video info: that definition must be "lhd".
        assertEquals("lhd", room.getRoutes().get(0).getStreams().get(0).getVideoInfos().get(1).getResolution());
        assertEquals("group-1001", room.getImGroupInfo().getTimGroupId());
        assertEquals("bsy-teacher-1", room.getImGroupInfo().getRoleList().get(0).getBsyUid());
        assertFalse(room.getToken().isEmpty());

        Result<RoomConfig> config = new Result<>();
        api.fetchRoomConfig(config);
        assertEquals(128, config.await().getLiveConfig().getMemberNum());
        assertEquals(1, config.data.getLiveCover().getPageType());

        Result<HistoryMessages> history = new Result<>();
        // Asks with a null first argument and 2 as the second; the first reply must carry
        // requestId "1".
        api.fetchHistoryMessages(null, 2, history);
        assertEquals("1", history.await().getRequestId());
        MessageInfoImage image = (MessageInfoImage) history.data.getMessages().get(0);
        assertTrue(image.getThumbnailUrl().endsWith("/img/1_thumb.png"));
        assertEquals(160, image.getWidth());
        // The second history message is marked as coming from a script.
        assertTrue(history.data.getMessages().get(1).isFromScript());

        // a history with no messages may come without its list
        backend.route(LiveApiConfig.chatHistoryPath, call -> BackendStandIn.Reply.json("{\"code\":1,\"msg\":\"\",\"data\":{\"requestId\":\"\"}}"));
        Result<HistoryMessages> none = new Result<>();
        api.fetchHistoryMessages(null, 2, none);
        // A missing list comes back as an empty list, not null.
        assertTrue(none.await().getMessages().isEmpty());
    }

    @Test
    public void theRtcRoomListsItsSeats() {
        LiveRoomApi api = api("2001", "rtc-2001");
        Result<LiveRoomInfo> login = new Result<>();
        api.loginRoom("sid", login);
        assertEquals("channel-2001", login.await().getRtcInfo().getChannelName());
        Result<List<RtcSpeakerInfo>> seats = new Result<>();
        api.fetchSeatList(seats);
        // The first seat belongs to 1002, the same user the RTC room tests see as teacher.
        assertEquals("1002", seats.await().get(0).getBsyUid());
    }
}

/*
 * Checks the room's chat through RoomFixture and the ImService group store. It covers sending with
 * and without a reply reference, receiving a lecturer's text and an image custom message, recall,
 * danmu notices, tenant custom messages, history, and custom group messages. It also checks that
 * likes count up locally at once, go out batched in one message, and are replaced by the server's
 * total. customSent reads what actually landed in the group.
 */
package com.zenrira.warrior.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.imsdk.v2.ImService;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.zenrira.warrior.im.MessageInfo;
import com.zenrira.warrior.im.MessageInfoImage;
import com.zenrira.warrior.im.RoleStyle;
import com.zenrira.warrior.live.bean.HistoryMessages;
import com.zenrira.warrior.live.im.protocol.NoticeMsg;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testsupport.Wait;

/** Chat and likes. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomChatTest {
    private static final String GROUP = "group-1001";
    private RoomFixture f;

    @After
    public void tearDown() {
        f.close();
    }

    /**
     * Collects the custom payload of each message in GROUP as a string, in stored order. Messages
     * without a custom element are skipped.
     */
    private static List<String> customSent() {
        List<String> sent = new ArrayList<>();
        for (V2TIMMessage message : ImService.groupMessages(GROUP)) {
            if (message.getCustomElem() != null) {
                sent.add(new String(message.getCustomElem().getData()));
            }
        }
        return sent;
    }

    @Test
    public void chatSendReceiveRecallDanmuHistoryAndCustomGroupMessage() throws Exception {
        f = new RoomFixture("1001", "rtmp-1001");
        // The static custom data is set before enter, so it travels in the cloud custom data of
        // outgoing chat.
        f.params.setCustomStaticData("class-7");
        f.enter();
        RoomFixture.Result<MessageInfo> sent = new RoomFixture.Result<>();
        // The service assigns the sent message a sequence greater than 0.
        f.room.sendChatMessage("Hi all", "reply-1", sent);
        assertTrue(sent.await().getSeq() > 0);
        RoomFixture.Result<MessageInfo> plain = new RoomFixture.Result<>();
        f.room.sendChatMessage("Bye", null, plain);
        plain.await();
        // The last stored message is "Bye". Its cloud data carries class-7 but not reply-1, so the
        // earlier reply reference does not carry over.
        List<V2TIMMessage> lines = ImService.groupMessages(GROUP);
        String data = lines.get(lines.size() - 1).getCloudCustomData();
        assertTrue(data.contains("class-7") && !data.contains("reply-1"));

        ImService.sendGroupText(GROUP, "bsy-teacher-1", "Teacher", "Hello Ann");
        // A CUSTOM_MSG wrapping a TIMImageElem should arrive as a MessageInfoImage with width 64.
        ImService.sendGroupCustom(GROUP, "student-9", "Bo", "{\"proto_name\":\"CUSTOM_MSG\",\"content\":{\"MsgType\":\"TIMImageElem\","
                + "\"MsgContent\":{\"ImageFormat\":1,\"ImageInfoArray\":[{\"Type\":1,\"Size\":\"9\",\"Width\":64,\"Height\":48,\"URL\":\"http://127.0.0.1/i.png\"}]}}}");
        // Waits for both incoming messages. The order then follows the sending order: the
        // teacher's text first, then the image.
        Wait.until(() -> f.all("onRoomChatMsg").size() == 2);
        assertEquals("Hello Ann", ((MessageInfo) f.all("onRoomChatMsg").get(0)[0]).getExtra());
        assertEquals(RoleStyle.LECTURER, ((MessageInfo) f.all("onRoomChatMsg").get(0)[0]).getRoleStyle());
        assertEquals(64, ((MessageInfoImage) f.all("onRoomChatMsg").get(1)[0]).getWidth());

        // DELETE_MSG becomes onRoomChatMsgRecall with the account and the sequence 5 as a long.
        ImService.sendGroupSystem(GROUP, "{\"proto_name\":\"DELETE_MSG\",\"content\":{\"msg_seq\":5,\"account_id\":\"student-9\"}}");
        f.await("onRoomChatMsgRecall", "student-9", 5L);
        ImService.sendGroupSystem(GROUP, "{\"proto_name\":\"GROUP_EVENT_NOTIFY\",\"content\":{\"show_position\":2,"
                + "\"notify_msg\":{\"nickname\":\"Bo\",\"template_msg\":\"joined\"}}}");
        // The GROUP_EVENT_NOTIFY notice arrives as a list of parts, and part 1 holds the template
        // text.
        List<?> danmu = (List<?>) f.await("onRoomDanMuMsg")[0];
        assertEquals("joined", ((NoticeMsg.NoticeMsgPart) danmu.get(1)).getText());
        ImService.sendGroupSystem(GROUP, "{\"proto_name\":\"TENANT_CUSTOM_GSN_SENDER\",\"content\":{\"params\":\"tenant-data\"}}");
        f.await("onReceiveCustomGroupMessage", true, "tenant-data");

        RoomFixture.Result<HistoryMessages> history = new RoomFixture.Result<>();
        // Loads from a null starting point with a page size of 20 and expects three messages back.
        f.room.loadChatMessages(null, 20, history);
        assertEquals(3, history.await().getMessages().size());

        RoomFixture.Result<String> custom = new RoomFixture.Result<>();
        f.room.sendCustomGroupMessage("{\"gift\":1}", custom);
        custom.await();
        assertTrue(customSent().toString().contains("gift"));
    }

    @Test
    public void likesGoInOneMessageAndTheServersTotalArrives() throws Exception {
        f = new RoomFixture("1001", "rtmp-1001").enter();
        f.await("onFavorNumChanged", 25, 0);
        // Three taps raise the shown count from 25 to 28 immediately.
        f.room.thinkGood();
        f.room.thinkGood();
        f.room.thinkGood();
        assertEquals(28, f.last("onFavorNumChanged")[0]);
        // Advances the main looper 6 s so the batched likes go out; exactly one message carries
        // increase_like_num 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Wait.until(() -> customSent().toString().contains("increase_like_num"));
        assertEquals(1, customSent().stream().filter(m -> m.contains("\"increase_like_num\":3")).count());
        ImService.sendGroupSystem(GROUP, "{\"proto_name\":\"GROUP_LIKE_NUM\",\"content\":{\"likeNum\":40}}");
        // The server's 40 replaces the local count; the second argument 12 equals 40 − 28.
        f.await("onFavorNumChanged", 40, 12);
    }
}

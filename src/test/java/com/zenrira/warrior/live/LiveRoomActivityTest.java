/*
 * Enters room 1001 through RoomFixture and checks that the activity list, exam list and exam token
 * arrive through callbacks. It checks that GROUP_URL_SENDER and TOPIC_ASK custom messages pushed
 * via ImService reach onReceiveActivity and onReceiveExam with their mobile_action_url. It also
 * checks that a feedback report completes. Each test assigns the fixture, and tearDown closes it.
 */
package com.zenrira.warrior.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.imsdk.v2.ImService;
import com.zenrira.warrior.live.bean.LiveActivity;
import com.zenrira.warrior.live.bean.LiveExam;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Activities, exams and the exam token, pushed ones too; feedback. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomActivityTest {
    private RoomFixture f;

    @After
    public void tearDown() {
        f.close();
    }

    @Test
    public void activitiesExamsTokenAndPushes() throws Exception {
        f = new RoomFixture("1001", "rtmp-1001").enter();
        RoomFixture.Result<List<LiveActivity>> activities = new RoomFixture.Result<>();
        f.room.getActivityList(activities);
        assertEquals("Lucky draw", activities.await().get(0).getName());
        RoomFixture.Result<List<LiveExam>> exams = new RoomFixture.Result<>();
        f.room.getExamList(exams);
        assertEquals("Quiz 1", exams.await().get(0).getTitle());
        RoomFixture.Result<String> token = new RoomFixture.Result<>();
        f.room.getExamToken(token);
        // The token is expected to carry the exam- prefix.
        assertTrue(token.await().startsWith("exam-"));

        // Pushed as an admin's custom group message into the room's group. The fixture's await
        // then matches the listener call by name and arguments.
        ImService.sendGroupCustom("group-1001", "admin", "Admin", "{\"proto_name\":\"GROUP_URL_SENDER\",\"content\":"
                + "{\"tim_group_id\":\"group-1001\",\"title\":\"Draw\",\"mobile_action_url\":\"http://127.0.0.1/a/301\"}}");
        f.await("onReceiveActivity", "http://127.0.0.1/a/301");
        ImService.sendGroupCustom("group-1001", "admin", "Admin", "{\"proto_name\":\"TOPIC_ASK\",\"content\":"
                + "{\"tim_group_id\":\"group-1001\",\"title\":\"Quiz\",\"mobile_action_url\":\"http://127.0.0.1/q/1\"}}");
        f.await("onReceiveExam", "http://127.0.0.1/q/1");
    }

    @Test
    public void feedbackIsTaken() throws Exception {
        f = new RoomFixture("1001", "rtmp-1001").enter();
        RoomFixture.Result<Object> sent = new RoomFixture.Result<>();
        f.room.reportFeedback("The video stutters", sent);
        sent.await();
        assertEquals("", sent.error);
    }
}

/*
 * Drives an RTC room through raising and lowering the hand, accepting a speak invitation,
 * stopping, speaking again and muting. Each step is checked through the room's getters and through
 * the handler events that RoomFixture records. Invitations and seat updates arrive as custom IM
 * messages injected through ImService. Remote user 1002 joins the channel before the room is
 * entered, so the first speaker list holds that user. The test reads the video publish state 3 as
 * broadcaster and 1 as audience.
 */
package com.zenrira.warrior.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceView;

import com.tencent.imsdk.v2.ImService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import io.agora.rtc.RtcEngine;
import testsupport.Wait;

/** Raising the hand and speaking in the RTC room. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomSpeakTest {
    /**
     * Seat entry for remote user 1002 with status 2, the same status this user gets once seated;
     * the seat update repeats it so 1002 stays in the list.
     */
    private static final String TEACHER_SEAT = "{\"seatId\":\"seat-1\",\"buid\":\"1002\",\"nickname\":\"Teacher\",\"status\":2}";
    private RoomFixture f;

    @After
    public void tearDown() {
        f.close();
        // Undoes the remoteUserJoined call at the start of the test, which happened outside the
        // room and so is not undone by closing it.
        RtcEngine.remoteUserOffline("channel-2001", 1002);
    }

    private void invite() {
        // A C2C custom message to this user (5001) carrying seat_list_invite for group-2001; the
        // test then waits for the room to raise onInvitedSpeak.
        ImService.sendC2CCustom("5001", "admin", "{\"proto_name\":\"LIVE_PERSON_MSG_SENDER\",\"content\":{\"tim_group_id\":\"group-2001\","
                + "\"params\":{\"action\":\"seat_list_invite\",\"data\":{\"fromId\":\"req-1\"}}}}");
    }

    /** The latest video publish state this user's stream reported. */
    private Object videoPublished() {
        // Index 1 is the second handler argument, the state; last returns null until such an event
        // exists, so this throws a NullPointerException if no publish state has been recorded yet.
        return f.last("onVideoPublishStateChanged")[1];
    }

    @Test
    public void raiseHandSpeakStopAndMute() throws Exception {
        // Joined before entering, so 1002 is already in the channel and is the first speaker the
        // room reports.
        RtcEngine.remoteUserJoined("channel-2001", 1002);
        f = new RoomFixture("2001", "rtc-2001").enter();
        assertEquals("1002", ((Speaker) ((List<?>) f.await("onSpeakerChanged")[0]).get(0)).getUid());

        RoomFixture.Result<Object> raised = new RoomFixture.Result<>();
        // Result.await blocks until the callback answers, whether with success or failure; the
        // state is then read through isRaiseHand.
        f.room.raiseHand(raised);
        raised.await();
        assertTrue(f.room.isRaiseHand());
        RoomFixture.Result<Object> lowered = new RoomFixture.Result<>();
        f.room.stopRaiseHand(lowered);
        lowered.await();
        assertFalse(f.room.isRaiseHand());

        // accepting an invitation speaks as a broadcaster, which this user already is in the channel
        invite();
        f.await("onInvitedSpeak");
        // Counted before accepting, so the check after the pause can show that accepting published
        // no new video state, since this user already broadcasts.
        int published = f.all("onVideoPublishStateChanged").size();
        accept();
        assertTrue(f.room.isSpeaking());
        Wait.settle(300);
        assertEquals(published, f.all("onVideoPublishStateChanged").size());
        assertEquals(3, videoPublished());
        assertEquals("5001", ((Speaker) ((List<?>) f.last("onSpeakerChanged")[0]).get(0)).getUid());

        // Snapshot of the count, so the wait below needs a speaker change caused by this seat
        // update and not an earlier one.
        int changes = f.all("onSpeakerChanged").size();
        ImService.sendGroupSystem("group-2001", "{\"proto_name\":\"LIVE_GROUP_MSG_SENDER\",\"content\":{\"params\":{\"action\":\"seat_list_update\","
                + "\"data\":[" + TEACHER_SEAT + ",{\"seatId\":\"seat-2\",\"buid\":\"5001\",\"nickname\":\"Ann\",\"status\":2}]}}}");
        Wait.until(() -> f.all("onSpeakerChanged").size() > changes);
        RoomFixture.Result<Object> stopped = new RoomFixture.Result<>();
        f.room.stopSpeak(stopped);
        stopped.await();
        assertFalse(f.room.isSpeaking());
        // Stopping makes the stream report 1 for video publishing.
        Wait.until(() -> videoPublished().equals(1)); // audience
        invite();
        accept();
        Wait.until(() -> videoPublished().equals(3)); // broadcaster again

        f.room.muteLocalAudio(true);
        f.room.muteLocalVideo(true);
        assertTrue(f.room.isMuteLocalAudio() && f.room.isMuteLocalVideo());
        // Muting both tracks must bring audio and video publish states down to 1.
        Wait.until(() -> f.last("onAudioPublishStateChanged")[1].equals(1) && videoPublished().equals(1));
        f.room.switchCamera();
        assertTrue(f.room.setupVideoRenders("1002") instanceof SurfaceView);
        f.room.removeVideoRenders("1002");
    }

    /**
     * Accepts the pending invitation (true) and blocks until acceptSpeak answers.
     */
    private void accept() {
        RoomFixture.Result<Object> accepted = new RoomFixture.Result<>();
        f.room.acceptSpeak(true, accepted);
        accepted.await();
    }
}

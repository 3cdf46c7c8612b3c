/*
 * Covers entering rooms. RTMP room 1001 reports success, prepares stream-a, reaches state 1, shows
 * a hidden member count of 128, leaves chat open and sends enter and exit reports. RTC room 2001
 * joins channel-2001, reports the lecturer's and another user's states, and hands over a
 * courseware view that initialises once attached. A failed enter can be retried on the same
 * fixture.
 */
package com.zenrira.warrior.live;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zenrira.warrior.whiteboard.ICourseWareView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.agora.rtc.RtcEngine;
import testsupport.Wait;

/** Entering and leaving the RTMP and RTC rooms. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomEnterTest {
    private RoomFixture f;

    @After
    public void tearDown() {
        f.close();
    }

    @Test
    public void rtmpRoomPlaysReportsAndExits() throws Exception {
        f = new RoomFixture("1001", "rtmp-1001").enter();
        // onEnterRoomSuccess(userId, roomId), not (liveId, liveName)
        assertEquals("1001", f.last("onEnterRoomSuccess")[1]);
        f.await("onLiveVideoStateChanged", "stream-a", PlayState.PREPARED);
        f.await("onRoomStateChanged", 1);
        f.await("onRoomMemberNumChanged", false, 128);
        f.await("onMuteChat", false);
        f.awaitReport("live_platform_enter");
        f.room.exitRoom();
        f.awaitReport("live_platform_exit");
    }

    @Test
    public void rtcRoomJoinsTheChannelTellsTheTeacherAndShowsTheCourseWare() throws Exception {
        // Both users join before the room enters, so they are already present when the room joins
        // the channel.
        RtcEngine.remoteUserJoined("channel-2001", 1002); // the lecturer, by the room's role list
        RtcEngine.remoteUserJoined("channel-2001", 77);
        f = new RoomFixture("2001", "rtc-2001").enter();
        // State 2 is expected for the lecturer's video and audio and for user 77's video.
        f.await("onVideoTeacherStateChanged", "1002", 2);
        f.await("onAudioTeacherStateChanged", "1002", 2);
        f.await("onVideoSubscribeStateChanged", "77", 2);
        ICourseWareView board = (ICourseWareView) f.await("onCourseWareChanged", true)[1];
        boolean[] shown = new boolean[1];
        // The listener is set before the view is attached, so onInitSuccess cannot be missed.
        board.setOnCourseStateListener(new ICourseWareView.OnCourseWareStateListener() {
            @Override
            public void onInitSuccess() {
                shown[0] = true;
            }

            @Override
            public void onError(String info) {
            }
        });
        // Attaching the view to a real activity is what lets the courseware initialise.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(board.getView());
        Wait.until(() -> shown[0]);
        RtcEngine.remoteUserOffline("channel-2001", 77);
        RtcEngine.remoteUserOffline("channel-2001", 1002);
    }

    @Test
    public void aFailedEnterCanBeTriedAgain() throws Exception {
        // The wrong enter code makes enterRoom fail with 2001 "enter code invalid".
        f = new RoomFixture("1001", "wrong");
        f.room.enterRoom();
        f.await("onEnterRoomFail", 2001, "enter code invalid");
        // The same fixture, given corrected params, must then enter successfully.
        f.params.setRoomParams("1001", "rtmp-1001");
        f.enter();
    }
}

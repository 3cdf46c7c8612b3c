/*
 * onCreate looks up the views, builds a room from the enter parameters, registers the handler and
 * only then enters, so every later step is driven by the handler's callbacks. Those callbacks
 * write the status text, pass surfaces from setupVideoRenders to showVideo, and move the
 * courseware view into its frame. onDestroy detaches the handler and then exits the room.
 */
package com.zenrira.demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenrira.video.R;
import com.zenrira.warrior.live.BSYRoomBaseEventHandler;
import com.zenrira.warrior.live.BSYRoomEventHandler;
import com.zenrira.warrior.live.BSYRoomSdk;
import com.zenrira.warrior.live.PlayState;
import com.zenrira.warrior.live.RoomEnterParams;
import com.zenrira.warrior.whiteboard.ICourseWareView;

/**
 * 直播间：用 extra "enter_params"（RoomEnterParams）进入直播间，显示直播视频和课件，关闭时退出直播间。
 */
public class BsyRoomActivity extends Activity {
    private BSYRoomSdk room;
    private TextView tvState;
    private FrameLayout flVideo;
    private FrameLayout flCourseWare;

    /**
     * Reads the room field, which onCreate assigns before this handler is added, so room is set
     * whenever a callback runs.
     */
    private final BSYRoomEventHandler handler = new BSYRoomBaseEventHandler() {
        @Override
        public void onEnterRoomSuccess(String userId, String roomId) {
            tvState.setText("直播间 " + roomId);
        }

        @Override
        public void onEnterRoomFail(int code, String msg) {
            tvState.setText("进入直播间失败（" + code + "）：" + msg);
        }

        /** RTMP room: the live stream */
        @Override
        public void onLiveVideoStateChanged(String streamId, PlayState state) {
            // RTMP and RTC rooms share showVideo; one keys the render by stream id, the other by
            // the lecturer's uid.
            if (state == PlayState.PREPARED) showVideo(room.setupVideoRenders(streamId));
        }

        /** RTC room: the lecturer's video */
        @Override
        public void onVideoTeacherStateChanged(String uid, int state) {
            if (state == RemoteState.REMOTE_STREAM_STATE_DECODING) showVideo(room.setupVideoRenders(uid));
        }

        @Override
        public void onCourseWareChanged(boolean show, ICourseWareView view) {
            // Cleared first, so show == false leaves the courseware area empty.
            flCourseWare.removeAllViews();
            if (show) {
                // A view may have only one parent, so it is taken out of any previous container
                // before addView.
                if (view.getView().getParent() != null) ((ViewGroup) view.getView().getParent()).removeView(view.getView());
                flCourseWare.addView(view.getView());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bsy_activity_room);
        tvState = findViewById(R.id.room_state);
        flVideo = findViewById(R.id.room_video);
        flCourseWare = findViewById(R.id.room_courseware);
        room = BSYRoomSdk.createInstance(this, (RoomEnterParams) getIntent().getSerializableExtra("enter_params"));
        // Added before enterRoom, so the enter success or failure callback reaches the handler.
        room.addHandler(handler);
        room.enterRoom();
    }

    private void showVideo(SurfaceView view) {
        // A null surface, or one already in flVideo, leaves the frame as it is, so a repeated
        // PREPARED or DECODING state does not re-add the same view.
        if (view == null || view.getParent() == flVideo) return;
        flVideo.removeAllViews();
        flVideo.addView(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler is removed before exitRoom, so it gets no callbacks while the room is being
        // left.
        room.removeHandler(handler);
        room.exitRoom();
    }
}

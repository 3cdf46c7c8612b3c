package com.zenrira.demo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrira.demo.AuthorizationManager;
import com.zenrira.video.R;

import backend.BackendStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class BSYPlayerActivityTest {
    /**
     * Both %s and %1$s take the first argument, so String.format(LESSON, 2) yields title "Lesson
     * 2" and contentId "c2".
     */
    private static final String LESSON = "\"mediaTitle\":\"Lesson %s\",\"contentId\":\"c%1$s\",\"rewardContentType\":\"\",\"tutorName\":\"Tutor\",\"playing\":false";
    /**
     * The current media is media-1001. Chapter 1 holds three lessons: 1001 unlocked, 1002 unlocked
     * with tutor course course-9, and 1003 locked (lockStatus 1). Chapter 2 is locked and empty.
     * Chapter 3 is unlocked and empty, so its items come from the expand listener.
     */
    private static final String MEDIA_DATA = "{\"mediaId\":\"media-1001\",\"lockStatus\":0,\"tutorCourseId\":\"\"," + String.format(LESSON, 1)
            + ",\"chapters\":[{\"moduleId\":\"ch1\",\"moduleName\":\"Chapter 1\",\"lockStatus\":0,\"list\":["
            + "{\"mediaId\":\"media-1001\",\"lockStatus\":0,\"tutorCourseId\":\"\"," + String.format(LESSON, 1) + "},"
            + "{\"mediaId\":\"media-1002\",\"lockStatus\":0,\"tutorCourseId\":\"course-9\"," + String.format(LESSON, 2) + "},"
            + "{\"mediaId\":\"media-1003\",\"lockStatus\":1,\"tutorCourseId\":\"\"," + String.format(LESSON, 3) + "}]},"
            + "{\"moduleId\":\"ch2\",\"moduleName\":\"Chapter 2\",\"lockStatus\":1,\"list\":[]},"
            + "{\"moduleId\":\"ch3\",\"moduleName\":\"Chapter 3\",\"lockStatus\":0,\"list\":[]}]}";

    private BackendStandIn backend;
    private ActivityController<BSYPlayerActivity> controller;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        // Every data source reports a 30 000 ms duration with a preparation delay of 0, so the
        // player prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(30_000, 0));
        // The static credentials are set before create() so they are in place when the activity
        // starts.
        AuthorizationManager.tenantId = "100";
        AuthorizationManager.userId = "user-1";
        AuthorizationManager.accessToken = "vod-token";
        // SEEK_SECONDS 12 asks for the first lesson to start at 12 s. The final assertion expects
        // a switched lesson to start at 0 instead.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BSYPlayerActivity.class)
                .putExtra("MEDIA_DATA", MEDIA_DATA).putExtra("LOCAL_FILE_PATH", "").putExtra("IS_LOCAL", false)
                .putExtra("SEEK_SECONDS", 12);
        controller = Robolectric.buildActivity(BSYPlayerActivity.class, intent).create();
    }

    @After
    public void tearDown() {
        controller.destroy();
        backend.stop();
    }

    @Test
    public void chapterMenuShowsLockAndArrowStatesAndChoosingAVideoSwitchesContent() {
        BSYPlayerActivity activity = controller.get();
        List<String> changes = new ArrayList<>();
        // Each video change records its content id; the expected ["c1","c2"] shows the initial
        // load counts as one change.
        activity.setVideoChangeListener(changes::add);
        // Any expanded chapter gets a single Lesson 4 item; only chapter 3 (row 2) is expanded
        // here.
        activity.setOnExpandClickListener((chapter, result) -> result.success("[{\"playing\":false,\"mediaId\":\"media-1004\","
                + "\"mediaTitle\":\"Lesson 4\",\"contentId\":\"c4\",\"lockStatus\":0,\"rewardContentType\":\"\",\"tutorCourseId\":\"\",\"tutorName\":\"\"}]"));
        // The listeners were set between create and start, so the first load's c1 is already
        // captured.
        controller.start().postCreate(null).resume().visible();
        activity.findViewById(R.id.player_more).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView chapters = popup.getContentView().findViewById(R.id.player_right_menu_rv);
        Wait.settle(50);
        // Row 0 (chapter 1, holding the current lesson) starts with arrow_up, and the locked
        // chapter 2 shows the lock icon.
        assertEquals(R.mipmap.arrow_up, controllerIcon(chapters, 0));
        assertEquals(R.mipmap.lock, controllerIcon(chapters, 1));

        // Tapping the controllers of rows 0 and 2 turns both to arrow_down. Row 2 then holds the
        // Lesson 4 item from the expand listener, and row 0 still lists its three lessons.
        chapters.getChildAt(0).findViewById(R.id.tv_controller).performClick();
        chapters.getChildAt(2).findViewById(R.id.tv_controller).performClick();
        Wait.settle(50);
        assertEquals(R.mipmap.arrow_down, controllerIcon(chapters, 0));
        assertEquals(R.mipmap.arrow_down, controllerIcon(chapters, 2));
        assertEquals("Lesson 4", ((TextView) child(chapters, 2, 0).findViewById(R.id.tv_name)).getText().toString());
        TextView current = child(chapters, 0, 0).findViewById(R.id.tv_name);
        // Lesson 1, the one playing, is drawn in #FF8609.
        assertEquals(Color.parseColor("#FF8609"), current.getCurrentTextColor());
        assertEquals(View.VISIBLE, child(chapters, 0, 2).findViewById(R.id.image_lock).getVisibility());

        // Tapping the locked third lesson keeps the popup open and records no change. Tapping
        // lesson 2 closes the popup and switches to c2 with tutor course course-9.
        child(chapters, 0, 2).findViewById(R.id.tv_name).performClick();
        assertTrue(popup.isShowing());
        child(chapters, 0, 1).findViewById(R.id.tv_name).performClick();
        assertFalse(popup.isShowing());
        assertEquals("c2", activity.getCurContentID());
        assertEquals("course-9", activity.getTutorCourseId());
        assertEquals(List.of("c1", "c2"), changes);
        assertEquals("Lesson 2", ((TextView) activity.findViewById(R.id.player_title)).getText().toString());
        // Playback of the new lesson starts at position 0, not at the initial 12 s seek.
        Wait.until(activity::getVideoPlaying);
        assertEquals(0, activity.getCurrentTime());
    }

    /**
     * Returns the resource id the row's controller drawable was created from, read through its
     * Robolectric shadow.
     */
    private static int controllerIcon(RecyclerView chapters, int row) {
        ImageView icon = chapters.getChildAt(row).findViewById(R.id.tv_controller);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns the index-th item view inside the row's ll_content container, that is, a lesson
     * within that chapter.
     */
    private static View child(RecyclerView chapters, int row, int index) {
        return ((ViewGroup) chapters.getChildAt(row).findViewById(R.id.ll_content)).getChildAt(index);
    }
}

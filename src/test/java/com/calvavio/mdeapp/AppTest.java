/*
 * Robolectric tests that launch the app through Device and play Flutter's side of its method
 * channels with DartSide, so each test drives native screens by channel calls and checks what
 * comes back. They cover startup, push taps, Flutter closing native screens, the on-demand player
 * with its progress uploads, chapter menu and ad tip, entering a live room, analytics events and
 * the two plugins. Before and after each test the report manager's token is cleared, and a fresh
 * backend is started and later stopped.
 */
package com.calvavio.mdeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.v2.ImService;
import com.zenrira.demo.AuthorizationManager;
import com.zenrira.demo.BsyRoomActivity;
import com.zenrira.warrior.report.enclosure.ReportManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.zenrira.warrior.core.BSYSdk;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.agora.rtc.RtcEngine;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import backend.BackendStandIn;
import launcher.DartSide;
import launcher.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The app from its launcher activity, with the Dart side played here. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private static final String MAIN = "app.kaikeba.midui/main";
    private final Device device = new Device();
    private MainActivity main;
    private DartSide dart;

    /**
     * The first %s is the lesson number, reused by %1$s for title and contentId; the next two %s
     * fill rewardContentType and tutorCourseId. Example: (2, "", "course-9") gives mediaId
     * media-1002, title Lesson 2 and contentId c2.
     */
    private static final String LESSON = "{\"mediaId\":\"media-100%s\",\"mediaTitle\":\"Lesson %1$s\",\"contentId\":\"c%1$s\",\"lockStatus\":0,"
            + "\"rewardContentType\":\"%s\",\"tutorCourseId\":\"%s\",\"tutorName\":\"Tutor\",\"playing\":false}";
    /**
     * Lesson 1 with a chapters array spliced in before its closing brace: ch1 lists lesson 1 and
     * ch2 is empty, so the player must fetch ch2 through getChapterData.
     */
    private static final String MEDIA = String.format(LESSON, 1, "", "").replaceFirst("}$", ",\"chapters\":["
            + "{\"moduleId\":\"ch1\",\"moduleName\":\"Chapter 1\",\"list\":[" + String.format(LESSON, 1, "", "") + "]},"
            + "{\"moduleId\":\"ch2\",\"moduleName\":\"Chapter 2\",\"list\":[]}]}");
    private BackendStandIn backend;

    @Before
    public void launch() throws Exception {
        backend = BackendStandIn.start();
        ReportManager.getInstance().clearToken(null); // report tokens and tasks of earlier stand-ins
        // Every source reports a 60000 ms duration with no prepare delay, which is where alltime
        // 60 in uploads comes from.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        main = (MainActivity) device.launch();
        main.KKB_TENANT_ID = "7"; // the integrator's tenant id: the SDK's report signing takes a number
        dart = new DartSide(main.getFlutterEngine(), MAIN, "unique_ids", "flutter/platform_views");
    }

    @After
    public void stop() {
        // The device closes and settles, with report tokens cleared, before the backend stops, so
        // work triggered by closing still finds it listening.
        device.close();
        // nor are this one's left to later tests
        ReportManager.getInstance().clearToken(null);
        device.settle();
        backend.stop();
    }

    /**
     * Sends a call and waits until its reply arrives, returning the value; tests use dart.call
     * directly where no answer is awaited.
     */
    private Object call(String channel, String method, Object args) {
        DartSide.Reply reply = dart.call(channel, method, args);
        device.until(() -> reply.kind != null);
        return reply.value;
    }

    @Test
    public void startsWithTheSdkAndACachedEngineOnTheChannel() {
        assertTrue(main.getApplication() instanceof MainApplication);
        assertSame(main.getApplication(), BSYSdk.getContext());
        assertSame(main.getFlutterEngine(), FlutterEngineCache.getInstance().get(MainActivity.Engine_ID));
        // No push has arrived yet, so the stored push string is null.
        assertNull(call(MAIN, "getPushString", null));
    }

    @Test
    public void pushTapReachesFlutter() {
        Intent tap = new Intent(main, JPushActivity.class).putExtra("JMessageExtra", "{\"n_title\":\"t\",\"n_extras\":{\"page\":\"live\"}}");
        // With main running, the tap ends with that same MainActivity on top rather than a new
        // one.
        assertSame(main, device.start(tap));
        // Only n_extras, as JSON text, is forwarded as handlePushInfo and kept for getPushString.
        device.until(() -> "{\"page\":\"live\"}".equals(dart.last("handlePushInfo")));
        assertEquals("{\"page\":\"live\"}", call(MAIN, "getPushString", null));
    }

    @Test
    public void pushTapStartsTheApp() {
        Intent tap = new Intent(main, JPushActivity.class).putExtra("JMessageExtra", "{\"n_extras\":{\"id\":7}}");
        // Main is finished first, so the tap must start a new MainActivity, which reuses the
        // cached engine.
        main.finish();
        device.settle();
        Activity started = device.start(tap);
        assertTrue(started instanceof MainActivity);
        assertSame(main.getFlutterEngine(), ((MainActivity) started).getFlutterEngine());
        // A new DartSide on the reused engine, working only on MAIN.
        dart = new DartSide(((MainActivity) started).getFlutterEngine(), MAIN);
        assertEquals("{\"id\":7}", call(MAIN, "getPushString", null));
    }

    @Test
    public void flutterClosesNativeScreens() {
        Activity first = device.start(SecondAty.withCachedEngine(MainActivity.Engine_ID).build(main));
        FlutterActivity second = (FlutterActivity) device.start(SecondAty.withCachedEngine(MainActivity.Engine_ID).build(main));
        assertSame(main.getFlutterEngine(), second.getFlutterEngine());
        // True because a SecondAty was on top and is closed; the page name also reaches Flutter as
        // flutterPopPage.
        assertEquals(true, call(MAIN, "finishSecondAty", "detail"));
        assertEquals("detail", dart.last("flutterPopPage"));
        assertSame(first, device.top());
        dart.call(MAIN, "finishMainTopAty", null);
        // finishMainTopAty closes the screens above main.
        device.until(() -> device.top() == main);
        // False with no SecondAty left on top, yet the name is still forwarded.
        assertEquals(false, call(MAIN, "finishSecondAty", "home"));
        assertEquals("home", dart.last("flutterPopPage"));
    }

    private String events() {
        StringBuilder all = new StringBuilder();
        try (Cursor c = main.getContentResolver().query(Uri.parse("content://com.calvavio.mdeapp.SensorsDataContentProvider/events"), null, null, null, null)) {
            while (c.moveToNext()) {
                // Concatenates the data column of every stored analytics event, so tests search
                // the JSON by substring.
                all.append(c.getString(c.getColumnIndex("data")));
            }
        }
        return all.toString();
    }

    private PlayerAty goBsyVod(Map<String, Object> args) {
        dart.call(MAIN, "goBsyVod", args);
        device.until(() -> device.top() instanceof PlayerAty && ((PlayerAty) device.top()).getVideoPlaying());
        return (PlayerAty) device.top();
    }

    @Test
    public void goBsyVodPlaysFromTheSecondAndUploadsProgress() {
        // Without a seek argument no player opens, and main stays on top.
        dart.call(MAIN, "goBsyVod", Map.of("userId", "user-1", "accessToken", "vod-token", "jsonData", MEDIA));
        device.settle();
        assertSame(main, device.top());

        PlayerAty player = goBsyVod(Map.of("userId", "user-1", "accessToken", "vod-token", "jsonData", MEDIA, "seek", 12));
        // seek 12 starts playback at second 12, and the access token lands in
        // AuthorizationManager.
        assertEquals(12, player.getCurrentTime());
        assertEquals("vod-token", AuthorizationManager.accessToken);
        device.until(() -> dart.last("uploadLearnInfo") != null);
        // The play/pause toggle is the first child of the bottom bar.
        TextView play = (TextView) ((ViewGroup) player.findViewById(R.id.player_bottom_bar)).getChildAt(0);
        play.performClick();
        assertEquals(false, player.getVideoPlaying());
        // Five seconds on the main looper while paused leave the position at 12 and the toggle
        // showing its play label.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(12, player.getCurrentTime());
        assertEquals("播放", play.getText().toString());
        // Counts the calls received so far; from here on uploadLearnInfo answers true.
        int uploads = dart.received.size();
        dart.answers.put("uploadLearnInfo", true);
        play.performClick();
        // After resuming, waits for the red packet view to show.
        device.until(() -> player.findViewById(R.id.tv_red_package).isShown());
        int restartedAt = player.getCurrentTime();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(true, player.getVideoPlaying());
        // Five looper seconds move playback exactly five seconds on from where it restarted.
        assertEquals(restartedAt + 5, player.getCurrentTime());
        assertEquals("暂停", play.getText().toString());
        // The one new call is an upload carrying time 12, alltime 60 from the media info, and
        // content c1.
        assertEquals("{\"time\":\"12\",\"alltime\":\"60\",\"contentId\":\"c1\"}", dart.last("uploadLearnInfo"));
        assertEquals(uploads + 1, dart.received.size());
    }

    /** Opens the menu, the empty chapter through Flutter, and chooses its video at index. */
    private void chooseFromChapterTwo(PlayerAty player, int index) {
        // Chapter ch2 is answered with lesson 2 (course-9, no reward type) and lesson 3
        // (redPacket, course-7).
        dart.answers.put("getChapterData", "[" + String.format(LESSON, 2, "", "course-9") + "," + String.format(LESSON, 3, "redPacket", "course-7") + "]");
        player.findViewById(R.id.player_more).performClick();
        // The menu is a popup window whose list holds one row per chapter, with row 1 being ch2.
        RecyclerView chapters = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.player_right_menu_rv);
        device.settle();
        ViewGroup list = chapters.getChildAt(1).findViewById(R.id.ll_content);
        // Empty only on the first pass: tapping the header fetches the chapter, and the wait ends
        // once both lessons are listed. A second pass finds them loaded and skips the fetch.
        if (list.getChildCount() == 0) {
            chapters.getChildAt(1).findViewById(R.id.tv_controller).performClick();
            device.until(() -> ((ViewGroup) chapters.getChildAt(1).findViewById(R.id.ll_content)).getChildCount() == 2);
        }
        ((ViewGroup) chapters.getChildAt(1).findViewById(R.id.ll_content)).getChildAt(index).findViewById(R.id.tv_name).performClick();
        device.settle();
    }

    @Test
    public void chapterMenuAsksFlutterForAnEmptyChapterAndSwitchesVideo() {
        // seek given as the string "0" is accepted too.
        PlayerAty player = goBsyVod(Map.of("userId", "user-1", "accessToken", "vod-token", "jsonData", MEDIA, "seek", "0"));
        assertEquals(View.GONE, player.findViewById(R.id.fl_tips).getVisibility());
        chooseFromChapterTwo(player, 0);
        // The fetch asked for ch2 and the player switched to lesson 2's content c2; the screen
        // then shows its title, the chapter button and the tip.
        assertEquals("ch2", dart.last("getChapterData"));
        assertEquals("c2", player.getCurContentID());
        assertTrue(device.screen(), device.screen().contains("[Lesson 2] [选集] [更多精彩内容免费学习，点我领取>>>]"));
    }

    @Test
    public void adTipOpensTheCourseOrTheRedPacketTab() {
        PlayerAty player = goBsyVod(Map.of("userId", "user-1", "accessToken", "vod-token", "jsonData", MEDIA, "seek", 0));
        chooseFromChapterTwo(player, 0);
        device.until(player::getVideoPlaying);
        // Lesson 2 has a tutor course and no reward type, and its tip pauses playback and opens
        // CourseVideoDetailPage for course-9 in a SecondAty on the shared engine.
        player.findViewById(R.id.fl_tips).performClick();
        device.settle();
        assertEquals(false, player.getVideoPlaying());
        assertEquals("{\"routeName\":\"CourseVideoDetailPage\",\"params\":\"{\\\"courseId\\\":\\\"course-9\\\"}\"}", dart.last("flutterPushPage"));
        assertSame(main.getFlutterEngine(), ((SecondAty) device.top()).getFlutterEngine());
        // Flutter closes that page, back to the player.
        assertEquals(true, call(MAIN, "finishSecondAty", "CourseVideoDetailPage"));

        chooseFromChapterTwo(player, 1);
        // Lesson 3's redPacket tip instead asks Flutter to switch to the red packet tab and leaves
        // main on top.
        player.findViewById(R.id.fl_tips).performClick();
        device.settle();
        assertEquals("", dart.last("switchRedPackageTab"));
        assertSame(main, device.top());
    }

    @Test
    public void goBsyLiveEntersTheRoomShowsItAndLeavesOnClose() {
        // IM state is reset, and remote user 1002 joins channel-2001 before the room for live 2001
        // is entered.
        ImService.reset();
        RtcEngine.remoteUserJoined("channel-2001", 1002);
        dart.call(MAIN, "goBsyLive", Map.of("liveId", "2001", "enterCode", "rtc-2001", "userId", "user-1", "avatar", "", "nickname", "Ann"));
        device.until(() -> device.top() instanceof BsyRoomActivity && device.screen().contains("[直播间 2001]"));
        Activity room = device.top();
        // The room is ready once its video area holds a SurfaceView and its courseware area one
        // child.
        device.until(() -> ((ViewGroup) room.findViewById(R.id.room_video)).getChildAt(0) instanceof SurfaceView
                && ((ViewGroup) room.findViewById(R.id.room_courseware)).getChildCount() == 1);
        room.finish();
        // Closing the room must reach the backend as a live_platform_exit report.
        device.until(() -> backend.reports.events().toString().contains("live_platform_exit"));
        RtcEngine.remoteUserOffline("channel-2001", 1002);
    }

    /** Install tracking and TestAty's click (one test: the Sensors SDK starts once per process). */
    @Test
    public void sensorInitTracksTheInstallAndTestAtyItsClick() {
        // sensorInit answers an empty string, and the SDK then records an install event with
        // channel name local.
        assertEquals("", call(MAIN, "sensorInit", null));
        device.until(() -> events().contains("\"$AppInstall\""));
        assertTrue(events().contains("\"$channel_name\":\"local\""));

        // click tracking is switched on as the analytics backend's remote config would
        SensorsDataAPI.sharedInstance().enableAutoTrack(List.of(SensorsDataAPI.AutoTrackEventType.APP_CLICK));
        TextView text = device.start(new Intent(main, TestAty.class)).findViewById(R.id.tv_test);
        assertTrue(device.screen(), device.screen().startsWith("TestAty [Test]"));
        text.performClick();
        device.until(() -> events().contains("\"$AppClick\""));
        // The click event carries the tapped text as its element content.
        assertTrue(events().contains("\"$element_content\":\"Test\""));
    }

    @Test
    public void pluginsAnswerOnTheEngine() throws Exception {
        String uuid = (String) call("unique_ids", "uuid", null);
        // The uuid round-trips through UUID.fromString unchanged, so it is in canonical form.
        assertEquals(uuid, java.util.UUID.fromString(uuid).toString());
        String adId = (String) call("unique_ids", "adId", null);
        assertTrue(adId.length() > 0);
        // adId is non-empty and the same on a second call.
        assertEquals(adId, call("unique_ids", "adId", null));

        File file = File.createTempFile("notes", ".txt");
        Files.writeString(file.toPath(), "chapter one");
        // Creating a file_preview platform view answers with its id, 3.
        assertEquals(3, call("flutter/platform_views", "create", Map.of("id", 3, "viewType", "file_preview", "params", Map.of("path", file.getPath()))));
        ViewGroup content = main.findViewById(android.R.id.content);
        // The preview is added as the last child of the content view and shows the file name, a
        // newline, then the file's text.
        TextView preview = (TextView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(file.getName() + "\nchapter one", preview.getText().toString());
    }
}

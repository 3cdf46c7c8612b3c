package com.calvavio.mdeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.zenrira.warrior.core.BSYSdk;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngineCache;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import launcher.DartSide;
import launcher.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1–4, 9 and 10: the app from its launcher activity, with the Dart side played here. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private static final String MAIN = "app.kaikeba.midui/main";
    private final Device device = new Device();
    private MainActivity main;
    private DartSide dart;

    @Before
    public void launch() {
        main = (MainActivity) device.launch();
        dart = new DartSide(main.getFlutterEngine(), MAIN, "unique_ids", "flutter/platform_views");
    }

    private Object call(String channel, String method, Object args) {
        DartSide.Reply reply = dart.call(channel, method, args);
        device.until(() -> reply.kind != null);
        return reply.value;
    }

    @Test
    public void startsWithTheSdkAndACachedEngineOnTheChannel() {
        assertNotNull(BSYSdk.getContext());
        assertSame(main.getFlutterEngine(), FlutterEngineCache.getInstance().get(MainActivity.Engine_ID));
        assertNull(call(MAIN, "getPushString", null));
    }

    @Test
    public void pushTapReachesFlutter() {
        Intent tap = new Intent(main, JPushActivity.class).putExtra("JMessageExtra", "{\"n_title\":\"t\",\"n_extras\":{\"page\":\"live\"}}");
        assertSame(main, device.start(tap));
        device.until(() -> "{\"page\":\"live\"}".equals(dart.last("handlePushInfo")));
        assertEquals("{\"page\":\"live\"}", call(MAIN, "getPushString", null));
    }

    @Test
    public void pushTapStartsTheApp() {
        Intent tap = new Intent(main, JPushActivity.class).putExtra("JMessageExtra", "{\"n_extras\":{\"id\":7}}");
        main.finish();
        device.settle();
        Activity started = device.start(tap);
        assertTrue(started instanceof MainActivity);
        dart = new DartSide(((MainActivity) started).getFlutterEngine(), MAIN);
        assertEquals("{\"id\":7}", call(MAIN, "getPushString", null));
    }

    @Test
    public void flutterClosesNativeScreens() {
        Activity first = device.start(SecondAty.withCachedEngine(MainActivity.Engine_ID).build(main));
        FlutterActivity second = (FlutterActivity) device.start(SecondAty.withCachedEngine(MainActivity.Engine_ID).build(main));
        assertSame(main.getFlutterEngine(), second.getFlutterEngine());
        assertEquals(true, call(MAIN, "finishSecondAty", "detail"));
        assertEquals("detail", dart.last("flutterPopPage"));
        assertSame(first, device.top());
        dart.call(MAIN, "finishMainTopAty", null);
        device.until(() -> device.top() == main);
        assertEquals(false, call(MAIN, "finishSecondAty", "home"));
        assertEquals("home", dart.last("flutterPopPage"));
    }

    private String events() {
        StringBuilder all = new StringBuilder();
        try (Cursor c = main.getContentResolver().query(Uri.parse("content://com.calvavio.mdeapp.SensorsDataContentProvider/events"), null, null, null, null)) {
            while (c.moveToNext()) {
                all.append(c.getString(c.getColumnIndex("data")));
            }
        }
        return all.toString();
    }

    /** Jobs 4 and 10 (one test: the Sensors SDK starts once per process). */
    @Test
    public void sensorInitTracksTheInstallAndTestAtyItsClick() {
        assertEquals("", call(MAIN, "sensorInit", null));
        device.until(() -> events().contains("\"$AppInstall\""));
        assertTrue(events().contains("\"$channel_name\":\"local\""));

        // click tracking is switched on as the analytics backend's remote config would
        SensorsDataAPI.sharedInstance().enableAutoTrack(List.of(SensorsDataAPI.AutoTrackEventType.APP_CLICK));
        TextView text = device.start(new Intent(main, TestAty.class)).findViewById(R.id.tv_test);
        assertTrue(device.screen(), device.screen().startsWith("TestAty [Test]"));
        text.performClick();
        device.until(() -> events().contains("\"$AppClick\""));
        assertTrue(events().contains("\"$element_content\":\"Test\""));
    }

    @Test
    public void pluginsAnswerOnTheEngine() throws Exception {
        String uuid = (String) call("unique_ids", "uuid", null);
        assertEquals(uuid, java.util.UUID.fromString(uuid).toString());
        String adId = (String) call("unique_ids", "adId", null);
        assertTrue(adId.length() > 0);
        assertEquals(adId, call("unique_ids", "adId", null));

        File file = File.createTempFile("notes", ".txt");
        Files.writeString(file.toPath(), "chapter one");
        assertEquals(3, call("flutter/platform_views", "create", Map.of("id", 3, "viewType", "file_preview", "params", Map.of("path", file.getPath()))));
        ViewGroup content = main.findViewById(android.R.id.content);
        TextView preview = (TextView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(file.getName() + "\nchapter one", preview.getText().toString());
    }
}

package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvavio.mdeapp.MainActivity;

import io.agora.rtc.RtcEngine;
import io.flutter.plugin.common.MethodCall;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app here: the backend stand-in, the app from its launcher activity under Robolectric,
 * and the Dart side played from a session file (or standard input), one line a step:
 * <pre>
 *   &lt;channel&gt; &lt;method&gt; [JSON arguments]   a call from the Dart side; prints the reply and the screen
 *   answer &lt;method&gt; &lt;JSON&gt;              how the Dart side answers the app's calls of that method
 *   click &lt;text or view id&gt;[#n]          clicks the n-th (from 1) shown view with that text or id
 *   back | wait &lt;ms&gt;                     presses back | lets the app run for a while
 * </pre>
 * Run: mvn -B -q test-compile &amp;&amp; mvn -B -q org.codehaus.mojo:exec-maven-plugin:3.1.1:exec -Dexec.executable=java
 * -Dexec.classpathScope=test "-Dexec.args=-cp %classpath launcher.Start src/test/java/launcher/session.txt"
 * (a session file; "-" or no argument reads standard input when java is run directly).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        // a system property, as the test runs in Robolectric's own class loader
        System.setProperty("launcher.session", args.length > 0 ? args[0] : "-");
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        BackendStandIn backend = BackendStandIn.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        RtcEngine.remoteUserJoined("channel-2001", 1002); // the RTC room's lecturer (live.json) is on air
        Device device = new Device();
        MainActivity main = (MainActivity) device.launch();
        main.KKB_TENANT_ID = "7"; // the integrator's tenant id: the SDK's report signing takes a number
        DartSide dart = new DartSide(main.getFlutterEngine(), "app.kaikeba.midui/main", "unique_ids", "flutter/platform_views");
        System.out.println("backend stand-in at " + backend.url() + "\nscreen: " + device.screen());
        int seen = 0;
        String session = System.getProperty("launcher.session", "-");
        try (BufferedReader in = new BufferedReader("-".equals(session) ? new InputStreamReader(System.in) : new FileReader(session))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                String[] parts = line.split(" ", 3);
                try {
                    if (parts[0].equals("answer")) {
                        dart.answers.put(parts[1], json(parts[2]));
                        continue;
                    } else if (parts[0].equals("wait")) {
                        testsupport.Wait.settle(Long.parseLong(parts[1]));
                        device.settle();
                    } else if (parts[0].equals("back")) {
                        device.top().onBackPressed();
                        device.settle();
                    } else if (parts[0].equals("click")) {
                        click(line.substring(6), device);
                    } else {
                        DartSide.Reply reply = dart.call(parts[0], parts[1], parts.length > 2 ? json(parts[2]) : null);
                        long end = System.currentTimeMillis() + 3000;
                        while (reply.kind == null && System.currentTimeMillis() < end) {
                            testsupport.Wait.settle(20);
                            device.settle();
                        }
                        System.out.println("reply: " + (reply.kind == null ? "(none)" : reply.kind.equals("success") ? JSONObject.wrap(reply.value) : reply.kind));
                    }
                } catch (Exception e) {
                    System.out.println("failed: " + e);
                }
                for (; seen < dart.received.size(); seen++) {
                    MethodCall call = dart.received.get(seen);
                    System.out.println("app calls Dart: " + call.method + " " + JSONObject.wrap(call.arguments));
                }
                System.out.println("screen: " + device.screen());
            }
        }
        device.close();
        backend.stop();
    }

    private static void click(String what, Device device) {
        String[] target = what.split("#");
        List<View> found = new ArrayList<>();
        find(device.top().getWindow().getDecorView(), target[0], found);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            find(popup.getContentView(), target[0], found);
        }
        found.get(target.length > 1 ? Integer.parseInt(target[1]) - 1 : 0).performClick();
        device.settle();
    }

    private static void find(View view, String what, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (what.equals(idName(view)) || view instanceof TextView && what.contentEquals(((TextView) view).getText())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), what, found);
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** JSON text as the Dart side's standard codec delivers it: maps, lists, strings, numbers, booleans. */
    private static Object json(String text) throws Exception {
        return plain(new JSONTokener(text).nextValue());
    }

    private static Object plain(Object value) throws Exception {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) value).get(key)));
            }
            return map;
        } else if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(plain(((JSONArray) value).get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}

/*
 * Hosts the Flutter UI on an engine kept in FlutterEngineCache and links native and Dart code over
 * one MethodChannel. initFlutterEngine runs before super.onCreate: it reuses or creates the
 * engine, wires the call handler and tags the intent so that FlutterActivity attaches to the
 * cached engine. Calls from Dart read the push data, close activities through
 * ActivityStackManager, start analytics, or open the video player and the live room. The static
 * helpers let other activities such as PlayerAty call into Dart through the same static channel.
 */
package com.calvavio.mdeapp;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.zenrira.demo.AuthorizationManager;
import com.zenrira.demo.BsyRoomActivity;
import com.zenrira.demo.video.menu.ChapterBean;
import com.zenrira.warrior.live.RoomEnterParams;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends FlutterActivity {
    private static final String CHANNEL_NAME = "app.kaikeba.midui/main";
    /**
     * Shared by all instances and by the static helpers. It stays null until the first
     * initFlutterEngine call, and each later call replaces it, so the helpers always go through
     * the newest MainActivity's handler.
     */
    private static MethodChannel channel;

    /**
     * Key of the engine in FlutterEngineCache and value of the cached_engine_id extra; PlayerAty
     * opens SecondAty with the same key.
     */
    public static final String Engine_ID = "lin_engine";

    public static final String NATIVE_TAG = "原生";

    public String KKB_TENANT_ID = "YOUR_TENANT_ID";

    /**
     * Last push extra this activity received, or null; Dart reads it through getPushString.
     */
    private String pushData;

    /**
     * 上传学习信息
     */
    public static void uploadLearnInfo(MethodChannel.Result result, String data) {
        // Dart's reply is delivered to result; when there is no channel yet, the call is dropped
        // and result is never called.
        if (channel!=null){
            channel.invokeMethod("uploadLearnInfo", data, result);
        }
    }

    /**
     * 获取章节详情数据
     */
    public static void getChapterData(ChapterBean chapterBean, MethodChannel.Result result) {
        if (channel!=null){
            channel.invokeMethod("getChapterData", chapterBean.getChapterId(), result);
        }
    }

    /**
     * 切换领取页tab
     */
    public static void switchRedPackageTab() {
        if (channel!=null){
            channel.invokeMethod("switchRedPackageTab", "");
        }
    }

    /**
     * flutter页面跳转
     */
    public static void flutterPushPage(String route, Map<String, String> param) {
        // Sends one JSON string whose params value is itself a JSON string, not a nested object:
        // route "CourseVideoDetailPage" with {courseId: "12"} becomes
        // {"routeName":"CourseVideoDetailPage","params":"{\"courseId\":\"12\"}"}. With a null
        // param, the params key is left out.
        if (channel==null) return;

        try {
            JSONObject jsonPushPage = new JSONObject();
            jsonPushPage.put("routeName", route);
            if (param != null) {
                JSONObject jsonParams = new JSONObject(param);
                jsonPushPage.put("params", jsonParams.toString());
            }

            Log.v(NATIVE_TAG, jsonPushPage.toString());
            channel.invokeMethod("flutterPushPage", jsonPushPage.toString());
        } catch (Exception e) { }
    }

    public static void flutterPopPage(String data) {
        if (channel==null) return;

        try {
            channel.invokeMethod("flutterPopPage", data);
        } catch (Exception e) { }
    }



    private Bundle mSavedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate, because FlutterActivity reads the cached_engine_id
        // extra, set at the end of initFlutterEngine, while it sets up its engine.
        initFlutterEngine();
        mSavedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);

        ActivityStackManager.getInstance().addActivity(this);

        Intent intent = getIntent();
        // Null when the launching intent carries no such extra.
        pushData = intent.getStringExtra("pushData");
        if (pushData == null) {
            Log.v(NATIVE_TAG, "没有");
        } else {
            Log.v(NATIVE_TAG, pushData);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            FlutterEngine engine = getFlutterEngine();
            // A null engine is turned into an exception so that both null and failure take the
            // same catch path.
            if (engine == null) throw new Exception();
            Log.v(NATIVE_TAG, "当前引擎不为空");
        } catch (Exception e) {
            Log.v(NATIVE_TAG, "当前引擎为空");
            super.onCreate(mSavedInstanceState);

            FlutterEngine engine = FlutterEngineCache.getInstance().get(Engine_ID);

            if (engine != null) {
                Log.v(NATIVE_TAG, "缓存引擎不为空");
                engine.getLifecycleChannel().appIsResumed();
            }
            else {
                Log.v(NATIVE_TAG, "缓存引擎为空");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ActivityStackManager.getInstance().finishActivity(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A reused activity gets the new push here. setIntent is not called, so getIntent still
        // returns the launch intent. The value, possibly null, is also sent to Dart as
        // handlePushInfo.
        pushData = intent.getStringExtra("pushData");
        if (pushData == null) {
            Log.v("原生推送数据", "没有");
        } else {
            Log.v("原生推送数据", pushData);
        }

        // 原生推送，传给flutter
        channel.invokeMethod("handlePushInfo", pushData);
    }

    private void initFlutterEngine() {
        // A recreated activity takes the cached engine again, so only one engine runs.
        FlutterEngine engine = FlutterEngineCache.getInstance().get(Engine_ID);
        if (engine == null) {
            // 创建一个新的FlutterEngine来运行默认的Dart入口点。
            engine = new FlutterEngine(this);
            // 指示FlutterEngine在其内部初始化所需的每个系统通道后运行其Dart代码。
            engine.getNavigationChannel().setInitialRoute("");
            engine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
        }

        // MethodChannel用于启用应用代码和Flutter之间的通信，CHANNEL_NAME是唯一识别通道的字符串
        channel = new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), CHANNEL_NAME);

        // 设置方法回调，接收和处理flutter传递过来的方法，并带回result回传给flutter
        channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                // Methods not listed here, and finishMainTopAty, send no reply to Dart.
                switch (call.method) {
                    case "getPushString":
                        Log.v(NATIVE_TAG, "执行getPushString");
                        // Reads pushData at the moment Dart asks, so a value set later by
                        // onNewIntent is returned too.
                        result.success(pushData);
                        break;

                    case "finishMainTopAty":
                        ActivityStackManager.getInstance().finishToActivity("MainActivity");
                        break;

                    case "finishSecondAty":
                        try {
                            // If SecondAty is on top, the stack manager's no-argument
                            // finishActivity runs and then Dart pops its page. The reply tells
                            // Dart whether a native screen was closed (true) or only the Flutter
                            // page was popped (false). Null arguments throw in toString; the error
                            // is only logged and no reply is sent.
                            if (_secondAtyIsTop()) {
                                ActivityStackManager.getInstance().finishActivity();
                                flutterPopPage(call.arguments.toString());
                                result.success(true);
                            }
                            else {
                                flutterPopPage(call.arguments.toString());
                                result.success(false);
                            }
                        }
                        catch (Exception e) {
                            Log.v(NATIVE_TAG, e.toString());
                        }
                        break;

                    case "sensorInit":
                        Log.v(NATIVE_TAG, "神策初始化");
                        sensorInit();
                        result.success("");
                        break;

                    case "goBsyVod":
                        Log.v(NATIVE_TAG, "执行goBsyVod");
                        try {
                            // seek is parsed from its string form, so 90 and "90" both give 90. A
                            // missing or non-integer seek throws; the error is only logged and the
                            // player does not open. Neither the video call nor the live call
                            // replies to Dart.
                            _goVod(call.argument("userId"),
                                    call.argument("jsonData"),
                                    call.argument("accessToken"),
                                    Integer.parseInt(call.argument("seek").toString()));
                        }
                        catch (Exception e) {
                            Log.v(NATIVE_TAG, "goBsyVod-报错了" + e.toString());
                        }
                        break;

                    case "goBsyLive":
                        Log.v(NATIVE_TAG, "执行goBsyVod");
                        _goLive(call.argument("liveId"),
                                call.argument("enterCode"),
                                call.argument("userId"),
                                call.argument("avatar"),
                                call.argument("nickname"));
                        break;
                }
            }
        });

        // 使用完全从应用程序外部提供给应用程序的字符串ID在其FlutterEngineCache中缓存FlutterEngine。
        FlutterEngineCache.getInstance().put(Engine_ID, engine);

        // FlutterActivity takes this extra as the id of the engine to use from FlutterEngineCache
        // instead of creating its own. As a result, the engine stored just above, together with
        // its channel handler, is the one that renders.
        getIntent().putExtra("cached_engine_id", Engine_ID);
    }

    boolean _secondAtyIsTop() {
        try {
            // getLocalClassName is relative to the app package, so this matches only
            // com.calvavio.mdeapp.SecondAty. An empty stack or null activity gives false through
            // the catch.
            return ActivityStackManager.getInstance()
                    .currentActivity()
                    .getLocalClassName()
                    .equals("SecondAty");
        } catch (Exception e) { return false; }
    }

    void _goLive(String liveId, String enterCode, String userId, String avatar, String nickname) {

        Intent intent = new Intent(this, BsyRoomActivity.class);

        RoomEnterParams.Builder builder = new RoomEnterParams.Builder();
        builder.setRoomParams(liveId, enterCode);
        builder.setTenantId(KKB_TENANT_ID);
        builder.setUserId(userId);
        builder.setAvatarUrl(avatar);
        builder.setNickname(nickname);

        intent.putExtra("enter_params", builder.build());

        startActivity(intent);

    }

    void _goVod(String userId, String vodData, String accessToken, int secondNum) {
        // AuthorizationManager fields are static, so these values stay in effect for later
        // playback until the next call overwrites them.
        AuthorizationManager.tenantId = KKB_TENANT_ID;
        AuthorizationManager.userId = userId;
        AuthorizationManager.accessToken = accessToken;

        Intent intent = new Intent(this, PlayerAty.class);
        // vodData is the jsonData string from Dart. IS_LOCAL false with an empty path marks online
        // playback, and SEEK_SECONDS carries the seek value from Dart.
        intent.putExtra("MEDIA_DATA", vodData);
        intent.putExtra("LOCAL_FILE_PATH", "");
        intent.putExtra("IS_LOCAL", false);
        intent.putExtra("SEEK_SECONDS", secondNum);
        startActivity(intent);
    }


    void sensorInit() {
        final SAConfigOptions saConfigOptions = new SAConfigOptions("https://event-report.example/sa?project=production");
        saConfigOptions.enableLog(false);
        //初始化
        SensorsDataAPI.startWithConfigOptions(getApplicationContext(), saConfigOptions);
        // Runs after startWithConfigOptions, so sharedInstance in trackAppInstall refers to the
        // started SDK.
        trackAppInstall(getChannelName());
    }

    private void trackAppInstall(String channelName) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("$channel_name", channelName);
            properties.put("platform_type", "Android");
            properties.put("product_name", "示例APP");
            properties.put("sub_product_name", "示例APP");
            properties.put("system_type", "用户端");
            SensorsDataAPI.sharedInstance().trackAppInstall(properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads CHANNEL_ID from the application's manifest meta-data. It returns an empty string when
     * there is no meta-data bundle or the lookup throws, and null when the bundle lacks that key.
     */
    String getChannelName() {
        String channelName = "";
        try {
            channelName = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .metaData
                    .getString("CHANNEL_ID");
            Log.i("获取渠道名",  "="+channelName);
        } catch (Exception e) {
            Log.i("获取渠道名失败",  "="+e.toString());
        }
        return channelName;
    }
}

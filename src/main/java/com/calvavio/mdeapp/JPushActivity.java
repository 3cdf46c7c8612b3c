/*
 * Acts as a trampoline for a tapped push notification: it reads the payload from the launching
 * intent, takes the n_extras value out of its JSON and starts MainActivity with that value as the
 * "pushData" extra, then finishes itself. The payload comes from the intent's data URI first, and
 * from the "JMessageExtra" extra only if the URI gave nothing. The activity registers with
 * ActivityStackManager in onCreate and unregisters in onDestroy.
 */
package com.calvavio.mdeapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**   
 * 处理极光推送通知的点击，把推送数据转交给主页面
 */ 
public class JPushActivity extends Activity {
    private static final String TAG = "JPushActivity";
    private static final String KEY_MSGID = "msg_id";
    private static final String KEY_WHICH_PUSH_SDK = "rom_type";
    private static final String KEY_TITLE = "n_title";
    private static final String KEY_CONTENT = "n_content";
    /**
     * Only key read from the payload; optString returns an empty string when it is missing, and a
     * nested object comes back as its JSON text.
     */
    private static final String KEY_EXTRAS = "n_extras";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v("极光推送页面", "onCreate");

        ActivityStackManager.getInstance().addActivity(this);

        // 处理极光推送点击事件
        handleOpenClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ActivityStackManager.getInstance().finishActivity(this);
    }


    /**
     * 处理用户点击事件，获取下发的内容
     */
    public void handleOpenClick() {
        Log.d(TAG, "厂商通道用户点击打开了通知");


        String payload = null;
        // 厂商通道消息SDK会塞到 uri 中
        if (getIntent().getData() != null) {
            // The whole URI string is treated as the JSON payload.
            payload = getIntent().getData().toString();
        }
        if (TextUtils.isEmpty(payload) && getIntent().getExtras()!=null) {
            // 自定义消息、通知被服务拉起，会将内容放入 extra 中

            payload = getIntent().getExtras().getString("JMessageExtra");

        }

        // With no payload, or one that doesn't parse, MainActivity is opened without a "pushData"
        // extra.
        if (TextUtils.isEmpty(payload)) {
            Log.w(TAG, "极光推送Activity：数据为空");
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            String extras = "";

            Log.w(TAG, "极光推送Activity：数据 " + payload);
            try {
                JSONObject json = new JSONObject(payload);
                extras = json.optString(KEY_EXTRAS);

                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("pushData", extras);
                startActivity(intent);
                // Every branch finishes this activity right after starting MainActivity, so it
                // does not stay on the back stack behind it.
                finish();
            } catch (JSONException e) {
                Log.w(TAG, "parse notification error");
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        }
    }

}

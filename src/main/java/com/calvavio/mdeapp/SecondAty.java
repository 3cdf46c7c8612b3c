package com.calvavio.mdeapp;

import android.os.Bundle;

import io.flutter.embedding.android.FlutterActivity;

/**
 * A second Flutter screen over a native one: it shows the cached engine that has just been asked to
 * push a page, so that Flutter can close it again with finishSecondAty.
 */
public class SecondAty extends FlutterActivity {

    public static CachedEngineIntentBuilder withCachedEngine(String engineId) {
        return new CachedEngineIntentBuilder(SecondAty.class, engineId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackManager.getInstance().finishActivity(this);
    }
}

/*
 * Stand-in for Flutter's io.flutter.embedding.android.FlutterActivity: an Activity that shows a
 * Flutter engine, the one cached under its "cached_engine_id" extra, or one of its own. Its content
 * is a plain frame (the Flutter view) that holds the engine's platform views.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    public static class CachedEngineIntentBuilder {
        private final Class<? extends FlutterActivity> activityClass;
        private final String cachedEngineId;

        public CachedEngineIntentBuilder(Class<? extends FlutterActivity> activityClass, String engineId) {
            this.activityClass = activityClass;
            this.cachedEngineId = engineId;
        }

        public Intent build(Context context) {
            return new Intent(context, activityClass).putExtra("cached_engine_id", cachedEngineId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = getIntent().getStringExtra("cached_engine_id");
        flutterEngine = id == null ? null : FlutterEngineCache.getInstance().get(id);
        if (flutterEngine == null) {
            flutterEngine = new FlutterEngine(this);
        }
        setContentView(new FrameLayout(this));
        flutterEngine.attachToActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        flutterEngine.attachToActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        flutterEngine.detachFromActivity(this);
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}

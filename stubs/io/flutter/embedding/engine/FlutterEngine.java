/*
 * Stand-in for Flutter's io.flutter.embedding.engine.FlutterEngine. It holds the Dart executor
 * (the binary messenger of every channel), the navigation and lifecycle channels, the plugins and
 * the platform views. As Flutter does, it registers the app's plugins through the app's
 * io.flutter.plugins.GeneratedPluginRegistrant when it is made, and tells ActivityAware plugins of
 * the activity that shows it. The Dart side creates a platform view with the call "create"
 * ({id, viewType, params}) on the channel "flutter/platform_views"; the view is added to the
 * content of the activity that shows the engine.
 */
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.systemchannels.LifecycleChannel;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final NavigationChannel navigationChannel = new NavigationChannel(dartExecutor);
    private final LifecycleChannel lifecycleChannel = new LifecycleChannel(dartExecutor);
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    private final Map<String, PlatformViewFactory> viewFactories = new HashMap<>();
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;
    private Activity activity;

    public FlutterEngine(Context context) {
        pluginBinding = new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), dartExecutor,
                (viewType, factory) -> viewFactories.put(viewType, factory) == null);
        new MethodChannel(dartExecutor, "flutter/platform_views").setMethodCallHandler((call, result) -> {
            if (!"create".equals(call.method)) {
                result.notImplemented();
                return;
            }
            PlatformViewFactory factory = viewFactories.get((String) call.argument("viewType"));
            if (factory == null || activity == null) {
                result.error("error", "no factory or activity for " + call.argument("viewType"), null);
                return;
            }
            int id = call.argument("id");
            PlatformView view = factory.create(activity, id, call.argument("params"));
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view.getView());
            result.success(id);
        });
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getMethod("registerWith", FlutterEngine.class).invoke(null, this);
        } catch (Exception e) {
            Log.w("FlutterEngine", "no GeneratedPluginRegistrant", e);
        }
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public NavigationChannel getNavigationChannel() {
        return navigationChannel;
    }

    public LifecycleChannel getLifecycleChannel() {
        return lifecycleChannel;
    }

    public PluginRegistry getPlugins() {
        return plugin -> {
            plugins.add(plugin);
            plugin.onAttachedToEngine(pluginBinding);
            Activity shown = activity;
            if (shown != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(() -> shown);
            }
        };
    }

    /** The activity that now shows this engine (FlutterActivity calls this). */
    public void attachToActivity(Activity shown) {
        if (activity == shown) {
            return;
        }
        detachFromActivity(activity);
        activity = shown;
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(() -> shown);
            }
        }
    }

    public void detachFromActivity(Activity gone) {
        if (activity == null || activity != gone) {
            return;
        }
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
        }
        activity = null;
    }
}

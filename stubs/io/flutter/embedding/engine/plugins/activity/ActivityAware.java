/* Stand-in for Flutter's io.flutter.embedding.engine.plugins.activity.ActivityAware: a plugin told of the engine's activity. */
package io.flutter.embedding.engine.plugins.activity;

public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}

package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * The app's plugin registrant, in the form the Flutter tool generates it from the app's plugins.
 */
public final class GeneratedPluginRegistrant {
  private static final String TAG = "GeneratedPluginRegistrant";
  public static void registerWith(FlutterEngine flutterEngine) {
    try {
      flutterEngine.getPlugins().add(new com.torlanex.file_preview.FilePreviewPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin file_preview, com.torlanex.file_preview.FilePreviewPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new me.evmenix.flutter.unique_ids.UniqueIdsPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin unique_ids, me.evmenix.flutter.unique_ids.UniqueIdsPlugin", e);
    }
  }
}

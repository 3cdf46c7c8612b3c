/*
 * Keeps the engine binding handed to onAttachedToEngine, and each time an activity attaches it
 * registers a factory for the "file_preview" view type, built from that binding's messenger and
 * the new activity.
 */
package com.torlanex.file_preview

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

/** Registers the "file_preview" platform view once the engine has an activity. */
class FilePreviewPlugin : FlutterPlugin, ActivityAware {
    private lateinit var binding: FlutterPlugin.FlutterPluginBinding

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        this.binding = binding
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // this.binding is the stored engine binding, while the bare binding is the activity one;
        // the read relies on onAttachedToEngine having run first, or the lateinit property throws.
        this.binding.platformViewRegistry.registerViewFactory(
            "file_preview", FilePreviewFactory(this.binding.binaryMessenger, binding.activity))
    }

    override fun onDetachedFromActivity() {}
}

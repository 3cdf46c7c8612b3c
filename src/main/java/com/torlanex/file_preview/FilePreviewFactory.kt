/*
 * Creates FilePreview platform views for Flutter, decoding creation arguments with
 * StandardMessageCodec and passing each view the activity and messenger held by this factory.
 */
package com.torlanex.file_preview

import android.app.Activity
import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class FilePreviewFactory(
    private val messenger: BinaryMessenger,
    private val activity: Activity) :
    PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    /**
     * The Flutter engine calls this for each embedded view, passing a distinct id.
     */
    override fun create(context: Context, id: Int, args: Any): PlatformView {
        // Creation arguments must decode to a Map; any other type throws ClassCastException here.
        val params = args as Map<*, *>
        return FilePreview(activity, messenger, id, params)
    }
}

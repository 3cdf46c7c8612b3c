package com.torlanex.file_preview

import android.app.Activity
import android.view.View
import android.widget.TextView
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformView
import java.io.File

/**
 * Shows the file named by the creation param "path": its name, and its text.
 */
class FilePreview(
    activity: Activity,
    messenger: BinaryMessenger,
    id: Int,
    params: Map<*, *>) : PlatformView {

    private val textView = TextView(activity)

    init {
        val file = File(params["path"] as String)
        textView.text = if (file.isFile) file.name + "\n" + file.readText() else file.name
    }

    override fun getView(): View = textView

    override fun dispose() {}
}

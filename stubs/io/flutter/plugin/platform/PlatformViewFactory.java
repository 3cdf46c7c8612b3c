/* Stand-in for Flutter's io.flutter.plugin.platform.PlatformViewFactory. */
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.MessageCodec;

public abstract class PlatformViewFactory {
    /** The codec is only named here: creation params arrive in process, as objects. */
    public PlatformViewFactory(MessageCodec<Object> createArgsCodec) {
    }

    /** args: the Dart side's creation params. */
    public abstract PlatformView create(Context context, int viewId, Object args);
}

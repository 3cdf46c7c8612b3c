/* Stand-in for Flutter's io.flutter.plugin.platform.PlatformViewRegistry. */
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}

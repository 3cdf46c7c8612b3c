/* Stand-in for Flutter's io.flutter.embedding.engine.plugins.PluginRegistry: the engine's plugins. */
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    void add(FlutterPlugin plugin);
}

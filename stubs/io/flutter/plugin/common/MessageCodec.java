/*
 * Stand-in for Flutter's io.flutter.plugin.common.MessageCodec. Messages stay in process here,
 * so a codec is only named (by a platform-view factory) and encodes nothing.
 */
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}

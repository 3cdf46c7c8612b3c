/*
 * Keeps ChatRoomSession listeners for one group at a time in static state shared by every caller.
 * Sessions are held through weak references, keyed by the string form of their hash code.
 * Registering under a group different from the last one first empties the map and calls release on
 * every session still reachable. Unregistering drops one entry and reports whether the map is now
 * empty.
 */
package com.zenrira.warrior.live.im;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 按群组保存监听器的弱引用。
 * 注册另一个群组的回调时，会先移除并释放旧群组的回调。
 * 调用 unregister 时，对应的回调被移除。
 */
class WeakListenerRegistry {

    private static String currentGroupId;
    /**
     * Because the key is listener.hashCode() as a string, two sessions with equal hash codes share
     * one slot and the later registration replaces the earlier one.
     */
    private static Map<String, WeakReference<ChatRoomSession>> listeners = new HashMap<>();

    /**
     * 注册回调
     * 如果新注册的 群组 ID 与上次注册的不同，则先主动清除旧回调
     */
    public static void register(String groupId, ChatRoomSession listener) {
        // A first registration (currentGroupId still null) or a repeat of the same group keeps the
        // existing entries.
        if (currentGroupId != null && !currentGroupId.equals(groupId)) {
            // 主动清除旧群组回调
            clearAll();
        }
        currentGroupId = groupId;
        listeners.put(listener.hashCode() + "", new WeakReference<>(listener));
    }

    /**
     * 注销回调
     *
     * @return 如果没有任何存余了，则返回 true
     */
    public static boolean unregister(String groupId, ChatRoomSession listener) {
        listeners.remove(listener.hashCode() + "");
        return listeners.isEmpty();
    }

    private static void clearAll() {
        Set<Map.Entry<String, WeakReference<ChatRoomSession>>> entries = listeners.entrySet();
        for (Iterator<Map.Entry<String, WeakReference<ChatRoomSession>>> iterator = entries.iterator(); iterator.hasNext(); ) {
            Map.Entry<String, WeakReference<ChatRoomSession>> entry = iterator.next();
            WeakReference<ChatRoomSession> value = entry.getValue();
            // get() returns null once the session has been garbage-collected, and release is then
            // skipped for that entry.
            ChatRoomSession listener = value.get();
            // 一定要先移除，再释放资源
            iterator.remove();
            if (listener != null) {
                listener.release();
            }
        }
    }


}

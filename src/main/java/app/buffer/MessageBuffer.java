/*
 * Holds scheduled messages in arrival order and releases the head once its relative time is due.
 * add, pollExpired and clear all synchronize on the buffer, so they can be called from several
 * threads.
 */
package app.buffer;

import app.model.ScheduledMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息缓存
 */

public class MessageBuffer {
    private List<ScheduledMessage> messages = new ArrayList<>();
    private float lastPlayedTime; //防止buff机制中 ，缓存其他时间段消息 。

    public synchronized void add(ScheduledMessage scheduledMessage) {
        if (scheduledMessage.getLastPlayedTime() != lastPlayedTime) {
            lastPlayedTime = scheduledMessage.getLastPlayedTime();
            messages.clear();
        }
        messages.add(scheduledMessage);
        // The oldest messages are dropped first, so at most 3000 stay queued.
        while (messages.size() > 3000) {
            messages.remove(0);
        }
    }


    public synchronized ScheduledMessage pollExpired(long currentPlayersTime) {
        if (messages.isEmpty()) {
            return null;
        }
        ScheduledMessage scheduledMessage = messages.get(0);
        float triggerTime = scheduledMessage.getTriggerTime();
        // The due time is triggerTime minus lastPlayedTime, truncated to an int: 12.7 minus 2.0
        // gives 10, so the message is returned once currentPlayersTime reaches 10.
        int trigger = (int) (triggerTime - scheduledMessage.getLastPlayedTime());
        if (trigger <= currentPlayersTime) {
            return messages.remove(0);
        }
        return null;

    }

    public synchronized void clear(){
        messages.clear();
    }
}

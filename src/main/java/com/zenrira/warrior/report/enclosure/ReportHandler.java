/*
 * Queues report tasks and replays them one at a time on its looper. After MSG_START, one runnable
 * sends the head task through ReportManager.send and then posts MSG_TICK, which reschedules the
 * runnable 200 ms later. The loop therefore keeps running even with an empty queue until MSG_CLEAR
 * stops it. Removal by tag and clearing arrive as messages, so they happen on the looper thread.
 */
package com.zenrira.warrior.report.enclosure;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.LinkedList;

public class ReportHandler extends Handler {

    public static final int MSG_START = 0;
    public static final int MSG_TICK = 1;
    public static final int MSG_REMOVE = 2;
    public static final int MSG_CLEAR = 3;

    private LinkedList<ReportTask> queue = new LinkedList<>();
    /**
     * Non-null exactly while the dispatch loop runs, so MSG_START is ignored then and repeated
     * token successes never start a second loop.
     */
    private Runnable pendingRunnable;


    public ReportHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_START:
                if (pendingRunnable == null) {
                    pendingRunnable = new Runnable() {
                        @Override
                        public void run() {
                            dispatchNext();
                        }
                    };
                    post(pendingRunnable);
                }
                break;
            case MSG_TICK:
                // 每 200ms 取出一个排队任务发送
                if (pendingRunnable != null) {
                    postDelayed(pendingRunnable, 200);
                }
                break;
            case MSG_REMOVE:
                String tag = (String) msg.obj;
                if (!TextUtils.isEmpty(tag)) {
                    cancelByTag(tag);
                }
                break;
            case MSG_CLEAR:
                if (pendingRunnable != null) {
                    removeCallbacks(pendingRunnable);
                }
                pendingRunnable = null;
                // A null tag drops every queued task without telling their callbacks.
                cancelByTag(null);
                break;
            default:
                break;
        }
    }

    /**
     * Tasks are added at the tail and popped from the head, so the order is first in, first out. A
     * task whose token is still pending is put back at the tail by send.
     */
    private void dispatchNext() {
        if (queue.size() > 0) {
            ReportTask task = queue.pop();
            ReportManager.getInstance().send(task.retryMode, task.event, task.tag, task.callback);
        }
        // Sent even when the queue was empty, which keeps the loop alive.
        sendMessage(obtainMessage(MSG_TICK));
    }

    public void enqueue(ReportTask task) {
        queue.add(task);
    }

    /**
     * Removes the tasks queued with this tag and tells each callback of the failure.
     */
    public void failByTag(String tag, Throwable e) {
        Iterator<ReportTask> it = queue.iterator();
        while (it.hasNext()) {
            ReportTask task = it.next();
            // Each queued task's tag must be non-null, since equals is called on it.
            if (task.tag.equals(tag)) {
                it.remove();
                if (task.callback != null) {
                    task.callback.onFailure(e);
                }
            }
        }
    }

    /**
     * An empty or null tag clears the whole queue; otherwise only tasks with an equal tag are
     * dropped. Unlike failByTag, no callback is called.
     */
    public void cancelByTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            if (queue != null) {
                queue.clear();
            }
        } else {
            Iterator<ReportTask> it = queue.iterator();
            while (it.hasNext()) {
                if (it.next().tag.equals(tag)) {
                    it.remove();
                }
            }
        }
    }
}

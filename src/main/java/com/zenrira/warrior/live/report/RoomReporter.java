/*
 * Sends playback reports for one live room: enter, exit, pull-stream and error events, plus a
 * periodic heartbeat that carries the seconds watched. updatePlayState drives the heartbeat.
 * Starting playback sends a heartbeat and schedules one every 30 seconds on a Timer thread;
 * stopping playback cancels the timer and sends a final one. lastReportTime and totalDuration hold
 * the watched time between reports. reportLeave sends a last heartbeat before the exit event.
 */
package com.zenrira.warrior.live.report;

import android.util.Pair;

import app.async.ResultListener;
import app.log.LiveLog;
import app.playback.retry.RetryMode;
import com.zenrira.warrior.live.RoomEnterParams;
import com.zenrira.warrior.report.enclosure.LiveReports;
import com.zenrira.warrior.report.enclosure.ReportRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomReporter {

    private final RoomEnterParams params;
    private final ReportCallback callback;
    private boolean playing;
    /**
     * Start of the interval not yet reported, in epoch milliseconds; 0 means no interval is open,
     * and reportHeartbeat then does nothing.
     */
    private long lastReportTime = 0;
    private Timer heartbeatTimer;
    private TimerTask heartbeatTask;
    /**
     * Timer period in milliseconds: 30000, so the first heartbeat comes 30 seconds after
     * scheduling and then every 30 seconds.
     */
    private int heartbeatInterval = 30 * 1000;
    private int heartbeatThreshold = 300;
    /**
     * Seconds counted but not yet confirmed by a successful report, carried into the next
     * heartbeat.
     */
    private int totalDuration = 0;
    private boolean multiStream;
    private String streamName;
    private String playUrl;
    private String resolution;
    /**
     * Width and height per user ID, sent as resolutionList only in multi-stream mode.
     */
    private HashMap<Integer, Pair<Integer, Integer>> resolutions = new HashMap<>();

    public RoomReporter(RoomEnterParams params, ReportCallback callback) {
        this.params = params;
        this.callback = callback;
    }

    private static void heartbeatTick(RoomReporter r) {
        r.reportHeartbeat();
    }

    private HashMap<String, Object> buildReportParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("liveId", this.params.getRoomId());
        // Multi-stream mode sends the resolution list, left out when empty, in place of the
        // single-stream name, resolution and URL.
        if (multiStream) {
            if (!resolutions.isEmpty()) {
                JSONArray rrList = new JSONArray();
                for (Map.Entry<Integer, Pair<Integer, Integer>> entry : resolutions.entrySet()) {
                    Pair<Integer, Integer> resolution = entry.getValue();
                    JSONObject item = new JSONObject();
                    try {
                        // The user ID key is sent as a string, e.g. key 42 becomes "42".
                        item.putOpt("userId", "" + entry.getKey());
                        item.putOpt("width", resolution.first);
                        item.putOpt("height", resolution.second);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    rrList.put(item);
                }
                params.put("resolutionList", rrList);
            }
        } else {
            params.put("streamName", streamName);
            params.put("resolution", resolution);
            params.put("playURL", playUrl);
        }
        return params;
    }

    private void reportHeartbeat() {
        if (lastReportTime <= 0) {
            return;
        }
        // Adding 500 before dividing rounds to the nearest second: 29600 ms elapsed gives (29600 +
        // 500) / 1000 = 30, and with 10 carried seconds the duration is 40.
        long duration = ((System.currentTimeMillis() - lastReportTime + 500) / 1000) + totalDuration;
        if (duration <= 0) {
            return;
        }
        // Capped at 1800 seconds (30 minutes); e.g. 1790 carried seconds plus 30 new ones gives
        // 1820, which is sent as 1800.
        if (duration > 30 * 60) {
            duration = 30 * 60;
        }
        // The window restarts now whether or not the request later succeeds; totalDuration keeps
        // the seconds until a success clears them.
        lastReportTime = System.currentTimeMillis();
        totalDuration = (int) duration;
        LiveLog.info("ROOM_REPORT", "reportHeartbeat duration=" + duration);

        HashMap<String, Object> params = buildReportParams();
        params.put("heartbeat", duration);
        ReportRequest instance = new ReportRequest.RequestBuilder()
                .withEvent(LiveReports.livePlayerHeartbeat(this.params.getUserId(), params))
                .withKey(this.params.getTenantId())
                .withRetryMode(RetryMode.ERROR)
                .build();
        instance.subscribe(new ResultListener<Object>() {
            @Override
            public void onSuccess(String info) {
                LiveLog.info("ROOM_REPORT", "reportHeartbeat success");
                // Only a successful report clears the carried seconds; after a failure they are
                // added to the next heartbeat.
                totalDuration = 0;
            }

            @Override
            public void onFailure(Throwable e) {
                LiveLog.info("ROOM_REPORT", "reportHeartbeat failed");
            }
        });
    }

    private void startHeartbeat() {
        // The Timer is kept across play calls until stopHeartbeat cancels it; a cancelled
        // java.util.Timer cannot take new tasks, which is why stopHeartbeat also sets it to null.
        if (heartbeatTimer == null) {
            heartbeatTimer = new Timer();
        }
        // Cancelling the old task first keeps repeated play calls from leaving two tasks firing on
        // the same timer.
        if (heartbeatTask != null) {
            heartbeatTask.cancel();
            heartbeatTask = null;
        }
        // When playback resumes after a pause, lastReportTime is 0 and the reportHeartbeat just
        // before returned early, so this line sets the start of the first counted interval.
        lastReportTime = System.currentTimeMillis();
        heartbeatTask = new TimerTask() {
            @Override
            public void run() {
                heartbeatTick(RoomReporter.this);
            }
        };
        heartbeatTimer.schedule(heartbeatTask, heartbeatInterval, heartbeatInterval);
    }

    private void stopHeartbeat() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
            if (heartbeatTask != null) {
                heartbeatTask.cancel();
                heartbeatTask = null;
            }
        }

    }

    public void reportLeave() {
        // Stopping, then reporting, then zeroing lastReportTime sends the remaining seconds once
        // and makes any later heartbeat call return early.
        stopHeartbeat();
        reportHeartbeat();
        lastReportTime = 0;
        HashMap<String, Object> params = new HashMap<>();
        params.put("liveId", this.params.getRoomId());
        ReportRequest instance = new ReportRequest.RequestBuilder()
                .withEvent(LiveReports.livePlatformExit(this.params.getUserId(), params))
                .withKey(this.params.getTenantId())
                .withRetryMode(RetryMode.ERROR)
                .build();
        instance.subscribe(null);
    }

    /**
     * Records the mode, the play state and the stream fields; the single-stream fields are sent
     * when multiStream is false.
     */
    public void updatePlayState(boolean multiStream, boolean playing, String streamName, String playUrl, String resolution) {
        LiveLog.info("ROOM_REPORT", "上报器更新播放状态 isPlaying:" + playing);
        this.multiStream = multiStream;
        this.playing = playing;
        this.streamName = streamName;
        this.playUrl = playUrl;
        this.resolution = resolution;
        // A pause sends the time watched so far and closes the interval; a play call first reports
        // any open interval (e.g. a stream change while already playing) and then restarts the
        // 30-second schedule.
        if (!playing) {
            stopHeartbeat();
            reportHeartbeat();
            lastReportTime = 0;
        } else {
            reportHeartbeat();
            startHeartbeat();
        }
    }

    public void putResolution(int userId, int width, int height) {
        resolutions.put(userId, new Pair<Integer, Integer>(width, height));
    }

    public void removeResolution(int userId) {
        // The heartbeat goes out before the removal, so the departing user's resolution is still
        // in that report.
        reportHeartbeat();
        resolutions.remove(userId);
    }

    public void reportEnter() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("liveId", this.params.getRoomId());
        ReportRequest instance = new ReportRequest.RequestBuilder()
                .withEvent(LiveReports.livePlatformEnter(this.params.getUserId(), params))
                .withKey(this.params.getTenantId())
                .withRetryMode(RetryMode.ERROR)
                .build();
        instance.subscribe(null);
    }

    public void reportPullStream(String playUrl, String hostIp, long connectTime) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("liveId", this.params.getRoomId());
        params.put("pullUrl", playUrl);
        params.put("cdnIP", hostIp);
        params.put("uid", this.params.getUserId());
        params.put("nickName", this.params.getNickname());
        ReportRequest instance = new ReportRequest.RequestBuilder()
                .withEvent(LiveReports.liveNotSmooth(this.params.getUserId(), params))
                .withKey(this.params.getTenantId())
                .withRetryMode(RetryMode.ERROR)
                .build();
        instance.subscribe(null);
    }

    public void onPlayEvent(String playEventString) {

    }

    /**
     * Static, so it can be called without a reporter instance; the code and text are packed into
     * one JSON string sent under errorMsg.
     */
    public static void reportError(String roomId, String userId, String tenantId, String nickname, int code, String content) {
        JSONObject errorMsgObject = new JSONObject();
        try {
            errorMsgObject.putOpt("errorCode", code);
            errorMsgObject.putOpt("errorMsg", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("liveId", roomId);
        params.put("errorMsg", errorMsgObject.toString());
        ReportRequest instance = new ReportRequest.RequestBuilder()
                .withEvent(LiveReports.studyWatchLiveError(userId, params))
                .withKey(tenantId)
                .withRetryMode(RetryMode.ERROR)
                .build();
        instance.subscribe(null);
    }

    public interface ReportCallback {
        void onReportDue();
    }

}

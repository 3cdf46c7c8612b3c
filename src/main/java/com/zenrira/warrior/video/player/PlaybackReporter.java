/*
 * Reports video playback to a reporting service: start, speed changes, seeks, pauses, errors, and
 * a heartbeat of seconds actually played. Each report is a ReportRequest keyed by tenantId with
 * retry mode ERROR, and buildParams supplies the fields every report shares. startHeartbeat runs a
 * one-second timer that counts playing seconds into pendingSeconds. It flushes them through
 * sendHeartbeat once more than idleTimeout ms have passed since lastTick. reportPause, end and
 * stop also flush, so pendingSeconds and lastTick are changed both on the timer's thread and on
 * callers' threads.
 */
package com.zenrira.warrior.video.player;

import app.async.ResultListener;
import app.playback.retry.RetryMode;
import com.zenrira.warrior.report.enclosure.ReportRequest;
import com.zenrira.warrior.report.enclosure.VodReports;
import com.zenrira.warrior.video.utils.VideoLog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import media.VideoInfo;

public class PlaybackReporter {
  
  private static final String TAG = "PlaybackReporter";
  
  private final VideoPlayer player;
  
  private String tenantId;
  private final String userId;
  /**
   * Sent as a string in every report through buildParams; resetSpeed puts it back to 1.0 without
   * sending anything, while setSpeed reports the change.
   */
  private float speed = 1.0F;
  private Timer timer;
  private TimerTask timerTask;
  /**
   * Seconds counted by the timer but not yet sent; a failed heartbeat adds its amount back here.
   */
  private int pendingSeconds = 0;
  /**
   * Time in ms of the last heartbeat attempt; it is set even when there was nothing to send.
   */
  private long lastTick = 0;
  /**
   * 30,000 ms. Checked once a second with ">", so while the video keeps playing a heartbeat
   * usually carries about 31 seconds.
   */
  private int idleTimeout = 30 * 1000;
  private int reportInterval = 5 * 60;
  
  /**
   * While false, each timer tick that finds the player playing pauses it; a successful heartbeat
   * sets it back to true.
   */
  private boolean started = true;
  
  public PlaybackReporter(VideoPlayer player, String tenantId, String userId) {
    this.player = player;
    this.tenantId = tenantId;
    this.userId = userId;
  }
  
  public void resetSpeed() {
    speed = 1.0F;
  }
  
  // Sends the play seconds counted since the last heartbeat; on failure they are added back
  private void sendHeartbeat() {
    // Set before the empty check, so a flush with nothing to send still restarts the idle window.
    lastTick = System.currentTimeMillis();
    if (pendingSeconds <= 0) {
      return;
    }
    
    HashMap<String, Object> params = buildParams();
    params.put("heartbeat", pendingSeconds);
    VideoLog.d(TAG, "heartbeat " + params);
    
    // Snapshot and zero before the async send. Seconds ticked during the request pile up
    // separately, and a failure adds back only what was sent: sent 31, 3 more ticked, failure
    // leaves 34.
    final int pending = pendingSeconds;
    pendingSeconds = 0;
    new ReportRequest.RequestBuilder().withEvent(VodReports.playerHeartbeat(userId, params))
        .withKey(tenantId).withRetryMode(RetryMode.ERROR).build().subscribe(new ResultListener<Object>() {
          @Override
          public void onSuccess(String data) {
            started = true;
          }
          
          @Override
          public void onFailure(Throwable throwable) {
            pendingSeconds += pending;
          }
        });
  }
  
  public void startHeartbeat() {
    // At most one timer per reporter: later calls return while the field is set.
    if (timer != null)
      return;
    timer = new Timer();
    // Starts the idle window now, so the first flush comes about idleTimeout after start.
    lastTick = System.currentTimeMillis();
    timerTask = new TimerTask() {
      @Override
      public void run() {
        if (player.isPlaying()) {
          pendingSeconds++;
          if (!started) {
            player.pausePlayback();
          }
        }
        // nothing sent for a while, send heartbeat
        if (System.currentTimeMillis() - lastTick > idleTimeout) {
          sendHeartbeat();
        }
      }
    };
    // The first run comes after 1 s and then every 1 s on the Timer's own thread, so isPlaying and
    // pausePlayback are called from that thread.
    timer.schedule(timerTask, 1000L, 1000L);
  }
  
  public void stop() {
    if (timer != null) {
      timer.cancel();
    }
    // Flushes after cancelling, so the final heartbeat includes every second the timer counted.
    end();
  }
  
  public void end() {
    // Sends a pause only if the player is still playing, then always flushes the heartbeat.
    reportPause(true);
  }
  
  public void reportStart() {
    // Sends only while the player is not yet playing; once playback runs, calling it sends
    // nothing.
    if (!player.isPlaying()) {
      HashMap<String, Object> params = buildParams();
      VideoLog.d(TAG, "start " + params);
      new ReportRequest.RequestBuilder().withEvent(VodReports.playerStart(userId, params))
          .withKey(tenantId).withRetryMode(RetryMode.ERROR).build().subscribe(null);
    }
  }
  
  public void setSpeed(float speed) {
    this.speed = speed;
    HashMap<String, Object> params = buildParams();
    VideoLog.d(TAG, "setSpeed " + params);
    new ReportRequest.RequestBuilder()
        .withEvent(VodReports.playerSpeed(userId, params)).withKey(tenantId).withRetryMode(RetryMode.ERROR).build().subscribe(null);
  }
  
  public void reportSeek(int newPosition) {
    HashMap<String, Object> params = buildParams();
    // Positions are divided by 1000 and truncated, then sent as strings, e.g. 65400 becomes "65".
    params.put("startPosition", "" + (player.getCurrentPosition() / 1000));
    params.put("endPosition", "" + (newPosition / 1000));
    VideoLog.d(TAG, "seek " + params);
    new ReportRequest.RequestBuilder()
        .withEvent(VodReports.playerMove(userId, params)).withKey(tenantId).withRetryMode(RetryMode.ERROR).build().subscribe(null);
  }
  
  public void reportPause(boolean sendOnlyIfPlaying) {
    // With true and a stopped player the pause event is skipped, but the heartbeat below still
    // flushes in both cases.
    if (sendOnlyIfPlaying && !player.isPlaying()) {
      // Do nothing
    } else {
      HashMap<String, Object> params = buildParams();
      VideoLog.d(TAG, "pause " + params);
      new ReportRequest.RequestBuilder()
          .withEvent(VodReports.playerPause(userId, params)).withKey(tenantId).withRetryMode(RetryMode.ERROR).build().subscribe(null);
    }
    
    sendHeartbeat();
  }
  
  public void reportError(int errorCode, String errorMessage) {
    VideoLog.d(TAG, "setSpeed " + errorMessage);
    // The code and message travel as one JSON string under errorMsg. putOpt leaves out the message
    // key when the message is null.
    JSONObject errorEx = new JSONObject();
    try {
      errorEx.putOpt("errorCode", errorCode);
      errorEx.putOpt("errorMsg", errorMessage);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    
    HashMap<String, Object> params = buildParams();
    params.put("mediaId", player.getMediaId());
    params.put("errorMsg", errorEx.toString());
    new ReportRequest.RequestBuilder()
        .withEvent(VodReports.studyWatchVideoError(userId, params)).withKey(tenantId).withRetryMode(RetryMode.ERROR).build().subscribe(null);
  }

  private HashMap<String, Object> buildParams() {
    // A new map on each call. The video fields are added only when the player has current
    // definition info, and speed is a string such as "1.5".
    HashMap<String, Object> params = new HashMap<>();
    params.put("mediaId", player.getMediaId());
    VideoInfo currentMedia = player.getCurrentDefinitionInfo();
    if (currentMedia != null) {
      params.put("videoId", currentMedia.getVideoId());
      params.put("resolution", currentMedia.getResolution());
      params.put("playURL", currentMedia.getPlayURL());
    }
    params.put("speed", "" + speed);
    return params;
  }
  
  public void setTenantId(String tenantId) {
    // Only requests built after this call use the new key.
    this.tenantId = tenantId;
  }
}

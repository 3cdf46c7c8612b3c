/*
 * Sends two kinds of playback report, a playback position and a study progress report, each as a
 * ReportRequest built from a ProgressReports event, the given key and the ERROR retry mode. Both
 * methods subscribe to the request and pass its success string or failure throwable on to the
 * optional SDK callback. A null callback makes the report fire-and-forget.
 */
package com.zenrira.warrior;

import app.async.ResultListener;
import app.playback.retry.RetryMode;
import com.zenrira.warrior.live.BSYRoomSdk;
import com.zenrira.warrior.report.enclosure.ProgressReports;
import com.zenrira.warrior.report.enclosure.ReportRequest;

import java.util.HashMap;

public class OuterReportUtils {

    /**
     * 音视频对应播放节点信息
     *
     * @param onCallback sdk 的回调
     */
    public static void reportPlayTime(String key, String roomId, HashMap<String,Object> params, final BSYRoomSdk.OnCallback onCallback){
        ReportRequest request = new ReportRequest.RequestBuilder()
                .withEvent(ProgressReports.vodPlayPosition(roomId, params))
                .withKey(key)
                .withRetryMode(RetryMode.ERROR)
                .build();
        // The anonymous listener only adapts ResultListener to BSYRoomSdk.OnCallback, and the null
        // checks on both paths let callers pass no callback.
        request.subscribe(new ResultListener<Object>() {
            @Override
            public void onSuccess(String result) {
                if (onCallback != null) {
                    onCallback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (onCallback != null) {
                    onCallback.onFailed(error);
                }
            }
        });
    }


    /**
     * 上报学习进度
     *
     * @param onCallback sdk 的回调
     */
    public static void reportProgress(String key, String roomId, HashMap<String,Object> params, final BSYRoomSdk.OnCallback onCallback){
        // Same flow as reportPlayTime; only the event built from roomId and params differs.
        ReportRequest request = new ReportRequest.RequestBuilder()
                .withEvent(ProgressReports.studyProgressReport(roomId, params))
                .withKey(key)
                .withRetryMode(RetryMode.ERROR)
                .build();

        request.subscribe(new ResultListener<Object>() {
            @Override
            public void onSuccess(String json) {
                if (onCallback != null) {
                    onCallback.onSuccess(json);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (onCallback != null) {
                    onCallback.onFailed(error);
                }
            }
        });
    }
}

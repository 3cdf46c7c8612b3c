/*
 * Extends the player activity to report viewing progress to Dart and to route its tip button into
 * the Flutter app. A timer posts uploadLearnInfo to the UI thread every five seconds. The bottom
 * bar's pause and restart stop and rebuild that timer, and onDestroy stops it and sends one last
 * report. Each report goes through MainActivity's static channel, and a true reply shows the red
 * packet popup. Chapter expansion and the tip button likewise depend on MainActivity having set up
 * that channel.
 */
package com.calvavio.mdeapp;

import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;

import com.zenrira.demo.video.BSYPlayerActivity;
import com.zenrira.demo.video.controller.MPBottomBar;
import com.zenrira.demo.video.controller.VideoChangeListener;
import com.zenrira.demo.video.menu.ChapterBean;
import com.zenrira.demo.video.menu.PlayerMoreVideoPopupWindow;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerAty extends BSYPlayerActivity {

    /**
     * Lets the very first report go out even while paused; after that, reports are sent only while
     * the video plays.
     */
    private boolean isFirstUpload = true;
    /**
     * A cancelled Timer cannot schedule again, so stopTimer drops it to null and startTimer then
     * builds a new one.
     */
    private Timer timer;
    private TimerTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityStackManager.getInstance().addActivity(this);

        // 点击展开的章节中的某一项回调
        setOnExpandClickListener(new PlayerMoreVideoPopupWindow.OnExpandClickListener() {
            @Override
            public void onClick(final ChapterBean chapterBean, final PlayerMoreVideoPopupWindow.GetExpandResultListener getExpandResultListener) {
                // Each of Dart's three reply kinds is handed unchanged to the popup's listener.
                MainActivity.getChapterData(chapterBean, new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        Log.v(MainActivity.NATIVE_TAG, "MainActivity.getChapterData success");
                        getExpandResultListener.success(result);
                    }
                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        Log.v(MainActivity.NATIVE_TAG, "MainActivity.getChapterData error");
                        getExpandResultListener.error(errorCode, errorMessage, errorDetails);
                    }
                    @Override
                    public void notImplemented() {
                        Log.v(MainActivity.NATIVE_TAG, "MainActivity.getChapterData notImplemented");
                        getExpandResultListener.notImplemented();
                    }
                });
            }
        });

        // 点击悬浮层下面部分视频暂停和开始
        setBottomBarPauseRestartListener(new MPBottomBar.BottomBarPauseStartListener() {
            @Override
            public void pause() { stopTimer(); }
            @Override
            public void restart() { startTimer(); }
        });

        setAdTipButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the red packet case, Dart switches its tab and the player closes. Otherwise
                // the video pauses and Dart is asked to push the course page for the tutor course
                // id.
                if (isRedPackage()) {
                    MainActivity.switchRedPackageTab();
                    finish();
                }
                else {
                    setVideoPause();
                    Map<String, String> param = new ArrayMap<>();
                    param.put("courseId", getTutorCourseId());
                    MainActivity.flutterPushPage("CourseVideoDetailPage", param);
                    // MainActivity's cached engine, so that SecondAty shows the engine that has just
                    // been asked to push CourseVideoDetailPage.
                    startActivity(SecondAty.withCachedEngine(MainActivity.Engine_ID).build(PlayerAty.this));
                }

                // Click tracking runs in both branches.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        setVideoChangeListener(new VideoChangeListener() {
            @Override
            public void change(String contentId) {
                // The tip bar shows only for a video whose tutor course id is non-empty; both null
                // and "" hide it.
                if (getTutorCourseId() == null || getTutorCourseId().equals("")) {
                    flTips.setVisibility(View.GONE);
                }
                else {
                    flTips.setVisibility(View.VISIBLE);
                    tvAd.setText("更多精彩内容免费学习，点我领取>>>");
                }
            }
        });

        startTimer();
    }

    @Override
    protected void onDestroy() {
        // The timer stops first, so no scheduled upload runs alongside the final one. After the
        // first report, that final report is skipped if the video is not playing.
        stopTimer();
        uploadLearnInfo();
        ActivityStackManager.getInstance().finishActivity(this);
        super.onDestroy();
    }

    private void startTimer() {
        if (timer == null) {
            // true runs the timer's thread as a daemon.
            timer = new Timer(true);
        }
        task = new TimerTask() {
            public void run() {
                // The timer thread only posts to the UI thread, so uploadLearnInfo() and its
                // player getters always run on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadLearnInfo();
                    }
                });
            }
        };
        // Delay 0 and period 5000 ms: while the video plays for 12 s, reports go out at 0, 5 and
        // 10 s.
        timer.schedule(task, 0, 5*1000);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void uploadLearnInfo() {
        try {
            if (!isFirstUpload && !getVideoPlaying()) {
                // 首次之后，只有视频播放时才会执行上传操作
                return;
            }
            isFirstUpload = false;

            // Every value is quoted, so Dart receives strings, for example
            // {"time":"30","alltime":"600","contentId":"c1"}.
            String data = "{\"time\":\""+ getCurrentTime() +"\",\"alltime\":\""+ getAllTime() +"\",\"contentId\":\""+ getCurContentID() +"\"}";
            Log.v(MainActivity.NATIVE_TAG, "视频播放数据：" + data);

            MainActivity.uploadLearnInfo(new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    // Only a Boolean true reply shows the popup; null, false, errors and
                    // notImplemented do nothing.
                    if (result!=null && (Boolean)result) {
                        Log.v(MainActivity.NATIVE_TAG, "展示领红包弹窗");
                        showRedPackage();
                    }
                }
                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                }
                @Override
                public void notImplemented() {
                }
            }, data);
        }
        catch (Exception e) { }
    }
}

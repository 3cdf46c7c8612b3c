/*
 * Parses the media data extra into a current media plus a chapter list, builds a player from the
 * stored credentials, and starts the first media in onPostCreate. play sets the title, picks
 * offline or online data and prepares asynchronously; the prepared listener then seeks, starts and
 * refreshes the bottom bar. Choosing another media in the popup resets the player and calls play
 * again. The public setters and getters let a subclass hook into pause and restart, ad tips and
 * media changes, and read the playback position and current media.
 */
package com.zenrira.demo.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenrira.demo.AuthorizationManager;
import com.zenrira.demo.video.controller.MPBottomBar;
import com.zenrira.demo.video.controller.VideoChangeListener;
import com.zenrira.demo.video.menu.ChapterBean;
import com.zenrira.demo.video.menu.PlayerMoreVideoPopupWindow;
import com.zenrira.video.R;
import com.zenrira.warrior.video.player.BSYPlayerFactory;
import com.zenrira.warrior.video.player.IMediaPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 点播播放页。extras：MEDIA_DATA（当前视频及其章节的 JSON），LOCAL_FILE_PATH，IS_LOCAL，SEEK_SECONDS；
 * 授权信息取自 AuthorizationManager。
 */
public class BSYPlayerActivity extends Activity {
    /** rewardContentType of a media whose reward is a red packet */
    public static final String REWARD_RED_PACKAGE = "redPacket";
    private static final String TAG = "BSYPlayerActivity";

    protected FrameLayout flTips;
    protected TextView tvAd;
    private TextView tvTitle;
    private TextView tvRedPackage;
    private MPBottomBar bottomBar;
    private View rootView;
    private IMediaPlayer mediaPlayer;
    private final List<ChapterBean> chapters = new ArrayList<>();
    private ChapterBean.MediaBean curMedia;
    private PlayerMoreVideoPopupWindow moreVideoWindow;
    /**
     * Answers notImplemented until setOnExpandClickListener replaces it.
     */
    private PlayerMoreVideoPopupWindow.OnExpandClickListener onExpandClickListener = (chapter, result) -> result.notImplemented();
    private VideoChangeListener videoChangeListener;
    /** only the first media is played from LOCAL_FILE_PATH */
    private boolean isLocal;
    private String localFilePath;
    /**
     * Milliseconds, applied in the prepared listener and zeroed when another media is chosen, so
     * only the first media seeks.
     */
    private int seekMs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bsyv_activity_player);
        rootView = findViewById(R.id.player_root);
        tvTitle = findViewById(R.id.player_title);
        flTips = findViewById(R.id.fl_tips);
        tvAd = findViewById(R.id.tv_ad);
        tvRedPackage = findViewById(R.id.tv_red_package);
        // The red-packet tip hides itself on tap; showRedPackage makes it visible again.
        tvRedPackage.setOnClickListener(v -> v.setVisibility(View.GONE));
        bottomBar = findViewById(R.id.player_bottom_bar);
        findViewById(R.id.player_more).setOnClickListener(v -> showMoreVideo());

        Intent intent = getIntent();
        isLocal = intent.getBooleanExtra("IS_LOCAL", false);
        localFilePath = intent.getStringExtra("LOCAL_FILE_PATH");
        // Seconds become milliseconds here, e.g. SEEK_SECONDS 90 gives 90000; a missing extra
        // gives 0, which skips the seek.
        seekMs = intent.getIntExtra("SEEK_SECONDS", 0) * 1000;
        try {
            // Malformed JSON throws JSONException, caught below, which closes the activity before
            // any player exists.
            JSONObject data = new JSONObject(intent.getStringExtra("MEDIA_DATA"));
            curMedia = toMedia(data);
            JSONArray modules = data.optJSONArray("chapters");
            // A missing "chapters" array, or a missing "list" in a module, gives no chapters or an
            // empty media list instead of an error.
            for (int i = 0; modules != null && i < modules.length(); i++) {
                JSONObject module = modules.getJSONObject(i);
                List<ChapterBean.MediaBean> list = new ArrayList<>();
                JSONArray medias = module.optJSONArray("list");
                for (int j = 0; medias != null && j < medias.length(); j++) {
                    list.add(toMedia(medias.getJSONObject(j)));
                }
                ChapterBean chapter = new ChapterBean(module.optString("moduleId"), module.optString("moduleName"), list);
                // An absent lockStatus reads as 0 through optInt.
                chapter.setLockStatus(module.optInt("lockStatus"));
                chapters.add(chapter);
            }
        } catch (JSONException | NullPointerException e) {
            Log.e(TAG, "MEDIA_DATA 格式错误", e);
            // Finishing here leaves mediaPlayer null, which onPostCreate and onDestroy check for.
            finish();
            return;
        }

        // The credentials must be stored in AuthorizationManager before this activity starts,
        // since they are read only here.
        mediaPlayer = BSYPlayerFactory.createMediaPlayer(AuthorizationManager.tenantId, AuthorizationManager.accessToken, AuthorizationManager.userId);
        // Seek comes before start, so playback begins at the requested point rather than jumping
        // there.
        mediaPlayer.setOnPreparedListener(mp -> {
            if (seekMs > 0) mp.seekTo(seekMs);
            mp.start();
            bottomBar.update();
        });
        // The bar drives the same player instance for its toggle and time readout.
        bottomBar.setMediaPlayer(mediaPlayer);
        ((SurfaceView) findViewById(R.id.player_surface)).getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The player renders only once the surface exists; changes to and loss of the
                // surface are not handled.
                mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    /** The first media starts once the subclass has set its listeners in onCreate. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A null player means onCreate bailed out on bad data, so nothing is played.
        if (mediaPlayer != null) play(curMedia);
    }

    /**
     * The opt getters make missing keys read as "", 0 or false, so partial JSON still yields a
     * media.
     */
    private static ChapterBean.MediaBean toMedia(JSONObject o) {
        ChapterBean.MediaBean media = new ChapterBean.MediaBean();
        media.setMedia_id(o.optString("mediaId"));
        media.setMedia_title(o.optString("mediaTitle"));
        media.setContentId(o.optString("contentId"));
        media.setLockStatus(o.optInt("lockStatus"));
        media.setRewardContentType(o.optString("rewardContentType"));
        media.setTutorCourseId(o.optString("tutorCourseId"));
        media.setTutorName(o.optString("tutorName"));
        media.setPlaying(o.optBoolean("playing"));
        return media;
    }

    private void play(ChapterBean.MediaBean media) {
        curMedia = media;
        tvTitle.setText(media.getMedia_title());
        try {
            if (isLocal) {
                // Cleared before setOfflineData, so even if that call throws, every later play
                // goes online.
                isLocal = false;
                mediaPlayer.setOfflineData(this, media.getMedia_id(), localFilePath, null);
            } else {
                mediaPlayer.setOnlineData(this, media.getMedia_id(), null);
            }
            // Returns at once; start happens in the prepared listener.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // A failed setup is only logged; the title, bar and change listener below are still
            // updated.
            Log.e(TAG, "播放失败", e);
        }
        bottomBar.update();
        // Called for every play, including the first from onPostCreate.
        if (videoChangeListener != null) videoChangeListener.change(media.getContentId());
    }

    private void showMoreVideo() {
        if (moreVideoWindow == null) moreVideoWindow = new PlayerMoreVideoPopupWindow(this);
        moreVideoWindow.show(rootView, chapters, curMedia, media -> {
            moreVideoWindow.dismiss();
            // Media are compared by id, so choosing the one already playing only closes the popup.
            if (media.getMedia_id().equals(curMedia.getMedia_id())) return;
            // The player is reset before new data is set, and seekMs is zeroed so the new media
            // starts from its beginning.
            mediaPlayer.reset();
            seekMs = 0;
            play(media);
        }, onExpandClickListener);
    }

    public void setOnExpandClickListener(PlayerMoreVideoPopupWindow.OnExpandClickListener listener) {
        onExpandClickListener = listener;
    }

    public void setBottomBarPauseRestartListener(MPBottomBar.BottomBarPauseStartListener listener) {
        bottomBar.setBottomBarPauseStartListener(listener);
    }

    public void setAdTipButtonOnClickListener(View.OnClickListener listener) {
        flTips.setOnClickListener(listener);
    }

    /** Called with the new media's contentId on every change of media, the first one included. */
    public void setVideoChangeListener(VideoChangeListener listener) {
        videoChangeListener = listener;
    }

    public boolean isRedPackage() {
        // The constant comes first, so a null reward type gives false rather than throwing.
        return REWARD_RED_PACKAGE.equals(curMedia.getRewardContentType());
    }

    public void setVideoPause() {
        bottomBar.pause();
    }

    public String getTutorCourseId() {
        return curMedia.getTutorCourseId();
    }

    public boolean getVideoPlaying() {
        return mediaPlayer.isPlaying();
    }

    public String getCurContentID() {
        return curMedia.getContentId();
    }

    public void showRedPackage() {
        tvRedPackage.setVisibility(View.VISIBLE);
    }

    /** seconds */
    public int getCurrentTime() {
        // Milliseconds truncated to whole seconds, e.g. 61999 gives 61.
        return mediaPlayer.getCurrentPosition() / 1000;
    }

    /** seconds */
    public int getAllTime() {
        return mediaPlayer.getDuration() / 1000;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both steps are guarded: the popup exists only once shown, and the player is null when
        // onCreate finished early.
        if (moreVideoWindow != null && moreVideoWindow.isShowing()) moreVideoWindow.dismiss();
        if (mediaPlayer != null) mediaPlayer.release();
    }
}

package com.zenrira.warrior.video.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.zenrira.warrior.video.Definition;
import com.zenrira.warrior.video.player.exception.BSYPlayException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Player that loads a media either online by id or offline from a local file, with switching
 * between definitions and playback speeds. Callbacks receive this interface rather than the
 * underlying platform player.
 */
public interface IMediaPlayer {

    /**
     * Reports SDK-level failures, such as a failed media detail load or an empty definition list.
     * OnErrorListener carries codes from the platform player instead.
     */
    interface onPlayErrorListener {
        boolean onError(IMediaPlayer mp, BSYPlayException e);
    }

    /**
     * Interface definition for a callback to be invoked for buffering updated
     */
    interface OnBufferingUpdateListener {
        /**
         * Called to update status in buffering a media stream received through
         * progressive HTTP download. The received buffering percentage
         * indicates how much of the content has been buffered or played. For
         * example a buffering update of 80 percent when half the content has
         * already been played indicates that the next 30 percent of the
         * content to play has been buffered.
         *
         * @param mp      the MediaPlayer the update pertains to
         * @param percent the percentage (0-100) of the content that has been
         *                buffered or played thus far
         */
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    /**
     * Interface definition for a callback to be invoked when playback
     * of a media source has completed.
     */
    interface OnCompletionListener {
        /**
         * Called when the end of a media source has been reached during playback.
         *
         * @param mp the MediaPlayer that reached the end of the file
         */
        void onCompletion(IMediaPlayer mp);
    }

    /**
     * Interface definition of a callback to be invoked to communicate some
     * info and/or warning about the media or its playback.
     */
    interface OnInfoListener {
        /**
         * Called to indicate an info or a warning.
         *
         * @param mp    the MediaPlayer the info pertains to.
         * @param what  the type of info or warning.
         * @param extra an extra code, specific to the info. Typically
         *              implementation dependant.
         * @return True if the method handled the info, false if it didn't.
         * Returning false, or not having an OnInfoListener at all, will
         * cause the info to be discarded.
         */
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    /**
     * Interface definition of a callback to be invoked when there
     * has been an error during an asynchronous operation (other errors
     * will throw exceptions at method call time).
     */
    interface OnErrorListener {
        /**
         * Called to indicate an error.
         *
         * @param mp    the MediaPlayer the error pertains to
         * @param what  the type of error that has occurred:
         * @param extra an extra code, specific to the error. Typically
         *              implementation dependent.
         * @return True if the method handled the error, false if it didn't.
         * Returning false, or not having an OnErrorListener at all, will
         * cause the OnCompletionListener to be called.
         */
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    /**
     * Interface definition for a callback to be invoked when the media
     * source is ready for playback.
     */
    interface OnPreparedListener {
        /**
         * Called when the media file is ready for playback.
         *
         * @param mp the MediaPlayer that is ready for playback
         */
        void onPrepared(IMediaPlayer mp);
    }


    /**
     * Interface definition of a callback to be invoked when the
     * video size is first known or updated
     */
    interface OnVideoSizeChangedListener {
        /**
         * Called to indicate the video size
         * <p>
         * The video size (width and height) could be 0 if there was no video,
         * no display surface was set, or the value was not determined yet.
         *
         * @param mp     the MediaPlayer associated with this callback
         * @param width  the width of the video
         * @param height the height of the video
         */
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
    }

    /**
     * Stops and re-prepares the current media at the given definition. Throws if no definitions
     * are loaded or the list lacks this one.
     */
    void changeDefinition(Context context, Definition definition) throws IOException;

    int getAudioSessionId();

    Definition getCurDefinition();

    int getCurrentPosition();

    List<Definition> getDefinitions();

    int getDuration();

    int getVideoHeight();

    int getVideoWidth();

    boolean isPlaying();

    /**
     * True on API 23 and above, where playback speed can be changed.
     */
    boolean isSupportSpeed();

    void pause();

    /**
     * Online data first loads media details and prepares afterwards. Other sources prepare
     * directly.
     */
    void prepareAsync();

    void release();

    void reset();

    /**
     * Unlike seekToForUI, this seek is not reported as a user action.
     */
    void seekTo(int msec);
    
    void seekToForUI(int msec);

    void setAudioAttributes(AudioAttributes attributes);

    void setAudioSessionId(int sessionId);

    void setAudioStreamType(int streamType);

    /**
     * Plain source with no definition list; prepareAsync prepares it directly.
     */
    void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException;

    void setDefaultDefinition(Definition definition);

    void setDisplay(SurfaceHolder sh);

    /**
     * Plays a local file through a local proxy server. The definition labels the file and falls
     * back to the default definition when null.
     */
    void setOfflineData(Context context, String mediaId, String filePath, Definition definition) throws IOException;

    void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener);

    void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener);

    void setOnErrorListener(IMediaPlayer.OnErrorListener listener);

    void setOnInfoListener(IMediaPlayer.OnInfoListener listener);

    void setOnPlayErrorListener(onPlayErrorListener listener);

    void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener);

    void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener);

    /**
     * Only records the media id and headers; nothing loads until prepareAsync.
     */
    void setOnlineData(Context context, String mediaId, Map<String, String> headers) throws IOException;

    void setScreenOnWhilePlaying(boolean screenOn);

    /**
     * Ignored before preparation. May reload the stream when the speed cannot be set in place.
     */
    void setSpeed(float rate);

    void start();

    void stop();

    void updateAccessToken(String accessToken);

    void updateTenantId(String tenantId);
}

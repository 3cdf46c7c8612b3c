package app.analytics;

/**
 * 统计事件常量
 */
public interface AnalyticsEvents {

    //开始播放
    String playerStart = "vod_player_start";
    //暂停播放
    String playerPause = "vod_player_pause";
    //速度改变
    String playerSpeed = "vod_player_speed";
    //视频定位
    String playerMove = "vod_player_move";
    //播放心跳
    String playerHeartbeat = "vod_player_heartbeat";
    //添加下载
    String downloadAdd = "vod_download_add";
    //下载完成
    String downloadCompleted = "vod_download_completed";

    //播放错误事件
    String watchVideoError = "study_watch_video_error";

    //直播心跳
    String livePlayerHeartbeat = "live_player_heartbeat";
    //进入直播
    String livePlatformEnter = "live_platform_enter";
    //退出直播
    String livePlatformExit = "live_platform_exit";
    //直播卡顿
    String liveNotSmooth = "live_not_smooth";
    //直播错误事件
    String watchLiveError = "study_watch_live_error";
    //学习进度上报
    String studyProgressReport = "study_progress_report";
    //播放位置
    String playPosition = "vod_play_position";

}

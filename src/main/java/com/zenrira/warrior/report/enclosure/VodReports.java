package com.zenrira.warrior.report.enclosure;

import java.util.HashMap;

/**
 * On-demand events under business VOD. Only downloadCompleted and playerHeartbeat use
 * TYPE_HEARTBEAT and get a "sig". The others use SCOPE_UNSIGNED.
 */
public class VodReports extends ReportFactory {

    /**
     * 下载任务添加上报
     *
     * @param userId       用户编码
     * @param eventDataMap 事件数据
     * @return 事件对象
     */
    public static ReportEvent downloadAdd(String userId, HashMap<String, Object> eventDataMap) {
        return createEvent("vod_download_add", userId, ReportFactory.VOD, ReportFactory.SCOPE_UNSIGNED, eventDataMap);
    }


    /**
     * 下载完成上报
     *
     * @param userId       用户编码
     * @param eventDataMap 事件数据
     * @return 事件对象
     */
    public static ReportEvent downloadCompleted(String userId, HashMap<String, Object> eventDataMap) {
        // This uses scope TYPE_HEARTBEAT, so the event is signed and eventDataMap must not be
        // null.
        return createEvent("vod_download_completed", userId, ReportFactory.VOD, ReportFactory.TYPE_HEARTBEAT, eventDataMap);
    }

    /**
     * 点播错误上报
     *
     * @param userId       用户编码
     * @param eventDataMap 事件数据
     * @return 事件对象
     */
    public static ReportEvent studyWatchVideoError(String userId, HashMap<String, Object> eventDataMap) {
        return createEvent("study_watch_video_error", userId, ReportFactory.VOD, ReportFactory.SCOPE_UNSIGNED, eventDataMap);
    }

    /**
     * 暂停播放上报
     *
     * @param userId       用户编码
     * @param eventDataMap 事件数据
     * @return 事件对象
     */
    public static ReportEvent playerPause(String userId, HashMap<String, Object> eventDataMap) {
        return createEvent("vod_player_pause", userId, ReportFactory.VOD, ReportFactory.SCOPE_UNSIGNED, eventDataMap);
    }

    /**
     * 拖动进度上报
     *
     * @param userId       用户编码
     * @param eventDataMap 事件数据
     * @return 事件对象
     */
    public static ReportEvent playerMove(String userId, HashMap<String, Object> eventDataMap) {
        return createEvent("vod_player_move", userId, ReportFactory.VOD, ReportFactory.SCOPE_UNSIGNED, eventDataMap);
    }

    /**
     * 调整播放速度上报
     *
     * @param userId       用户编码
     * @param eventDataMap 事件数据
     * @return 事件对象
     */
    public static ReportEvent playerSpeed(String userId, HashMap<String, Object> eventDataMap) {
        return createEvent("vod_player_speed", userId, ReportFactory.VOD, ReportFactory.SCOPE_UNSIGNED, eventDataMap);
    }


    /**
     * 开始播放上报
     *
     * @param userId       用户编码
     * @param eventDataMap 事件数据
     * @return 事件对象
     */
    public static ReportEvent playerStart(String userId, HashMap<String, Object> eventDataMap) {
        return createEvent("vod_player_start", userId, ReportFactory.VOD, ReportFactory.SCOPE_UNSIGNED, eventDataMap);
    }


    /**
     * 点播心跳
     *
     * @param userId       用户编码
     * @param eventDataMap 事件数据
     * @return 事件对象
     */
    public static ReportEvent playerHeartbeat(String userId, HashMap<String, Object> eventDataMap) {
        // Signed like downloadCompleted. Changing the scope to SCOPE_UNSIGNED would drop the "sig"
        // field.
        return createEvent("vod_player_heartbeat", userId, ReportFactory.VOD, ReportFactory.TYPE_HEARTBEAT, eventDataMap);
    }

}

package com.zenrira.warrior.report.enclosure;

import java.util.HashMap;

/**
 * Live events under business LIVE. All are built with SCOPE_UNSIGNED and carry no "sig", except
 * the heartbeat.
 */
public class LiveReports extends ReportFactory {

    /**
     * 播放不流畅上报
     *
     * @param userId       用户编码
     * @param eventDataMap 事件数据
     * @return 事件对象
     */
    public static ReportEvent liveNotSmooth(String userId, HashMap<String, Object> eventDataMap) {
        return createEvent("live_not_smooth", userId, ReportFactory.LIVE, ReportFactory.SCOPE_UNSIGNED, eventDataMap);
    }

    /**
     * 直播进入上报
     *
     * @param userId       用户编码
     * @param eventDataMap 事件数据
     * @return 事件对象
     */
    public static ReportEvent livePlatformEnter(String userId, HashMap<String, Object> eventDataMap) {
        return createEvent("live_platform_enter", userId, ReportFactory.LIVE, ReportFactory.SCOPE_UNSIGNED, eventDataMap);
    }

    /**
     * 直播错误上报
     *
     * @param userId       用户编码
     * @param eventDataMap 事件数据
     * @return 事件对象
     */
    public static ReportEvent studyWatchLiveError(String userId, HashMap<String, Object> eventDataMap) {
        return createEvent("study_watch_live_error", userId, ReportFactory.LIVE, ReportFactory.SCOPE_UNSIGNED, eventDataMap);
    }

    /**
     * 直播退出上报
     *
     * @param userId       用户编码
     * @param eventDataMap 事件数据
     * @return 事件对象
     */

    public static ReportEvent livePlatformExit(String userId, HashMap<String, Object> eventDataMap) {
        return createEvent("live_platform_exit", userId, ReportFactory.LIVE, ReportFactory.SCOPE_UNSIGNED, eventDataMap);
    }

    /**
     * 直播心跳
     *
     * @param userId       用户编码
     * @param eventDataMap 事件数据
     * @return 事件对象
     */

    public static ReportEvent livePlayerHeartbeat(String userId, HashMap<String, Object> eventDataMap) {
        // Scope TYPE_HEARTBEAT makes this event signed. eventDataMap must then be non-null,
        // because signing copies it into a TreeMap.
        return createEvent("live_player_heartbeat", userId, ReportFactory.LIVE, ReportFactory.TYPE_HEARTBEAT, eventDataMap);
    }

}

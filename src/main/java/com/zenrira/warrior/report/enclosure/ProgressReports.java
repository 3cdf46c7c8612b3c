package com.zenrira.warrior.report.enclosure;

import java.util.HashMap;

/**
 * Both reports use scope TYPE_PROGRESS, so they are signed and need non-null eventData.
 */
public class ProgressReports extends ReportFactory {

    /**
     * 点播进度上报
     *
     * @param userId       用户编码
     * @param eventDataMap 事件数据
     * @return 事件对象
     */
    public static ReportEvent vodPlayPosition(String userId, HashMap<String, Object> eventDataMap) {
        return createEvent("vod_play_position", userId, ReportFactory.VOD, ReportFactory.TYPE_PROGRESS, eventDataMap);
    }

    /**
     * 学习进度上报
     *
     * @param userId       用户编码
     * @param eventDataMap 事件数据
     * @return 事件对象
     */
    public static ReportEvent studyProgressReport(String userId, HashMap<String, Object> eventDataMap) {
        // The business is STUDY_PROGRESS here, while vodPlayPosition uses VOD.
        return createEvent("study_progress_report", userId, ReportFactory.STUDY_PROGRESS, ReportFactory.TYPE_PROGRESS, eventDataMap);
    }

}

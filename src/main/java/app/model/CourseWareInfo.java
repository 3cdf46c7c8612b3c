/*
 * Carries a live room id and a flag for showing courseware, which fromJson reads from the liveId
 * and showCourseWare JSON keys.
 */
package app.model;

import org.json.JSONObject;

public class CourseWareInfo {
    /**
     * 直播间id
     */
    public String liveId;
    public boolean showCourseWare;


    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public boolean isShowCourseWare() {
        return showCourseWare;
    }

    public void setShowCourseWare(boolean showCourseWare) {
        this.showCourseWare = showCourseWare;
    }

    public String getLiveId() {
        return liveId;
    }

    public static CourseWareInfo fromJson(JSONObject msgJson) {
        CourseWareInfo courseWareInfo = new CourseWareInfo();
        courseWareInfo.setLiveId(msgJson.optString("liveId"));
        // optBoolean reads an absent key as false, and a missing liveId becomes an empty string.
        courseWareInfo.setShowCourseWare(msgJson.optBoolean("showCourseWare"));
        return courseWareInfo;
    }
}

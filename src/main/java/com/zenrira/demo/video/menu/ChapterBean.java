/*
 * Holds one chapter of the expandable video menu: its id and name, whether it is expanded, a lock
 * status and the MediaBean entries listed beneath it. The popup adapter changes these beans in
 * place, toggling the open flag and refilling the child list after a fetch, so a chapter's state
 * carries across rebinds.
 */
package com.zenrira.demo.video.menu;

import java.util.List;

public class ChapterBean {
    private String chapterId;
    private String chapterName;
    /**
     * Starts false, so a chapter is drawn collapsed until the user expands it.
     */
    private boolean open=false;//是否被展开
    /**
     * Null after the no-argument constructor; the adapter calls size() on it while binding, so a
     * list must be set before the chapter is shown.
     */
    private List<ChapterBean.MediaBean> mediaBeans;
    /**
     * The adapter treats 1 as locked (videos hidden, lock icon shown, expand taps ignored); any
     * other value, including the default 0, is unlocked.
     */
    private int lockStatus; // 章节是否加锁
    public ChapterBean(){

    }

    /**
     * Module id and name become the chapter id and name; the list is kept by reference.
     */
    public ChapterBean(String moduleId,String moduleName, List<MediaBean> list) {
        this.chapterId =moduleId;
        this.chapterName = moduleName;
        this.mediaBeans = list;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Stored by reference; the adapter clears and appends to this list after a fetch, so it must
     * be mutable.
     */
    public void setChildBeans(List<ChapterBean.MediaBean> list) {
        this.mediaBeans = list;
    }

    public List<ChapterBean.MediaBean> getChildBeans() {
        return mediaBeans;
    }


    public String getChapterId() {
        return chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setLockStatus(int lockStatus) {
        this.lockStatus = lockStatus;
    }

    public int getLockStatus() {
        return lockStatus;
    }

    /**
     * Fields are package-private because the adapter reads media_title and media_id directly;
     * media_id is compared with the selected entry to highlight it, and a lockStatus of 1 makes a
     * tap do nothing but record the click.
     */
    public static class MediaBean {
        String media_title;
        boolean playing; // 是否正在播放
        String media_id;
        int lockStatus; // 视频是否加锁
        String rewardContentType;
        String tutorCourseId; //课程ID
        String tutorName;//讲师姓名
        String contentId;//课件ID

        public String getRewardContentType() {
            return rewardContentType;
        }

        public String getTutorCourseId() {
            return tutorCourseId;
        }

        public String getTutorName() {
            return tutorName;
        }

        public void setRewardContentType(String rewardContentType) {
            this.rewardContentType = rewardContentType;
        }

        public void setTutorCourseId(String tutorCourseId) {
            this.tutorCourseId = tutorCourseId;
        }

        public void setTutorName(String tutorName) {
            this.tutorName = tutorName;
        }

        public boolean isPlaying() {
            return playing;
        }

        public String getMedia_id() {
            return media_id;
        }

        public String getMedia_title() {
            return media_title;
        }

        public void setMedia_id(String media_id) {
            this.media_id = media_id;
        }

        public void setMedia_title(String media_title) {
            this.media_title = media_title;
        }

        public void setPlaying(boolean playing) {
            this.playing = playing;
        }

        public void setLockStatus(int lockStatus) {
            this.lockStatus = lockStatus;
        }

        public int getLockStatus() {
            return lockStatus;
        }

        public String getContentId() {
            return contentId;
        }

        public void setContentId(String contentId) {
            this.contentId = contentId;
        }
    }
}

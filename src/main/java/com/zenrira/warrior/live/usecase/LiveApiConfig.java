/*
 * Maps the app's run mode to a live-service host and holds the fixed request paths and app IDs for
 * that service. getApiBaseUrl reads RunModeConfig's mode and the host fields on each call, so
 * reassigning a host or changing the mode affects later calls only.
 */
package com.zenrira.warrior.live.usecase;

import app.config.RunModeConfig;

public class LiveApiConfig {
    /**
     * Not final, as in ApiHostConfig: the hosts may be reassigned, and getApiBaseUrl reads them on
     * every call.
     */
    public static String preHost = "https://api-live-pre.example";
    public static String testHost = "https://test-api-live.example";
    /**
     * Same value as testHost, so DEV and TEST resolve to one host unless either field is
     * reassigned.
     */
    public static String devHost = "https://test-api-live.example";
    public static final String DEFAULT_HOST = "https://api-live.example";

    /**
     * Paths start with a slash and hosts have no trailing slash, so appending a path to
     * getApiBaseUrl yields exactly one separator.
     */
    public static final String enterPath = "/live/v1/room/enter";
    public static final String exitPath = "/live/v1/room/exit";
    public static final String detailPath = "/live/v1/room/detail";
    public static final String coverDetailPath = "/live/v1/room/cover";
    public static final String routeInfoPath = "/live/v1/room/route";
    public static final String configPath = "/live/v1/room/config";
    public static final String seatListPath = "/live/v1/seat/list";
    public static final String seatUpdatePath = "/live/v1/seat/update";
    public static final String seatRespondPath = "/live/v1/seat/respond";
    public static final String queueLinkPath = "/live/v1/queue/link";
    public static final String queueUnlinkPath = "/live/v1/queue/unlink";
    public static final String queueStatusPath = "/live/v1/queue/status";
    public static final String liveUserTokenPath = "/live/v1/user/token";
    public static final String feedbackAddPath = "/live/v1/feedback/add";
    public static final String roomUserActivityPath = "/live/v1/activity/list";
    public static final String roomAttackActivityPath = "/live/v1/activity/attack";
    public static final String questionListPath = "/live/v1/question/list";
    public static final String chatHistoryPath = "/live/v1/chat/history";

    public static String getApiBaseUrl() {
        // A null mode would make this enum switch throw NullPointerException.
        switch (RunModeConfig.getMode()) {
            case DEV:
                return devHost;
            case TEST:
                return testHost;
            case PRE:
                return preHost;
            // Any other mode gets the final DEFAULT_HOST, which cannot be reassigned.
            default:
                return DEFAULT_HOST;
        }
    }

    /**
     * Returns the same constant in every run mode, as do the two app-ID getters below.
     */
    public static int getImAppId() {
        return 1400000001;
    }

    public static String getWhiteboardAppId() {
        return "whiteboard-app";
    }

    public static String getRtcAppId() {
        return "rtc-app";
    }
}

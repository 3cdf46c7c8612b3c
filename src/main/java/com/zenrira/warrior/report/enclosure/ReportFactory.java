/*
 * Builds ReportEvents with device and app fields filled in and a process-wide session id.
 * Subclasses add named events that call the five-argument createEvent. That method supplies the
 * session id, "android", the OS release, the app version and the network type, then passes
 * everything to the full createEvent, which feeds EventBuilder.
 */
package com.zenrira.warrior.report.enclosure;

import android.os.Build;
import android.text.TextUtils;

import com.zenrira.warrior.core.BSYSdk;

import common.AppUtils;
import util.NetworkUtils;

import java.util.HashMap;
import java.util.UUID;

public abstract class ReportFactory {

    /**
     * Scope values: 0 skips signing in ReportEvent.sign, while 1 and 2 are signed.
     */
    public static final int SCOPE_UNSIGNED = 0;
    public static final int TYPE_HEARTBEAT = 1;
    public static final int TYPE_PROGRESS = 2;

    public static final String VOD = "vod";
    public static final String LIVE = "live";
    public static final String STUDY_PROGRESS = "study_progress";

    private static String sessionId;

    public static ReportEvent createEvent(
            String sessionId,
            String userId,
            String business,
            int scope,
            String os,
            String osVersion,
            String appVersion,
            String networkType,
            String eventType,
            HashMap<String, Object> eventData
    ) {
        return new ReportEvent.EventBuilder()
                .setSessionId(sessionId)
                .setUserId(userId)
                .setOs(os)
                .setOsVersion(osVersion)
                .setAppVersion(appVersion)
                .setNetworkType(networkType)
                .setBusiness(business)
                .setScope(scope)
                .setEventType(eventType)
                .setEventData(eventData)
                .build();
    }

    public static ReportEvent createEvent(
            String eventType,
            String userId,
            String business,
            int scope,
            HashMap<String, Object> eventData
    ) {
        // App version and network type are read from the SDK context on every call, so they
        // reflect the state at the moment the event is created.
        return createEvent(
                getSessionId(),
                userId,
                business,
                scope,
                "android",
                Build.VERSION.RELEASE,
                AppUtils.getAppVersion(BSYSdk.getContext()),
                NetworkUtils.getNetworkType(BSYSdk.getContext()),
                eventType,
                eventData
        );
    }

    /**
     * Creates the id on first use as a random UUID with its dashes removed (32 hex characters) and
     * returns that same value afterwards, so every event of the process shares it.
     */
    public static String getSessionId() {
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = UUID.randomUUID().toString().replaceAll("-", "");
        }
        return sessionId;
    }

    public @interface ScopeDef {
    }

    public @interface EventTypeDef {
    }

}

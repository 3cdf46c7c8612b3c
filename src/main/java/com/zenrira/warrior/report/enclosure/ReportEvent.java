/*
 * Holds one report event as a flat parameter map and signs it for upload. EventBuilder copies its
 * fields into the map under fixed keys, with the event data kept as a nested map under
 * "eventData". sign adds an MD5 "sig" built from the token, session, user, event type and sorted
 * event data, unless the event's scope is SCOPE_UNSIGNED. ReportManager calls sign with the tag's
 * current token just before posting, and posts the returned map as the request body.
 */
package com.zenrira.warrior.report.enclosure;

import android.text.TextUtils;

import com.zenrira.warrior.core.BuildConfig;

import common.Md5Utils;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ReportEvent {

    /**
     * Keys are the ones written by EventBuilder.build. sign returns this same map, so the
     * signature stays in it, and a later call with a new token overwrites "sig".
     */
    private HashMap<String, Object> params = new HashMap<>();

    public HashMap<String, Object> sign(String token) {
        // Scope is stored as a string, so this compares against "0": scope 0 events go out without
        // "sig", while heartbeat (1) and progress (2) events are signed.
        if (!String.valueOf(ReportFactory.SCOPE_UNSIGNED).equals(params.get("scope"))) {
            String sign = buildSignBase(token);
            String result = Md5Utils.md5Hex(sign);
            params.put("sig", result);
        }
        return params;
    }

    /**
     * Concatenates token, sessionId, userId if present and eventType with no separators, then the
     * event data as key=value pairs joined by "&" in ascending key order. Example: token "t",
     * session "s1", user "u", type "x" and data {b=2, a=1} give "ts1uxa=1&b=2".
     */
    private String buildSignBase(String token) {
        StringBuilder sign = new StringBuilder();
        Object userId = params.get("userId");
        sign.append(token);
        // A null session id is appended as the text "null".
        sign.append(params.get("sessionId"));
        if (userId != null) {
            sign.append(userId);
        }
        sign.append(params.get("eventType"));
        TreeMap<String, Object> sortedParams = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        // Event data must be non-null for signed events, since putAll on null throws; an empty map
        // adds no pairs at all.
        sortedParams.putAll((Map<String, Object>) params.get("eventData"));
        Set<Map.Entry<String, Object>> set = sortedParams.entrySet();
        Iterator it = set.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            sign.append(entry.getKey());
            sign.append("=");
            sign.append(entry.getValue());
            // The separator goes only between pairs, so there is no trailing "&".
            if (it.hasNext()) {
                sign.append("&");
            }
        }
        return sign.toString();
    }


    /**
     * Unset os, osVersion, appVersion and networkType stay "", the other strings stay null, and
     * scope defaults to 0, which makes the event unsigned.
     */
    public static class EventBuilder {

        private String networkType       = "";

        private String os                = "";
        private String osVersion         = "";
        private String appVersion        = "";
        private int    scope;
        private String sessionId         = null;
        private String business          = null;
        private String eventType         = null;
        private HashMap<String, Object> eventData = null;
        private String userId            = null;

        public EventBuilder setScope(int scope) {
            this.scope = scope;
            return this;
        }

        public EventBuilder setBusiness(String business) {
            this.business = business;
            return this;
        }

        public EventBuilder setEventType(String eventType) {
            this.eventType = eventType;
            return this;
        }

        public EventBuilder setNetworkType(String networkType) {
            this.networkType = networkType;
            return this;
        }

        public EventBuilder setOs(String os) {
            this.os = os;
            return this;
        }

        public EventBuilder setOsVersion(String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        public EventBuilder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public EventBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public EventBuilder setEventData(HashMap<String, Object> eventData) {
            this.eventData = eventData;
            return this;
        }

        public EventBuilder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }


        public ReportEvent build() {
            ReportEvent event = new ReportEvent();
            event.params.put("sessionId", sessionId);

            // userId is left out of the map when null or empty, which also drops it from the
            // signature base.
            if (!TextUtils.isEmpty(userId)) {
                event.params.put("userId", userId);
            }
            event.params.put("os", os);
            event.params.put("osVersion", osVersion);
            event.params.put("appVersion", appVersion);
            // sdkVersion always comes from the build, never from the builder.
            event.params.put("sdkVersion", BuildConfig.VERSION_NAME);
            event.params.put("networkType", networkType);
            event.params.put("business", business);
            // Stored as text to match the string comparison in sign.
            event.params.put("scope", String.valueOf(scope));
            event.params.put("eventType", eventType);
            event.params.put("eventData", eventData);
            return event;
        }

    }

}

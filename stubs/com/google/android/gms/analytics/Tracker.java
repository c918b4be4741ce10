package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker (tracking service, not reachable here). It keeps its
 * settings as hit parameters ("&tid", "&an", "&av") and, for each hit it is sent, the hit's
 * parameters over those settings, in the order sent; nothing leaves the device.
 */
public class Tracker {
    private final Map<String, String> settings = new HashMap<>();
    private final List<Map<String, String>> sentHits = new ArrayList<>();
    private boolean autoActivityTracking;
    private boolean exceptionReporting;

    Tracker(String trackingId) {
        settings.put("&tid", trackingId);
    }

    public void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
    }

    public void enableExceptionReporting(boolean enabled) {
        exceptionReporting = enabled;
    }

    public void setAppName(String appName) {
        settings.put("&an", appName);
    }

    public void setAppVersion(String appVersion) {
        settings.put("&av", appVersion);
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(settings);
        hit.putAll(params);
        sentHits.add(hit);
    }

    /** The hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<>(sentHits);
    }
}

package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Google Analytics' HitBuilders (tracking service, not reachable here): builds a hit's parameters. */
public class HitBuilders {

    /** A screen-view hit ("&t" = "screenview"); the screen's name goes under "&cd". */
    public static class ScreenViewBuilder {
        private final Map<String, String> params = new HashMap<>();

        public ScreenViewBuilder set(String paramName, String paramValue) {
            params.put(paramName, paramValue);
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>(params);
            hit.put("&t", "screenview");
            return hit;
        }
    }
}

package com.mintegral.msdk.base.core.config;

/** Stand-in for the Mintegral ad SDK's config manager (ad service, not served here): takes the app id and key, fetches no config. */
public class AppConfigManager {
    private static final AppConfigManager instance = new AppConfigManager();

    public static AppConfigManager getInstance() {
        return instance;
    }

    public void configure(String appId, int appKey) {
    }
}

package com.mintegral.msdk.base.core;

import android.content.Context;

import com.mintegral.msdk.SdkListener;

import java.util.Map;

/**
 * Stand-in for the Mintegral ad SDK's core (ad service, not served here). Initialising needs a
 * context and the "mintegral_appid" parameter, else it throws; it loads no ads and then tells the
 * listener.
 */
public class SdkCore {
    private static final SdkCore instance = new SdkCore();
    private SdkListener listener;

    public static SdkCore getInstance() {
        return instance;
    }

    public void setListener(SdkListener listener) {
        this.listener = listener;
    }

    public void initialize(Map<String, String> params, Context context) {
        if (context == null || params == null || params.get("mintegral_appid") == null) {
            throw new IllegalArgumentException("a context and mintegral_appid are needed");
        }
        if (listener != null) {
            listener.onInitialized();
        }
    }
}

package com.mintegral.msdk;

import android.app.Application;
import android.content.Context;

import java.util.Map;

/** Stand-in for the Mintegral ad SDK's entry interface (ad service, not served here). */
public interface MintegralSdk {
    enum InitState {
        INITIAL, COMPLETED
    }

    void initialize(Map<String, String> params, Application application);

    void initialize(Map<String, String> params, Context context);

    void setListener(SdkListener listener);

    void configure(Context context, String appid, int appkey);

    Map<String, String> buildParams(String appid, String appKey);
}

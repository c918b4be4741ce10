package com.mintegral.msdk.base.core;

import android.content.Context;

/** Stand-in for the Mintegral ad SDK's context holder (ad service, not served here): keeps the context it is given. */
public class SdkContext {
    private static final SdkContext instance = new SdkContext();
    private Context context;

    public static SdkContext getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void init(Context context) {
        this.context = context;
    }
}

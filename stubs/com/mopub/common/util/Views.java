package com.mopub.common.util;

import android.view.View;
import android.view.ViewGroup;

/** Stand-in for the MoPub SDK's Views helper (ad service, not served here). */
public class Views {
    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}

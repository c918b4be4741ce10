package com.google.ads.mediation.facebook;

import android.os.Bundle;

/**
 * Stand-in for Google Mobile Ads' Facebook mediation adapter (ad service, not served here): only
 * the builder of its request extras.
 */
public class FacebookAdapter {
    private static final String KEY_EXPANDABLE_ICON = "nativeAdChoicesIconExpandable";

    public static class FacebookExtrasBundleBuilder {
        private boolean expandableIcon;

        public FacebookExtrasBundleBuilder setNativeAdChoicesIconExpandable(boolean expandable) {
            expandableIcon = expandable;
            return this;
        }

        public Bundle build() {
            Bundle extras = new Bundle();
            extras.putBoolean(KEY_EXPANDABLE_ICON, expandableIcon);
            return extras;
        }
    }
}

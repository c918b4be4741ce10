package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** Stand-in for Facebook Audience Network's AdOptionsView (ad service, not served here): the ad choices mark of an ad. */
public class AdOptionsView extends View {
    /**
     * The ad and layout are ignored here. The SDK's view draws the ad choices icon for them.
     */
    public AdOptionsView(Context context, NativeBannerAd nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }
}

package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** Stand-in for the MoPub SDK's AdapterHelper (ad service, not served here): makes and fills the view of an ad. */
public class AdapterHelper {
    private final Context mContext;

    public AdapterHelper(Context context, int start, int interval) {
        // Ignores start and interval, which the SDK uses to space ads.
        mContext = context;
    }

    /** Reuses convertView when given, renders the ad into it and prepares it; the binder is the renderer's own. */
    public View getAdView(View convertView, ViewGroup parent, NativeAd nativeAd, ViewBinder viewBinder) {
        View view = convertView != null ? convertView : nativeAd.createAdView(mContext, parent);
        nativeAd.renderAdView(view);
        nativeAd.prepare(view);
        return view;
    }
}

package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** Stand-in for Facebook Audience Network's MediaView (ad service, not served here): a plain view, as no media is served here. */
public class MediaView extends View {
    public MediaView(Context context) {
        super(context);
    }
}

package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** Stand-in for Facebook Audience Network's AdIconView (ad service, not served here): a plain view, as no media is served here. */
public class AdIconView extends View {
    public AdIconView(Context context) {
        super(context);
    }
}

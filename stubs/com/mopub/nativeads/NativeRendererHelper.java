package com.mopub.nativeads;

import android.view.View;
import android.widget.TextView;

import java.util.Map;

/** Stand-in for the MoPub SDK's NativeRendererHelper (ad service, not served here): puts an ad's texts into its views. */
public class NativeRendererHelper {
    public static void addTextView(TextView textView, String contents) {
        if (textView != null) {
            textView.setText(contents);
        }
    }

    /** Puts each text extra into the TextView that the binder names for its key. */
    public static void updateExtras(View mainView, Map<String, Integer> extraViewIds, Map<String, Object> extras) {
        if (mainView == null) {
            return;
        }
        for (Map.Entry<String, Integer> entry : extraViewIds.entrySet()) {
            View view = mainView.findViewById(entry.getValue());
            Object content = extras.get(entry.getKey());
            // ImageView extras stay untouched in this stub; MoPub loads their image URL.
            if (view instanceof TextView) {
                addTextView((TextView) view, content instanceof String ? (String) content : null);
            }
        }
    }
}

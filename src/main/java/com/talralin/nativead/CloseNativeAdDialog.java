/*
 * Builds a title-less dialog that shows an exit message, a positive and a negative button, and the
 * native ad that NativeAdFactory returns for the given ad unit. The constructor wires both buttons
 * so that each one dismisses the dialog first and then calls its listener, if one has been set;
 * the listeners can be set at any time before a click. When the factory returns no ad view, the ad
 * container is hidden and the ad reference is dropped. Whoever owns the dialog calls destroy() to
 * release the ad that was shown.
 */
package com.talralin.nativead;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.mopub.nativeads.NativeAd;
import com.talralin.library.nativead.R;

/**
 * The exit dialog: the ad that NativeAdFactory has ready for the unit, if any, the exit message and
 * the positive and negative buttons, each of which closes the dialog before its listener runs.
 */
public class CloseNativeAdDialog extends Dialog {
    /**
     * The ad whose view sits in the container. It is null when no view was built or after
     * destroy().
     */
    private NativeAd mNativeAd;
    private DialogInterface.OnClickListener mPositiveButtonClickListener;
    private DialogInterface.OnClickListener mNegativeButtonClickListener;

    public CloseNativeAdDialog(Activity activity, String adUnitId, String exitMessage) {
        super(activity);
        // Android requires window features to be requested before content is added, so this line
        // must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.adx_close_native_ad_dialog);
        ((TextView) findViewById(R.id.adx_close_message)).setText(exitMessage);
        findViewById(R.id.adx_close_positive_button).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Dismissing before the callback means a listener that finishes the activity or
                // shows another dialog never runs while this one is still on screen.
                dismiss();
                if (mPositiveButtonClickListener != null) {
                    mPositiveButtonClickListener.onClick(CloseNativeAdDialog.this, BUTTON_POSITIVE);
                }
            }
        });
        findViewById(R.id.adx_close_negative_button).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
                if (mNegativeButtonClickListener != null) {
                    mNegativeButtonClickListener.onClick(CloseNativeAdDialog.this, BUTTON_NEGATIVE);
                }
            }
        });

        // The ad is fetched before its view, so mNativeAd holds whatever the factory has for the
        // unit, even when no view comes back.
        ViewGroup adContainer = findViewById(R.id.adx_close_ad_container);
        mNativeAd = NativeAdFactory.getNativeAd(adUnitId);
        View adView = NativeAdFactory.getNativeAdView(activity, adUnitId, adContainer, null);
        if (adView != null) {
            adContainer.addView(adView);
        } else {
            // No view was added, so the ad is forgotten and destroy() will not touch an ad that
            // this dialog never showed.
            mNativeAd = null;
            adContainer.setVisibility(View.GONE);
        }
    }

    public void setPositiveButtonClickListener(DialogInterface.OnClickListener listener) {
        mPositiveButtonClickListener = listener;
    }

    public void setNegativeButtonClickListener(DialogInterface.OnClickListener listener) {
        mNegativeButtonClickListener = listener;
    }

    /** Releases the ad shown, if any. */
    public void destroy() {
        // The null check covers both a dialog without an ad and a second call, because the field
        // is cleared after the first one.
        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }
    }
}

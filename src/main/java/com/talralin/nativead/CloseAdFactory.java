/*
 * Shows an exit dialog carrying a native ad from one ad unit. init stores the unit and exit
 * message once, and registers two view binders for that unit with NativeAdFactory, both using the
 * same view ids in two layouts. preloadAd asks NativeAdFactory to fetch an ad ahead of time.
 * showCloseAd replaces any earlier dialog with a new CloseNativeAdDialog wired to the caller's
 * listeners. All state is static and shared by every caller.
 */
package com.talralin.nativead;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.talralin.library.nativead.R;
import com.mopub.common.logging.MoPubLog;
import com.mopub.nativeads.ADXViewBinder;
import com.mopub.nativeads.ViewBinder;

public class CloseAdFactory
{
    private static Context mContext;
    private static boolean mIsInitialized;
    private static String mAdUnitId;
    private static CloseNativeAdDialog mCloseNativeAdDialog;
    private static String mExitMessage;

    /**
     * Each guard returns before any field is set, so a null context or an empty unit id leaves the
     * class uninitialized and a later call can still succeed. Once initialized, later calls are
     * ignored even with different arguments.
     */
    public static void init(Context context, String adUnitId, String exitMessage)
    {
        if (context == null) {
            MoPubLog.e("Context cannot be null");
            return;
        }
        if (TextUtils.isEmpty(adUnitId)) {
            MoPubLog.d("adUnitId cannot be empty");
            return;
        }
        if (mIsInitialized) {
            MoPubLog.d("CloseAdFactory already initialized");
            return;
        }

        mContext = context;
        mIsInitialized = true;
        mAdUnitId = adUnitId;
        mExitMessage = exitMessage;

        // This runs before the binder setters so that, after a NativeAdFactory.clear, its binder
        // maps exist again. If NativeAdFactory is already initialized, the call only logs.
        NativeAdFactory.init(context);

        // mopub 렌더러
        NativeAdFactory.setViewBinder(mAdUnitId, new ViewBinder
                .Builder(R.layout.adx_close_native_ad_layout)
                .mainImageId(R.id.big_imageview)
                .iconImageId(R.id.logo_imageview)
                .titleId(R.id.title_textview)
                .textId(R.id.content_textview)
                .privacyInformationIconImageId(R.id.sponsored_imageview)
                .callToActionId(R.id.call_to_action_textview)
                .build());

        // adx max 및 admob 전용 렌더러
        NativeAdFactory.setAdxViewBinder(mAdUnitId, new ADXViewBinder.Builder(R.layout.adx_close_native_ad_layout_ex)
                .mediaViewContainerId(R.id.big_imageview)
                .adIconViewContainerId(R.id.logo_imageview)
                .titleId(R.id.title_textview)
                .textId(R.id.content_textview)
                .adChoiceContainerId(R.id.sponsored_imageview)
                .callToActionId(R.id.call_to_action_textview)
                .build());
    }

    public static void preloadAd() {
        NativeAdFactory.preloadAd(mAdUnitId);
    }

    /**
     * Only one dialog is kept. An earlier one is dismissed and destroyed first, and any exception
     * from that is swallowed so the new dialog is still shown.
     */
    public static void showCloseAd(
            final Activity activity,
            final DialogInterface.OnClickListener positiveButtonClickListener,
            final DialogInterface.OnCancelListener cancelListener) {

        if (mCloseNativeAdDialog != null) {
            try {
                mCloseNativeAdDialog.dismiss();
                mCloseNativeAdDialog.destroy();
            } catch (Exception e) {

            }
        }

        mCloseNativeAdDialog = new CloseNativeAdDialog(activity, mAdUnitId, mExitMessage);
        mCloseNativeAdDialog.setCancelable(true);

        mCloseNativeAdDialog.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no positive listener, confirming the exit finishes the activity.
                if (positiveButtonClickListener != null) {
                    positiveButtonClickListener.onClick(dialog, which);
                } else {
                    activity.finish();
                }
            }
        });

        // The negative button goes to the same cancel listener as a back-press or outside-touch
        // cancel, so callers handle both alike. With no listener, both do nothing.
        mCloseNativeAdDialog.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (cancelListener != null) {
                    cancelListener.onCancel(dialog);
                }
            }
        });

        mCloseNativeAdDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onCancel(dialog);
                }
            }
        });

        mCloseNativeAdDialog.show();
    }

    /**
     * mIsInitialized and the unit id are left as they are, so init stays a no-op after this.
     */
    public static void destroy() {
        mContext = null;

        if (mCloseNativeAdDialog != null) {
            mCloseNativeAdDialog.destroy();
            mCloseNativeAdDialog = null;
        }
    }
}

/*
 * Runs a GDPR consent flow on the MoPub SDK. An init method starts the SDK when needed and fetches
 * advertising ID info through AdvertisingInfoTask. It then either reports a stored answer, checks
 * the user's location with CheckInEEATask and shows ADXGDPRDialog, or saves a state supplied by
 * the app. Answers are kept as enum ordinals in SharedPreferences and mirrored into MoPub as a
 * consent grant or revoke. Static state links the steps: mContext comes from the init call, and
 * isLimitTracking comes from the advertising info and overrides stored answers both when reading
 * and when pushing to MoPub.
 */
package com.talralin.gdpr;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.PersonalInfoManager;

public class ADXGDPR {
    /**
     * Consent states are saved and reloaded by ordinal, through values()[...] in showAdxConsent,
     * so reordering or inserting constants changes what stored results mean.
     */
    public enum ADXConsentState { ADXConsentStateUnknown, ADXConsentStateNotRequired, ADXConsentStateDenied, ADXConsentStateConfirm }
    public enum ADXLocate { ADXLocateInEEAorUnknown, ADXLocateNotEEA, ADXLocateCheckFail }

    private static final String ADX_RESULT_MIGRATE_SHAREDPREF = "adx_result_migrate_sharedpref";
    private static final String ADX_RESULT_GDPR = "adx_result_gdpr";
    protected static String ADX_SDK_VERSION = "1.14.7";

    /**
     * Set to the application context by either init method; showAdxConsent, the dismiss handler
     * and sendVersionInformation read it, so an init call must come first.
     */
    static Context mContext;
    private static AdvertisingIdClient.Info mAdvertisingInfo;
    /**
     * Starts false and is set when advertising info arrives. While it is true, getResultGDPR
     * reports Denied and changeMoPubConsent revokes, whatever was stored.
     */
    private static boolean isLimitTracking = false;


    public interface ADXConsentListener {
        void onResult(ADXConsentState result);
    }

    public interface ADXLocateListener {
        void onResult(ADXLocate result);
    }

    // initialize MoPubSDK if needed, then show the consent flow
    public static void initWithShowAdxConsent(final Activity activity, String mopubAdUnitId, final boolean isDebug, final ADXConsentListener gdprListener) {
        MoPubLog.d("ADXLibrary Android ver - " + ADX_SDK_VERSION);
        // Muting is attempted on every init and any failure is ignored, so it cannot stop the
        // consent flow.
        try { MobileAds.setAppMuted(true); } catch (Exception e) {}
        MoPubLog.d("Call initWithShowAdxConsent");

        if (activity != null) {
            mContext = activity.getApplicationContext();
            // The SDK is initialized only when it is not yet running and an ad unit id is given.
            // The consent flow waits for that callback so a saved answer can reach MoPub, since
            // changeMoPubConsent does nothing before the SDK is up.
            if (!MoPub.isSdkInitialized() && !TextUtils.isEmpty(mopubAdUnitId)) {

                SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(mopubAdUnitId).build();
                MoPub.initializeSdk(activity, sdkConfiguration, new SdkInitializationListener() {
                    @Override public void onInitializationFinished() {
                        showAdxConsent(activity, isDebug, gdprListener);
                    }
                });
            } else {
                showAdxConsent(activity, isDebug, gdprListener);
            }
        } else {
            MoPubLog.e("<CAUTION!> Context should not be null");
            // Without an activity the caller hears Unknown at once, so gdprListener must not be
            // null.
            gdprListener.onResult(ADXConsentState.ADXConsentStateUnknown);
        }

        // Runs right away, before the asynchronous consent work above has finished.
        sendVersionInformation();
    }

    /**
     * Stores a consent state chosen by the app instead of showing the dialog. Advertising info is
     * fetched first, so isLimitTracking is current before the state is pushed to MoPub.
     */
    public static void initWithSaveGDPRState(final Context context, final String mopubAdUnitId, final ADXConsentState consentState, final ADXConsentListener gdprListener) {
        MoPubLog.d("ADXLibrary Android ver - " + ADX_SDK_VERSION);
        try { MobileAds.setAppMuted(true); } catch (Exception e) {}
        MoPubLog.d("Call initWithSaveGDPRState");
        if (context != null) {
            mContext = context.getApplicationContext();
            new AdvertisingInfoTask(new AdvertisingInfoTask.AdvertisingInfoListener() {
                @Override public void onInfoReceived(AdvertisingIdClient.Info info) {
                    mAdvertisingInfo = info;
                    // if GOOGLE not give advertising info, set true
                    isLimitTracking = mAdvertisingInfo == null || mAdvertisingInfo.isLimitAdTrackingEnabled();
                    if (!MoPub.isSdkInitialized() && !TextUtils.isEmpty(mopubAdUnitId)) {
                        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(mopubAdUnitId).build();
                        MoPub.initializeSdk(context, sdkConfiguration, new SdkInitializationListener() {
                            @Override public void onInitializationFinished() {
                                saveResultGDPR(mContext, consentState);
                                gdprListener.onResult(consentState);
                            }
                        });
                    } else {
                        saveResultGDPR(mContext, consentState);
                        gdprListener.onResult(consentState);
                    }
                }
            }).execute(mContext);
        } else {
            MoPubLog.e("<CAUTION!> Context should not be null");
            gdprListener.onResult(ADXConsentState.ADXConsentStateUnknown);
        }

        sendVersionInformation();
    }

    /**
     * Gets advertising info first, then either reports a stored answer or checks the location and
     * may show ADXGDPRDialog.
     */
    private static void showAdxConsent(final Activity activity, final boolean isDebug, final ADXConsentListener gdprListener) {
        new AdvertisingInfoTask(new AdvertisingInfoTask.AdvertisingInfoListener() {
            @Override public void onInfoReceived(AdvertisingIdClient.Info info) {
                mAdvertisingInfo = info;
                // if GOOGLE not give advertising info, set true
                isLimitTracking = mAdvertisingInfo == null || mAdvertisingInfo.isLimitAdTrackingEnabled();
                // A stored answer skips both the location check and the dialog.
                if (!wasConsentShowing(activity)) {
                    checkInEEAorUnknown(new ADXLocateListener() {
                        @Override public void onResult(ADXLocate locate) {
                            // Debug mode ignores the location outcome, so the dialog appears
                            // outside the EEA and after a failed check too.
                            if (!isDebug) {
                                if (locate == ADXLocate.ADXLocateNotEEA) {
                                    MoPubLog.d("Locate Not EEA");
                                    saveResultGDPR(mContext, ADXConsentState.ADXConsentStateNotRequired);
                                    gdprListener.onResult(ADXConsentState.ADXConsentStateNotRequired);
                                    return;
                                }

                                // A failed check saves nothing, so the next call checks again.
                                if (locate == ADXLocate.ADXLocateCheckFail) {
                                    MoPubLog.d("Locate Check fail");
                                    gdprListener.onResult(ADXConsentState.ADXConsentStateUnknown);
                                    return;
                                }
                            }

                            try {
                                MoPubLog.d("Locate EEA");
                                ADXGDPRDialog dialog = new ADXGDPRDialog(activity);
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override public void onDismiss(DialogInterface dialog) {
                                        // The answer is read back through getResultGDPR, so Denied
                                        // is reported whenever limit tracking is on, and Unknown
                                        // when nothing was stored.
                                        gdprListener.onResult(ADXConsentState.values()[getResultGDPR(mContext)]);
                                    }
                                });
                                dialog.show();
                            } catch (Exception e) {
                                MoPubLog.d("Fail Showing Consent");
                                gdprListener.onResult(ADXConsentState.ADXConsentStateUnknown);
                            }
                        }
                    });
                } else {
                    MoPubLog.d("Already Showing Consent");
                    gdprListener.onResult(ADXConsentState.values()[getResultGDPR(mContext)]);
                }
            }
        }).execute(mContext);
    }

    // check current user in EEA or unknown state(not determined)
    // ADXLocateListener - interface for get result of check
    public static void checkInEEAorUnknown(final ADXLocateListener locateListener) {
        // Runs CheckInEEATask and hands its result to locateListener unchanged.
        new CheckInEEATask(new CheckInEEATask.CheckInEEAListener() {
            @Override public void onResult(ADXLocate result) {
                locateListener.onResult(result);
            }
        }).execute();
    }

    // check if a consent result is saved in device
    // true if a record exists, or if context is null or an error occurs
    public static boolean wasConsentShowing(final Context context) {
        // Because the flag starts at true, a null context or a read failure counts as already
        // shown, and showAdxConsent then skips the dialog.
        boolean wasShowing = true;
        try {
            if (context != null) {
                wasShowing = getSharedPreferences(context).contains(ADX_RESULT_GDPR);
            } else {
                MoPubLog.e("<CAUTION!> Context should not be null");
            }
        } catch (Exception e) {}

        return wasShowing;
    }

    // clear data what saved after user answer consent
    // if clear data in device, consent will showing at next api call
    public static void clearConsentShowing(final Context context) {
        try {
            if (context != null) {
                // apply writes to disk asynchronously, but the in-memory preferences drop the key
                // at once, so wasConsentShowing turns false right away.
                getSharedPreferences(context).edit().remove(ADX_RESULT_GDPR).apply();
            } else {
                MoPubLog.e("<CAUTION!> Context should not be null");
            }
        } catch (Exception e) {}
    }

    // get user select result value on consent
    // if there is no record in device [ADXConsentStateUnknown]
    public static int getResultGDPR(final Context context) {
        // Ordinals returned: a null context or a failure while limit tracking is off gives
        // NotRequired (1), limit tracking gives Denied (2), and otherwise the stored value or
        // Unknown (0) is returned.
        int resultValue = ADXConsentState.ADXConsentStateNotRequired.ordinal();

        try {
            if (context != null) {
                if(isLimitTracking) {
                    resultValue = ADXConsentState.ADXConsentStateDenied.ordinal();
                } else {
                    resultValue = getSharedPreferences(context).getInt(ADX_RESULT_GDPR, ADXConsentState.ADXConsentStateUnknown.ordinal());
                }
            } else {
                MoPubLog.e("<CAUTION!> Context should not be null");
            }
        } catch (Exception e) {}

        return resultValue;
    }

    // save consent value in device and update MoPub consent
    public static void saveResultGDPR(final Context context, ADXConsentState saveValue) {
        try {
            if (context != null) {
                // Only the ordinal is kept; getResultGDPR and values()[...] turn it back into a
                // state.
                getSharedPreferences(context).edit().putInt(ADX_RESULT_GDPR, saveValue.ordinal()).apply();
                // The MoPub record follows each save, but only once the SDK is initialized.
                changeMoPubConsent(saveValue);
            } else {
                MoPubLog.e("<CAUTION!> Context should not be null");
            }
        } catch (Exception e) {}
    }

    // change MoPub consent record from the saved value
    public static void changeMoPubConsent(ADXConsentState saveValue) {
        try {
            if(MoPub.isSdkInitialized()) {
                PersonalInfoManager personalInformationManager = MoPub.getPersonalInformationManager();
                // A grant needs Confirm or NotRequired with limit tracking off. Unknown, Denied,
                // or limit tracking each lead to a revoke, and any failure is swallowed.
                if ((saveValue == ADXConsentState.ADXConsentStateConfirm || saveValue == ADXConsentState.ADXConsentStateNotRequired) && !isLimitTracking) {
                    personalInformationManager.grantConsent();
                } else {
                    personalInformationManager.revokeConsent();
                }
            }
        } catch (Exception e) { }
    }

    // get SharedPreferences, from device protected storage on API 24+
    private static SharedPreferences getSharedPreferences(final Context context) {
        try {
            Context targetCtx = context;
            // From API 24 the file lives in device-protected storage, which can be read before the
            // user unlocks the device. It is moved once from normal storage, and a flag in the new
            // file marks the move as done.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                targetCtx = context.createDeviceProtectedStorageContext();
                String ADX_FILE_NAME = "talralin";
                final SharedPreferences newLocation = targetCtx.getSharedPreferences(ADX_FILE_NAME, Context.MODE_PRIVATE);
                if (!newLocation.getBoolean(ADX_RESULT_MIGRATE_SHAREDPREF, false)) {
                    // On failure the flag stays unset, so the next call tries the move again.
                    if (!targetCtx.moveSharedPreferencesFrom(context, ADX_FILE_NAME)) {
                        MoPubLog.e("Failed to migrate shared preferences.");
                    } else {
                        newLocation.edit().putBoolean(ADX_RESULT_MIGRATE_SHAREDPREF, true).apply();
                    }
                }
            }
            return targetCtx.getSharedPreferences("talralin", Context.MODE_PRIVATE);
        } catch (Exception e) {}

        // Every caller wraps its use in a try block, so a null here ends in that caller's catch
        // and its default value.
        return null;
    }

    private static void sendVersionInformation() {
        // Uses mContext, so it sends with whatever context the last init stored.
        new SendSDKVersionTask().execute(mContext);
    }

    public static String getPrivacyURL() {
        return "https://assets.adnetwork.example/privacy/partners";
    }
}

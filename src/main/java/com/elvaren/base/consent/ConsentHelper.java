/*
 * Decides whether the user counts as in the EEA for ad consent by asking the Google consent SDK,
 * and caches the answer in the default SharedPreferences for up to 50 days. init reports a cached
 * answer at once; otherwise it sends a consent info request and stores the result with a
 * timestamp. Results reach only a listener registered through setConsentListener before init, and
 * isEea reads the shared static state afterwards.
 */
package com.elvaren.base.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.elvaren.aimera.camera.log.Logger;

public class ConsentHelper {
    /**
     * onConsentResolved carries the EEA flag, whether it came from the cache or a fresh answer;
     * onConsentFailed fires only when the request fails.
     */
    public interface ConsentListener {
        void onConsentResolved(boolean isEEA);
        void onConsentFailed();
    }

    /**
     * Set by the screen that waits for the answer, before init.
     */
    private static ConsentListener consentListener;
    /**
     * Null means no answer yet; init does nothing once this holds a value.
     */
    private static Boolean eeaStatus;
    private static boolean consentLoaded  = false;
    private static final String[] eeaCountryCodes = new String[] {
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU",
            "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "GB"
    };

    public static void setConsentListener(ConsentListener listener) {
        consentListener = listener;
    }

    public static void init(final Context context){
        // A failure also sets eeaStatus to false, so a failed request is not retried until the
        // process restarts.
        if(eeaStatus == null) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if(prefs.getBoolean("isConsentInformationUpdate", false)){
                eeaStatus = prefs.getBoolean("isEEA", false);
                consentLoaded = true;
                if(consentListener != null){
                    consentListener.onConsentResolved(eeaStatus);
                }
                // 1000*60*60*24 is 86,400,000 ms, one day, and the 50L makes the product a long:
                // 4,320,000,000 ms, or 50 days, which is beyond int range. When no save date is
                // stored, the default is the current time and the entry does not expire. The
                // cached answer is still used this time; clearing it only forces a new request on
                // the next start.
                if(prefs.getLong("isSaveDate", System.currentTimeMillis()) + (1000 * 60 * 60 * 24 * 50L) <= System.currentTimeMillis()){
                    prefs.edit().remove("isSaveDate").remove("isEEA").remove("isConsentInformationUpdate").apply();
                }
            }else{
                String[] publisherIds = {"pub-0000000000000000"};
                // The request is asynchronous, so init returns before either callback runs.
                ConsentInformation.getInstance(context).requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                    @Override
                    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                        // User's consent status successfully updated.
                        eeaStatus = ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
                        Logger.info("robin update eea : "
                                + eeaStatus + " /  " + consentStatus);

                        // The SDK's answer, in which an unknown location counts as EEA, is saved
                        // with the current time so later processes skip the request until the
                        // entry expires.
                        prefs.edit()
                                .putLong("isSaveDate", System.currentTimeMillis())
                                .putBoolean("isEEA", eeaStatus)
                                .putBoolean("isConsentInformationUpdate", true)
                                .apply();
                        consentLoaded  = true;
                        if(consentListener != null){
                            consentListener.onConsentResolved(eeaStatus);
                        }
                    }

                    @Override
                    public void onFailedToUpdateConsentInfo(String errorDescription) {
                        // User's consent status failed to update.
                        eeaStatus = false;
                        Logger.d("robin eea : " + eeaStatus + " / " + errorDescription);
                        // The failure result is not persisted, and consentLoaded stays false.
                        if(consentListener != null){
                            consentListener.onConsentFailed();
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns false until a result is recorded, and also after a failed request.
     */
    public static boolean isEea(){
        return eeaStatus == null ? false : eeaStatus;
    }

}

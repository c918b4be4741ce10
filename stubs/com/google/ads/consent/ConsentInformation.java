package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Google consent SDK's ConsentInformation (ad service, not served here). An update
 * decides "in the EEA or unknown" from the device's country, as the network, the SIM or else the
 * locale gives it, and answers on the main thread. No consent is recorded here, so the status
 * reported is UNKNOWN. setServiceReachable(false), a test's call, makes updates fail.
 */
public class ConsentInformation {
    private static final List<String> EEA_COUNTRIES = Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "GB", "IS", "LI", "NO");
    private static ConsentInformation instance;
    private static boolean serviceReachable = true;

    private Context context;
    private boolean inEeaOrUnknown = true;

    /** One instance per process, reading the country through the latest application context. */
    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** For tests: whether the consent service can be reached. */
    public static void setServiceReachable(boolean reachable) {
        serviceReachable = reachable;
    }

    /**
     * publisherIds are ignored and nothing is fetched. The consent SDK asks its server, which also
     * decides the EEA answer.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        final boolean reachable = serviceReachable;
        if (reachable) {
            String country = deviceCountry();
            inEeaOrUnknown = TextUtils.isEmpty(country) || EEA_COUNTRIES.contains(country);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                if (reachable) {
                    listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
                } else {
                    listener.onFailedToUpdateConsentInfo("Could not reach the consent service");
                }
            }
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return inEeaOrUnknown;
    }

    private String deviceCountry() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony == null ? null : telephony.getNetworkCountryIso();
        if (TextUtils.isEmpty(country) && telephony != null) {
            country = telephony.getSimCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country == null ? "" : country.toUpperCase(Locale.US);
    }
}

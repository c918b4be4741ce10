package com.talralin.gdpr;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

/**
 * Asks the consent SDK where the user is, with the context ADXGDPR keeps, and answers on the main
 * thread: in the EEA or unknown, not in the EEA, or check failed (also without a context).
 */
public class CheckInEEATask {
    public interface CheckInEEAListener {
        void onResult(ADXGDPR.ADXLocate result);
    }

    private final CheckInEEAListener mListener;

    public CheckInEEATask(CheckInEEAListener listener) {
        mListener = listener;
    }

    public void execute() {
        // Without a context the listener is called at once, on the caller's thread.
        if (ADXGDPR.mContext == null) {
            mListener.onResult(ADXGDPR.ADXLocate.ADXLocateCheckFail);
            return;
        }
        final ConsentInformation consentInformation = ConsentInformation.getInstance(ADXGDPR.mContext);
        // No publisher ids are passed, and only the location is read from the result, not the
        // consent status.
        consentInformation.requestConsentInfoUpdate(new String[0], new ConsentInfoUpdateListener() {
            @Override public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // The location is read from consentInformation after the update has finished.
                mListener.onResult(consentInformation.isRequestLocationInEeaOrUnknown()
                        ? ADXGDPR.ADXLocate.ADXLocateInEEAorUnknown : ADXGDPR.ADXLocate.ADXLocateNotEEA);
            }

            @Override public void onFailedToUpdateConsentInfo(String reason) {
                mListener.onResult(ADXGDPR.ADXLocate.ADXLocateCheckFail);
            }
        });
    }
}

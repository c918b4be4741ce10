package com.mopub.common.privacy;

/** Stand-in for the MoPub SDK's PersonalInfoManager (ad service, not served here): keeps the consent given. */
public class PersonalInfoManager {
    private boolean consentGranted;

    public void grantConsent() {
        consentGranted = true;
    }

    public void revokeConsent() {
        consentGranted = false;
    }

    public boolean canCollectPersonalInformation() {
        return consentGranted;
    }
}

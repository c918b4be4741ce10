package com.mopub.common;

/** Stand-in for the MoPub SDK's SdkInitializationListener (ad service, not served here). */
public interface SdkInitializationListener {
    void onInitializationFinished();
}

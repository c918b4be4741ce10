package com.mintegral.msdk;

/** Stand-in for the Mintegral ad SDK's listener (ad service, not served here): hears that the core is initialized. */
public interface SdkListener {
    void onInitialized();
}

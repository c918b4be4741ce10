package com.mopub.nativeads;

/** Stand-in for the MoPub SDK's NativeErrorCode (ad service, not served here). */
public enum NativeErrorCode {
    UNSPECIFIED, NETWORK_NO_FILL, NETWORK_INVALID_STATE, NATIVE_ADAPTER_CONFIGURATION_ERROR,
    NATIVE_ADAPTER_NOT_FOUND, NATIVE_RENDERER_CONFIGURATION
}

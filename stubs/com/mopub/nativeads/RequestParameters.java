package com.mopub.nativeads;

/** Stand-in for the MoPub SDK's RequestParameters (ad service, not served here): no targeting is set here. */
public class RequestParameters {
    public static final class Builder {
        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}

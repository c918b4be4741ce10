package com.mopub.nativeads;

/**
 * Stand-in for the MoPub SDK's MoPubNativeAdPositioning (ad service, not served here): where ads go in a list, set on
 * the client or by the server. The adapters here place none while no ad is served.
 */
public class MoPubNativeAdPositioning {
    public static class MoPubClientPositioning extends MoPubNativeAdPositioning {
    }

    public static class MoPubServerPositioning extends MoPubNativeAdPositioning {
    }
}

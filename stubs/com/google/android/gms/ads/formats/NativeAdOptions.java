package com.google.android.gms.ads.formats;

/** Stand-in for Google Mobile Ads' NativeAdOptions (ad service, not served here): the image orientation asked for. */
public class NativeAdOptions {
    public static final int ORIENTATION_LANDSCAPE = 2;

    private final int imageOrientation;

    private NativeAdOptions(int imageOrientation) {
        this.imageOrientation = imageOrientation;
    }

    public static final class Builder {
        private int imageOrientation;

        public Builder setImageOrientation(int orientation) {
            imageOrientation = orientation;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(imageOrientation);
        }
    }
}

/*
 * Callback through which NativeAdLoader reports whether a native ad load succeeded or failed.
 */
package com.elvaren.aimera.camera.ad;

public interface NativeAdLoadListener {
	void onAdLoaded();
	void onAdFailed();
}

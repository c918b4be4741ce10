package com.talralin.gdpr;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.mopub.common.logging.MoPubLog;

/**
 * Fetches the advertising id info off the main thread, then hands it to the listener on the main
 * thread; null when the info cannot be had.
 */
public class AdvertisingInfoTask extends AsyncTask<Context, Void, AdvertisingIdClient.Info> {
    public interface AdvertisingInfoListener {
        void onInfoReceived(AdvertisingIdClient.Info info);
    }

    private final AdvertisingInfoListener mListener;

    public AdvertisingInfoTask(AdvertisingInfoListener listener) {
        mListener = listener;
    }

    @Override
    protected AdvertisingIdClient.Info doInBackground(Context... contexts) {
        try {
            // Only contexts[0] is used, so execute must be given a context. The call blocks, which
            // is why it runs in the background.
            return AdvertisingIdClient.getAdvertisingIdInfo(contexts[0]);
        } catch (Exception e) {
            // Any exception becomes a null result for the listener.
            MoPubLog.e("Fail getting advertising info: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(AdvertisingIdClient.Info info) {
        // Runs on the main thread, including with null.
        mListener.onInfoReceived(info);
    }
}

package com.talralin.gdpr;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.mopub.common.logging.MoPubLog;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reports the library version (and the app's package) to the ad network off the main thread. The
 * address is the system property "talralin.sdk.version.url"; without it nothing is sent.
 */
public class SendSDKVersionTask extends AsyncTask<Context, Void, Void> {
    static final String URL_PROPERTY = "talralin.sdk.version.url";

    @Override
    protected Void doInBackground(Context... contexts) {
        String address = System.getProperty(URL_PROPERTY);
        // A null or empty property means no request is made at all.
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        Uri.Builder uri = Uri.parse(address).buildUpon().appendQueryParameter("version", ADXGDPR.ADX_SDK_VERSION);
        // The context is optional; without it only the version is sent.
        if (contexts.length > 0 && contexts[0] != null) {
            uri.appendQueryParameter("package", contexts[0].getPackageName());
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
            // getResponseCode is what sends the request, and the code is only logged.
            MoPubLog.d("Send SDK version: " + connection.getResponseCode());
        } catch (Exception e) {
            // Any failure is logged and dropped.
            MoPubLog.e("Fail sending SDK version: " + e);
        } finally {
            if (connection != null) {
                // Disconnects on success and on failure alike.
                connection.disconnect();
            }
        }
        return null;
    }
}

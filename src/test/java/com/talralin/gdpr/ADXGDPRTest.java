/*
 * Runs ADXGDPR's consent flow from start to finish. Its async tasks run on one background
 * executor, and drain alternates waiting for that executor with idling the main looper, so chained
 * steps complete. Each test picks a branch through the default locale, the consent service's
 * reachability and limited ad tracking. It then checks the ADXConsentState given to the listener,
 * what is saved for the activity (wasConsentShowing and getResultGDPR), and MoPub's
 * personal-information consent. Setup clears the saved consent, so tests start with no stored
 * answer.
 */
package com.talralin.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.google.ads.consent.ConsentInformation;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.mopub.common.MoPub;
import com.sun.net.httpserver.HttpServer;
import com.talralin.gdpr.ADXGDPR.ADXConsentState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ADXGDPRTest {
    /**
     * One thread runs tasks in submission order, so an empty task submitted afterwards finishes
     * only once all earlier ones have.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();
    private final List<ADXConsentState> results = new ArrayList<>();
    private final ADXGDPR.ADXConsentListener listener = new ADXGDPR.ADXConsentListener() {
        @Override public void onResult(ADXConsentState result) {
            results.add(result);
        }
    };
    private Activity activity;
    /**
     * The default locale is JVM-wide and tests change it, so the starting value is kept here and
     * restored in tearDown.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        // Sends AsyncTask work to the test's executor, so drain can wait for it deterministically.
        ShadowPausedAsyncTask.overrideExecutor(background);
        AdvertisingIdClient.setLimitAdTrackingEnabled(false);
        ConsentInformation.setServiceReachable(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ADXGDPR.clearConsentShowing(activity);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        background.shutdown();
    }

    /** Runs the background tasks and the main-thread steps that follow them. */
    private void drain() throws Exception {
        // Three rounds cover a chain of background task, main-thread step, and a further
        // background task; each get() returns only after everything queued before the empty
        // runnable has run.
        for (int i = 0; i < 3; i++) {
            background.submit(new Runnable() { @Override public void run() { } }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static boolean moPubConsent() {
        return MoPub.getPersonalInformationManager().canCollectPersonalInformation();
    }

    @Test
    public void outsideTheEeaNotRequiredIsSavedAndMoPubConsentGranted() throws Exception {
        // With a US default locale the flow reports NotRequired, records that consent was handled,
        // saves that state's ordinal and lets MoPub collect personal information.
        Locale.setDefault(Locale.US);
        ADXGDPR.initWithShowAdxConsent(activity, "unit", false, listener);
        drain();
        assertEquals(ADXConsentState.ADXConsentStateNotRequired, results.get(0));
        assertTrue(ADXGDPR.wasConsentShowing(activity));
        assertEquals(ADXConsentState.ADXConsentStateNotRequired.ordinal(), ADXGDPR.getResultGDPR(activity));
        assertTrue(moPubConsent());
    }

    @Test
    public void inTheEeaTheDialogAsksAndItsAnswerIsReportedSavedAndReused() throws Exception {
        // With a German default locale the flow shows an ADXGDPRDialog and reports nothing until
        // the user answers; the negative button yields Denied and turns MoPub consent off.
        Locale.setDefault(Locale.GERMANY);
        ADXGDPR.initWithShowAdxConsent(activity, "unit", false, listener);
        drain();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ADXGDPRDialog);
        assertTrue(results.isEmpty());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        drain();
        assertEquals(ADXConsentState.ADXConsentStateDenied, results.get(0));
        assertFalse(moPubConsent());

        // A saved answer is reported again without asking.
        ADXGDPR.initWithShowAdxConsent(activity, "unit", false, listener);
        drain();
        assertEquals(ADXConsentState.ADXConsentStateDenied, results.get(1));
        assertTrue(dialog == ShadowDialog.getLatestDialog());

        // Clearing resets both the handled flag and the saved result, which then reads as
        // Unknown's ordinal.
        ADXGDPR.clearConsentShowing(activity);
        assertFalse(ADXGDPR.wasConsentShowing(activity));
        assertEquals(ADXConsentState.ADXConsentStateUnknown.ordinal(), ADXGDPR.getResultGDPR(activity));
    }

    @Test
    public void aFailedLocationCheckReportsUnknownAndSavesNothing() throws Exception {
        // With the consent service unreachable, the location check fails: the listener gets
        // Unknown and nothing is saved as handled.
        ConsentInformation.setServiceReachable(false);
        ADXGDPR.initWithShowAdxConsent(activity, "unit", false, listener);
        drain();
        assertEquals(ADXConsentState.ADXConsentStateUnknown, results.get(0));
        assertFalse(ADXGDPR.wasConsentShowing(activity));
    }

    @Test
    public void limitedAdTrackingReadsDeniedAndRevokesWhateverIsSaved() throws Exception {
        // The listener receives the Confirm that was passed in, but limited ad tracking saves
        // Denied in its place and revokes MoPub consent.
        AdvertisingIdClient.setLimitAdTrackingEnabled(true);
        ADXGDPR.initWithSaveGDPRState(activity, "unit", ADXConsentState.ADXConsentStateConfirm, listener);
        drain();
        assertEquals(ADXConsentState.ADXConsentStateConfirm, results.get(0));
        assertEquals(ADXConsentState.ADXConsentStateDenied.ordinal(), ADXGDPR.getResultGDPR(activity));
        assertFalse(moPubConsent());
    }

    @Test
    public void theSdkVersionIsSentToTheConfiguredAddress() throws Exception {
        final LinkedBlockingQueue<String> queries = new LinkedBlockingQueue<>();
        // Port 0 makes the OS choose a free loopback port; the handler records each request's
        // query string and answers 204 with no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        // The system property points SendSDKVersionTask at the local server; the finally block
        // clears it, so the address is not left for later tests.
        System.setProperty(SendSDKVersionTask.URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/version");
        try {
            ADXGDPR.initWithSaveGDPRState(activity, "unit", ADXConsentState.ADXConsentStateConfirm, listener);
            drain();
            // poll waits up to five seconds because the request is made from a background thread
            // and may land after drain returns.
            assertEquals("version=" + ADXGDPR.ADX_SDK_VERSION + "&package=" + activity.getPackageName(), queries.poll(5, TimeUnit.SECONDS));
        } finally {
            System.clearProperty(SendSDKVersionTask.URL_PROPERTY);
            server.stop(0);
        }
    }
}

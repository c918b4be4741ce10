/*
 * Checks how ConsentHelper decides whether the device is in the EEA, reports that to a registered
 * listener, and caches the answer in the default shared preferences. Each listener callback is
 * recorded as a string in answers. Every test starts as a fresh process: the static eeaStatus and
 * the ConsentInformation singleton are reset through reflection, while the listener and the stored
 * preferences stay in place. Tests idle the main looper to deliver callbacks that arrive
 * asynchronously, and they switch the consent service's reachability to simulate online and
 * offline starts.
 */
package com.elvaren.base.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.google.ads.consent.ConsentInformation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConsentHelperTest {
    /**
     * Milliseconds in one day, used to backdate the stored isSaveDate.
     */
    private static final long DAY = 1000L * 60 * 60 * 24;

    /**
     * Holds "eea <flag>" or "failed" per callback, so assertions check both the kind and the exact
     * number of callbacks.
     */
    private final List<String> answers = new ArrayList<>();
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ConsentHelper.setConsentListener(new ConsentHelper.ConsentListener() {
            @Override
            public void onConsentResolved(boolean isEEA) {
                answers.add("eea " + isEEA);
            }

            @Override
            public void onConsentFailed() {
                answers.add("failed");
            }
        });
        // Runs after the listener is set, because newProcess resets only static resolution state
        // and leaves the listener registered.
        newProcess();
    }

    @After
    public void tearDown() {
        // Reachability is a static switch on ConsentInformation, so it is restored here and later
        // tests start online.
        ConsentInformation.setServiceReachable(true);
        ConsentHelper.setConsentListener(null);
        newProcess();
    }

    /** What a new process starts with: nothing resolved yet. */
    private static void newProcess() {
        // A null eeaStatus makes ConsentHelper behave as if nothing is resolved yet; clearing the
        // ConsentInformation instance forces that singleton to be rebuilt on next use.
        ReflectionHelpers.setStaticField(ConsentHelper.class, "eeaStatus", null);
        ReflectionHelpers.setStaticField(ConsentInformation.class, "instance", null);
    }

    @Test
    public void answerIsAskedOnceThenCachedForLaterStarts() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A network country of "de" lies inside the EEA, so the online check is expected to
        // resolve to true.
        shadowOf(telephony).setNetworkCountryIso("de");

        ConsentHelper.init(context);
        // The online answer comes back asynchronously; idling the main looper delivers it before
        // the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("eea true"), answers);
        assertTrue(ConsentHelper.isEea());
        assertTrue(prefs.getBoolean("isConsentInformationUpdate", false));

        // A later start with the service unreachable still answers from the cache.
        newProcess();
        ConsentInformation.setServiceReachable(false);
        ConsentHelper.init(context);
        // The looper is not idled here, yet a second callback is already recorded, so a cached
        // answer is reported synchronously inside init even with the service unreachable.
        assertEquals(List.of("eea true", "eea true"), answers);
        assertTrue(prefs.contains("isEEA"));
    }

    @Test
    public void cachedAnswerOlderThanFiftyDaysIsUsedOnceThenDropped() {
        // A 49-day-old entry is still inside the fifty-day limit, so init uses it and keeps the
        // isEEA key.
        prefs.edit().putBoolean("isConsentInformationUpdate", true).putBoolean("isEEA", true)
                .putLong("isSaveDate", System.currentTimeMillis() - 49 * DAY).commit();
        ConsentHelper.init(context);
        assertTrue(prefs.contains("isEEA"));

        newProcess();
        // Backdating to 50 days reaches the limit: init still reports the cached true once, then
        // removes all three keys, so the next start must ask again.
        prefs.edit().putLong("isSaveDate", System.currentTimeMillis() - 50 * DAY).commit();
        ConsentHelper.init(context);
        assertTrue(ConsentHelper.isEea());
        assertFalse(prefs.contains("isEEA"));
        assertFalse(prefs.contains("isConsentInformationUpdate"));
        assertFalse(prefs.contains("isSaveDate"));
    }

    @Test
    public void failedCheckReadsAsOutsideTheEeaAndSavesNothing() {
        // With the service unreachable and no cache, the check can only fail.
        ConsentInformation.setServiceReachable(false);
        ConsentHelper.init(context);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failed"), answers);
        // A failed check gives isEea false and writes no update flag to preferences.
        assertFalse(ConsentHelper.isEea());
        assertFalse(prefs.contains("isConsentInformationUpdate"));
    }
}

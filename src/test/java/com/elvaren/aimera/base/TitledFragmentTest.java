/*
 * Drives the consent screen that ActivityCamera shows at launch, with the country taken from the
 * telephony network ISO. For "fr", a TitledFragment covers the content view. Learn more opens the
 * privacy page and leaves that fragment in place, while agree removes it and records a confirmed
 * result, which a later launch honours. For "us", nothing is shown, the EEA answer is stored in
 * the default preferences, and after the queued background work has run the ad library reports
 * that consent is not required. newProcess clears the static caches before and after each test.
 */
package com.elvaren.aimera.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.elvaren.aimera.camera.R;
import com.elvaren.aimera.camera.activity.ActivityCamera;
import com.elvaren.base.consent.ConsentHelper;
import com.google.ads.consent.ConsentInformation;
import com.mopub.common.MoPub;
import com.talralin.gdpr.ADXGDPR;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import host.StandInCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCamera.class)
public class TitledFragmentTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Cameras are registered and permissions are granted before any launch, so ActivityCamera
        // can open its preview in every test.
        StandInCamera.addCameras();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        newProcess();
    }

    @After
    public void tearDown() {
        newProcess();
    }

    /** A new process has resolved nothing yet. */
    private static void newProcess() {
        // Both are static caches that survive between tests and launches. Clearing them makes the
        // next launch resolve EEA status and consent again instead of reusing an earlier answer.
        ReflectionHelpers.setStaticField(ConsentHelper.class, "eeaStatus", null);
        ReflectionHelpers.setStaticField(ConsentInformation.class, "instance", null);
    }

    private ActivityCamera launchIn(String country) {
        // The network country ISO is the only input this test changes; "fr" leads to the consent
        // screen and "us" does not.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso(country);
        ActivityCamera camera = Robolectric.buildActivity(ActivityCamera.class).setup().get();
        // Lets posted main-thread work run for a second of simulated time, so a consent fragment
        // added after setup is attached before anything is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return camera;
    }

    private static Fragment consentOver(ActivityCamera camera) {
        // The consent screen is added in android.R.id.content, so this returns null whenever no
        // consent screen is showing.
        return camera.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void inTheEeaTheConsentScreenCoversTheCameraUntilAgreed() {
        ActivityCamera camera = launchIn("fr");
        Fragment consent = consentOver(camera);
        assertTrue(consent instanceof TitledFragment);
        assertEquals(camera.getString(R.string.eea_title),
                ((TextView) consent.getView().findViewById(R.id.tv_title)).getText().toString());

        // Learn more only opens a page, so the same fragment must still be on top afterwards.
        consent.getView().findViewById(R.id.tv_learn_more).performClick();
        Intent page = shadowOf(camera).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.company.example/app/privacy-policy", page.getDataString());
        assertEquals(consent, consentOver(camera));

        consent.getView().findViewById(R.id.btn_agree).performClick();
        // Idles the looper so the fragment removal that agree triggers has been committed before
        // the null check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(consentOver(camera));
        assertEquals(ADXGDPR.ADXConsentState.ADXConsentStateConfirm.ordinal(), ADXGDPR.getResultGDPR(camera));

        // With the answer saved, the next start shows nothing.
        newProcess();
        // newProcess clears only the static fields, not the preferences, so the saved answer alone
        // is what keeps the screen away.
        assertNull(consentOver(launchIn("fr")));
    }

    @Test
    public void outsideTheEeaNothingIsShownAndTheAdLibraryStartsWithConsentNotRequired() {
        // AsyncTask work queues on this paused executor and does not run until runAll, which lets
        // the test check the state before that work runs.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Clears MoPub's static personal-info manager, so the library is set up afresh in this
        // test rather than reused from an earlier one.
        ReflectionHelpers.setStaticField(MoPub.class, "personalInfoManager", null);
        ActivityCamera camera = launchIn("us");
        assertNull(consentOver(camera));
        // The EEA answer is stored in the default preferences under "isEEA" even when the user is
        // shown nothing.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).contains("isEEA"));
        assertFalse(ConsentHelper.isEea());
        // runAll executes the queued background tasks, and idle then delivers their results on the
        // main thread; the GDPR result is read only after both.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ADXGDPR.ADXConsentState.ADXConsentStateNotRequired.ordinal(), ADXGDPR.getResultGDPR(camera));
        assertTrue(MoPub.getPersonalInformationManager().canCollectPersonalInformation());
    }
}

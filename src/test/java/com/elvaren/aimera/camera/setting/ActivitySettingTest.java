/*
 * Robolectric tests for the settings screen, opened through the camera screen's settings button.
 * Each option row is checked for writing its key to the "s_lumera" preferences and its matching
 * CameraState static. Other tests cover the geotag permission and location flow, the watermark
 * logo list, the intents sent by the link rows, and the consent-withdraw row. setUp resets the
 * CameraState and ConsentHelper statics that other tests change, so each test starts from a known
 * state.
 */
package com.elvaren.aimera.camera.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.elvaren.aimera.camera.R;
import com.elvaren.aimera.camera.activity.ActivityCamera;
import com.elvaren.aimera.camera.activity.CameraState;
import com.elvaren.base.consent.ConsentHelper;
import com.mopub.common.MoPub;
import com.talralin.gdpr.ADXGDPR;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;

import host.MediaStoreProvider;
import host.StandInCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCamera.class)
public class ActivitySettingTest {

    /**
     * The permissions granted before the geotag result callback is delivered, so the screen's own
     * permission checks pass afterwards.
     */
    private static final String[] GEO_PERMISSIONS = { Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION };

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The preferences file where the screen stores its options.
        prefs = app.getSharedPreferences("s_lumera", Context.MODE_PRIVATE);
        StandInCamera.addCameras();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Static flags that some tests set; they are reset so the rating and geotag tests start
        // from their defaults.
        CameraState.isTStore = false;
        CameraState.location = null;
        resetEea();
    }

    /** ConsentHelper keeps its answer for the process; each test starts unresolved. */
    private static void resetEea() throws Exception {
        // Reflection clears the private static eeaStatus, so the next ConsentHelper use reads the
        // cached preferences again.
        Field status = ConsentHelper.class.getDeclaredField("eeaStatus");
        status.setAccessible(true);
        status.set(null, null);
    }

    /** The cached answer that the camera screen's ConsentHelper.init reads at start. */
    private void setEea(boolean eea) {
        // commit writes synchronously, so the values are in place before a camera screen is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("isConsentInformationUpdate", true).putBoolean("isEEA", eea).commit();
    }

    private static ActivityCamera camera() {
        return Robolectric.buildActivity(ActivityCamera.class).setup().get();
    }

    /** Opens the settings screen from the camera screen's settings button, as the app does. */
    private ActivitySetting open() {
        ActivityCamera camera = camera();
        camera.findViewById(R.id.btn_setting).performClick();
        Intent intent = shadowOf(camera).getNextStartedActivity();
        return Robolectric.buildActivity(ActivitySetting.class, intent).setup().get();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Intent clickFor(ActivitySetting activity, int id) {
        // Clicks the view and returns the intent it started, or null if it started none.
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rowLabelsAndBoxesToggleAndStoreEachOption() {
        ActivitySetting activity = open();
        // Each pair is a label and its checkbox; keys[i] is the preference key for row i, in the
        // same order.
        int[][] rows = { { R.id.tv_oneShotMute, R.id.cb_oneShotMute }, { R.id.tv_autoSave, R.id.cb_autoSave },
                { R.id.tv_flipLeft, R.id.cb_flipLeft }, { R.id.tv_saveOrig, R.id.cb_saveOrig },
                { R.id.tv_waterMark, R.id.cb_waterMark }, { R.id.tv_conShot, R.id.cb_conShot } };
        String[] keys = { "isOneShotMute", "isAutoSave", "isFlipLeft", "isSaveOrig", "isWaterMark", "isConShot" };
        for (int i = 0; i < rows.length; i++) {
            // Clicking a label turns its option on. Clicking the checkbox in the second loop turns
            // it back off.
            activity.findViewById(rows[i][0]).performClick();
            assertTrue(keys[i], prefs.getBoolean(keys[i], false));
        }
        assertTrue(CameraState.isOneShotMute && CameraState.isAutoSave && CameraState.isFlipLeft
                && CameraState.isSaveOrig && CameraState.isWaterMark && CameraState.isConShot);
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i][1]).performClick();
            // A default of true means false can only come from a stored value.
            assertFalse(keys[i], prefs.getBoolean(keys[i], true));
        }
        assertFalse(CameraState.isOneShotMute || CameraState.isAutoSave || CameraState.isFlipLeft
                || CameraState.isSaveOrig || CameraState.isWaterMark || CameraState.isConShot);
    }

    @Test
    public void continuousShotHidesAutoSaveRowAndClearingShowsIt() {
        ActivitySetting activity = open();
        activity.findViewById(R.id.tv_conShot).performClick();
        // 600 ms covers the delayed hide of the auto-save row.
        idle(600);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_autoSave).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cb_autoSave).getVisibility());
        // A screen opened with continuous shot on starts with the row hidden.
        assertEquals(View.GONE, open().findViewById(R.id.tv_autoSave).getVisibility());

        activity.findViewById(R.id.cb_conShot).performClick();
        idle(600);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_autoSave).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cb_autoSave).getVisibility());
    }

    @Test
    public void geotagAsksPermissionsThenTakesLocationAndStoresIt() {
        // AsyncTask work runs inline, so location work needs no extra waiting.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // With the network provider enabled, the simulated fix below can be delivered.
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ActivitySetting activity = open();
        activity.findViewById(R.id.tv_geoTag).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 2 is the geotag request. The box stays unchecked until the result arrives.
        assertEquals(2, request.requestCode);
        assertFalse(((CheckBox) activity.findViewById(R.id.cb_geoTag)).isChecked());

        shadowOf(app).grantPermissions(GEO_PERMISSIONS);
        // A fresh int array is all zeros, and 0 is PERMISSION_GRANTED.
        int[] granted = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(2, request.requestedPermissions, granted);
        // idle(0) runs posted tasks without advancing the clock.
        idle(0);
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_geoTag)).isChecked());
        assertTrue(CameraState.isGeoTag);
        assertTrue(prefs.getBoolean("isGeoTag", false));

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(37.5);
        fix.setLongitude(127.0);
        fix.setTime(System.currentTimeMillis());
        // The fix gets the current wall time and elapsed time so that it reads as current.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locationManager.simulateLocation(fix);
        idle(0);
        assertNotNull(CameraState.location);
        assertEquals(37.5, CameraState.location.getLatitude(), 1e-9);
    }

    @Test
    public void refusedGeotagStaysOff() {
        ActivitySetting activity = open();
        // Clicking the checkbox starts the same permission request as the label.
        activity.findViewById(R.id.cb_geoTag).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(2, request.requestedPermissions, denied);
        idle(0);
        assertFalse(((CheckBox) activity.findViewById(R.id.cb_geoTag)).isChecked());
        assertFalse(CameraState.isGeoTag);
        assertFalse(prefs.getBoolean("isGeoTag", false));
        assertNull(CameraState.location);
    }

    @Test
    public void logoRowOpensListAndPickShowsAndStoresLogo() {
        ActivitySetting activity = open();
        View layout = activity.findViewById(R.id.layout_logo);
        activity.findViewById(R.id.tv_selectLogo).performClick();
        idle(400);
        assertTrue(layout.isShown());
        ListView list = activity.findViewById(R.id.lv_logo);
        // The logo list has 13 entries.
        assertEquals(13, list.getAdapter().getCount());

        list.performItemClick(null, 5, 0);
        idle(400);
        assertFalse(layout.isShown());
        assertEquals(5, CameraState.selectedWatermark);
        assertEquals(5, prefs.getInt("isWaterMarkIndex", -1));
        assertEquals(R.drawable.logo_5, shadowOf(((android.widget.ImageView)
                activity.findViewById(R.id.iv_selectLogo)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cameraCapturesFollowTheStoredWatermark() {
        ActivitySetting activity = open();
        activity.findViewById(R.id.tv_waterMark).performClick();
        activity.findViewById(R.id.tv_selectLogo).performClick();
        ((ListView) activity.findViewById(R.id.lv_logo)).performItemClick(null, 5, 0);
        // These statics are cleared so the new camera screen must restore the watermark options
        // from storage.
        CameraState.isWaterMark = false;
        CameraState.selectedWatermark = 0;

        // A new camera screen reads the stored options, and its capture carries logo_5 at the bottom right.
        camera().findViewById(R.id.btn_shot).performClick();
        android.graphics.Bitmap photo = CameraState.sourceImage;
        int logo = android.graphics.BitmapFactory.decodeResource(app.getResources(), R.drawable.logo_5).getPixel(0, 0);
        // The sampled point is w − 15 − w/10, h − 15 − w/20; for a 1000x750 capture that is (885,
        // 685). This fits a logo w/10 wide and w/20 tall placed 15 px from the bottom-right
        // corner, and its first pixel must match logo_5's top-left pixel.
        assertEquals(logo, photo.getPixel(photo.getWidth() - 15 - photo.getWidth() / 10, photo.getHeight() - 15 - photo.getWidth() / 20));
        // The same row at mid-width differs, so the match is not just a uniform image.
        assertTrue(logo != photo.getPixel(photo.getWidth() / 2, photo.getHeight() - 15 - photo.getWidth() / 20));
    }

    @Test
    public void backClosesLogoListBeforeTheScreen() {
        ActivitySetting activity = open();
        activity.findViewById(R.id.tv_selectLogo).performClick();
        idle(400);
        // The first back closes the logo list; only the second back finishes the screen.
        activity.onBackPressed();
        idle(400);
        assertFalse(activity.findViewById(R.id.layout_logo).isShown());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratingOpensStorePageOrAlternateStoreLauncher() {
        ActivitySetting activity = open();
        Intent market = clickFor(activity, R.id.tv_rating);
        // Normally the rating row opens the store page for this app's own package.
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());

        String store = "com.skt.skaf.A000Z00040";
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(store);
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = store;
        info.activityInfo.name = store + ".Main";
        // Registers a launcher activity for that package so it resolves. With isTStore set, the
        // rating row sends COLLAB_ACTION to that package instead.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);
        CameraState.isTStore = true;
        Intent tstore = clickFor(activity, R.id.tv_rating);
        assertEquals("COLLAB_ACTION", tstore.getAction());
        assertEquals(store, tstore.getComponent().getPackageName());
    }

    @Test
    public void feedbackOpensMailChooserWithDeviceLine() {
        Intent chooser = clickFor(open(), R.id.tv_feedBack);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        // The mail body starts with a device line built from Build.MODEL and the version.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("[aimera/" + Build.MODEL + " / 1.0 / "));
    }

    @Test
    public void inviteMakerPageAndPolicySendTheirIntents() {
        ActivitySetting activity = open();
        Intent invite = clickFor(activity, R.id.tv_invite);
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.viral_message)));
        assertEquals(Intent.ACTION_VIEW, clickFor(activity, R.id.tv_facebook).getAction());
        // The policy row opens an https link.
        assertEquals("https", clickFor(activity, R.id.tv_policy).getData().getScheme());
    }

    /**
     * Sends DOWN then UP at the same instant at point (1,1) through dispatchTouchEvent, so the
     * view's touch handling runs.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void withdrawRowInEeaTogglesAndSavesConsentState() {
        // A cached EEA answer of true makes the camera screen show its consent view.
        setEea(true);
        // Background tasks are queued, not run, until runAll is called.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Clears the ads library's static manager so it initialises again in this test.
        ReflectionHelpers.setStaticField(MoPub.class, "personalInfoManager", null);
        // Agree on the consent screen starts MoPub with consent granted.
        camera().getSupportFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(R.id.btn_agree).performClick();
        // Runs the queued background work, then drains the main looper so its callbacks finish
        // before the assertions.
        background.runAll();
        idle(0);
        assertTrue(MoPub.getPersonalInformationManager().canCollectPersonalInformation());
        ActivitySetting activity = open();
        View row = activity.findViewById(R.id.tv_policy_withdraw);
        assertEquals(View.VISIBLE, row.getVisibility());
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);

        // The first tap withdraws consent: the flag and preference turn true, ADXGDPR reports
        // Denied, and personal data collection stops.
        tap(row);
        assertTrue(CameraState.isPolicyWithdraw);
        assertTrue(defaults.getBoolean("isPolicyWithdraw", false));
        assertEquals(ADXGDPR.ADXConsentState.ADXConsentStateDenied.ordinal(), ADXGDPR.getResultGDPR(activity));
        assertFalse(MoPub.getPersonalInformationManager().canCollectPersonalInformation());

        // The second tap undoes it, and ADXGDPR reports Confirm.
        tap(row);
        assertFalse(CameraState.isPolicyWithdraw);
        assertFalse(defaults.getBoolean("isPolicyWithdraw", true));
        assertEquals(ADXGDPR.ADXConsentState.ADXConsentStateConfirm.ordinal(), ADXGDPR.getResultGDPR(activity));
    }

    @Test
    public void withdrawRowIsHiddenOutsideEea() {
        setEea(false);
        // Outside the EEA the withdraw row is GONE.
        assertEquals(View.GONE, open().findViewById(R.id.tv_policy_withdraw).getVisibility());
    }
}

/*
 * Exercises PermissionFragment through a minimal subclass hosted in a resumed FragmentActivity.
 * onRequestPermissionsResult is fed results directly, and the tests then inspect the
 * PermissionDialog it shows, the fragment's permissionState, the permissions it requests again
 * from the activity, and the grants and clicks the subclass records. Dialog work is posted to the
 * main looper, so the helpers advance that looper. Taps are sent as real touch events so the
 * dialog buttons' own touch handling runs.
 */
package com.elvaren.base.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvaren.base.PermissionDialog;
import com.elvaren.base.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionFragmentTest {

    /** A screen as the app writes one: it overrides only onPermissionsGranted and onButtonClick. */
    public static class Screen extends PermissionFragment {
        final List<Integer> granted = new ArrayList<>();
        int clicks;

        @Override
        protected void onPermissionsGranted(int requestCode) {
            granted.add(requestCode);
        }

        @Override
        protected void onButtonClick(View v) {
            clicks++;
        }
    }

    private ActivityController<FragmentActivity> controller;
    private Screen screen;

    @Before
    public void setUp() {
        // setup() brings the activity to resumed, and commitNow attaches the fragment at once, so
        // the fragment is resumed before any test step runs.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        screen = new Screen();
        controller.get().getSupportFragmentManager().beginTransaction().add(screen, "screen").commitNow();
    }

    private static void idle() {
        // Moves the main looper's clock ahead by one second, so posted and delayed dialog work
        // finishes before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void tap(View v) {
        // Both events share one timestamp and hit point (1,1) in view coordinates, which makes a
        // tap; dispatching touches instead of calling performClick runs the view's own touch path.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void denialShowsDialogWhoseRetryAsksAgainUntilAllGranted() {
        // Request 7 returns storage granted but camera denied, so no grant is reported and the
        // denial dialog is shown instead.
        screen.onRequestPermissionsResult(7,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        idle();

        PermissionDialog dialog = (PermissionDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The package manager here knows no platform permission, so the dialog lists no row.
        assertEquals(0, ((LinearLayout) dialog.findViewById(R.id.ly_permissions)).getChildCount());
        assertEquals("Aimera needs these permissions",
                ((TextView) dialog.findViewById(R.id.tv_permission_title)).getText().toString());
        // The shared layout's other half, the camera dialog's Deny and Retry, is hidden.
        assertTrue(dialog.findViewById(R.id.btn_ok).isShown());
        assertFalse(dialog.findViewById(R.id.btn_nega).isShown() || dialog.findViewById(R.id.btn_posi).isShown());

        // Tapping OK marks the state FAIL, asks again for only the denied CAMERA, and dismisses
        // the dialog.
        tap(dialog.findViewById(R.id.btn_ok));
        idle();
        assertEquals(PermissionFragment.PermissionState.FAIL, screen.permissionState);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA},
                shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions);
        assertFalse(dialog.isShowing());

        // Granting the one permission still outstanding completes request 7: the state becomes
        // ALL_GRANTED and onPermissionsGranted(7) runs exactly once.
        screen.onRequestPermissionsResult(7, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(PermissionFragment.PermissionState.ALL_GRANTED, screen.permissionState);
        assertEquals(List.of(7), screen.granted);

        // A later request's retry asks for what that request was denied.
        String[] later = {Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Request 8 denies both permissions; its retry asks for exactly that list, so the denied
        // set comes from the latest request and does not keep request 7's camera.
        screen.onRequestPermissionsResult(8, later, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        assertArrayEquals(later, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions);
    }

    // A permission the package manager knows shows as a row, its hint empty when it has no description.
    @Test
    public void dialogListsADeniedPermissionWithoutADescription() {
        // Registers a permission with a label and no description in the shadow package manager, so
        // the dialog can build one row for it.
        PermissionInfo calendar = new PermissionInfo();
        calendar.name = Manifest.permission.READ_CALENDAR;
        calendar.nonLocalizedLabel = "Calendar";
        shadowOf(controller.get().getPackageManager()).addPermissionInfo(calendar);
        screen.onRequestPermissionsResult(4, new String[] {calendar.name}, new int[] {PackageManager.PERMISSION_DENIED});
        idle();

        LinearLayout rows = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.ly_permissions);
        assertEquals(1, rows.getChildCount());
        assertEquals("Calendar", ((TextView) rows.findViewById(R.id.tv_permission_name)).getText().toString());
        assertEquals("", ((TextView) rows.findViewById(R.id.tv_permission_hint)).getText().toString());
    }

    @Test
    public void anInterruptedRequestOrACancelGrantsNothingAndAsksNoMore() {
        // An interrupted request comes back with empty arrays.
        screen.onRequestPermissionsResult(3, new String[0], new int[0]);
        // Empty result arrays leave the state NORMAL; only the next, real denial moves the flow
        // on.
        assertEquals(PermissionFragment.PermissionState.NORMAL, screen.permissionState);
        screen.onRequestPermissionsResult(3, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        PermissionDialog dialog = (PermissionDialog) ShadowDialog.getLatestDialog();

        // Backing out dismisses the dialog, leaves the state NORMAL, requests nothing from the
        // activity and reports no grant.
        dialog.onBackPressed();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(PermissionFragment.PermissionState.NORMAL, screen.permissionState);
        assertEquals(null, shadowOf(controller.get()).getLastRequestedPermission());
        assertTrue(screen.granted.isEmpty());
        // Shown again after its slide-down, the dialog shows its content.
        dialog.show();
        assertTrue(dialog.findViewById(R.id.btn_ok).isShown());
    }

    @Test
    public void clicksAreDroppedWhileTheFragmentIsNotResumed() {
        // A plain View is enough as the click source; both onClick and onViewClick reach the
        // subclass's onButtonClick while the fragment is resumed.
        View button = new View(controller.get());
        screen.onClick(button);
        screen.onViewClick(button);
        assertEquals(2, screen.clicks);

        // Once paused, the fragment is no longer resumed and both click routes are dropped, so the
        // count stays at 2.
        controller.pause();
        screen.onClick(button);
        screen.onViewClick(button);
        assertEquals(2, screen.clicks);
    }
}

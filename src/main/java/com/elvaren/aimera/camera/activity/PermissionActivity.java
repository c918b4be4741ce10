/*
 * Base activity that asks for Android runtime permissions and, when some are refused, shows a
 * dialog that either asks again or opens the app's system settings page. A subclass calls
 * requestIfNeeded, which counts the missing permissions into neededPermissions and requests them.
 * The system's answer arrives in onRequestPermissionsResult, which either calls markAllGranted or
 * builds the dialog. The dialog's retry stores pendingPermissions; for the settings route it also
 * sets resumeFromSettings, so that onResume calls handleResume to count again. Subclasses learn
 * the outcome only from the returned PermissionState and the onPermissionsGranted and
 * onPermissionsDenied hooks.
 */
package com.elvaren.aimera.camera.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;

import com.elvaren.aimera.camera.R;
import com.elvaren.aimera.camera.log.Logger;
import com.elvaren.aimera.camera.ui.RippleClickListener;

import java.util.ArrayList;

public class PermissionActivity extends FragmentActivity {

	/**
	 * NORMAL means a request is pending or idle, and ALL_GRANTED that nothing is missing. FAIL
	 * means the user chose retry in the dialog and a new answer or count is awaited.
	 */
	public static enum PermissionState {
		NORMAL, ALL_GRANTED, FAIL
	};

	private PermissionState state = PermissionState.NORMAL;
	private PermissionDialog permissionDialog;
	/**
	 * countMissingPermissions fills this list and requestMissingPermissions reads it, so a count
	 * must run before each request.
	 */
	private ArrayList<String> neededPermissions = new ArrayList<>();
	/**
	 * Saved when the dialog opens, then reused by the dialog's retry and by handleResume after
	 * settings.
	 */
	private int requestCode;
	/**
	 * Set only when the settings page is opened, so only the next onResume checks the permissions
	 * again.
	 */
	private boolean resumeFromSettings;
	/**
	 * The permissions the retry acts on: the rationale ones, plus the never-ask ones when there
	 * were any.
	 */
	private String[] pendingPermissions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() == null)
			finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (resumeFromSettings) {
			handleResume();
			resumeFromSettings = false;
		}
	}

	/**
	 * Below Android M, permissions are granted at install, so ALL_GRANTED comes back at once.
	 * Otherwise any missing ones are requested unless the failure dialog is on screen, and NORMAL
	 * is returned. The caller must act on ALL_GRANTED itself, because onPermissionsGranted is not
	 * called here.
	 */
	protected PermissionState requestIfNeeded(String perms[], int requestCode) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (countMissingPermissions(perms) > 0) {
				Logger.error("NEED PER?");
				state = PermissionState.NORMAL;
				if (permissionDialog != null) {
					if (!permissionDialog.isShowing()) {
						requestMissingPermissions(requestCode);
					}
				} else
					requestMissingPermissions(requestCode);
			} else
				state = PermissionState.ALL_GRANTED;
		} else
			state = PermissionState.ALL_GRANTED;
		return state;
	}

	private void handleResume() {
		Logger.error("onresume " + state + " "
				+ isFinishing());
		// Only a retry that went through settings (state FAIL) is checked again. A null or empty
		// pendingPermissions makes the count -1, so neither branch runs.
		if (state == PermissionState.FAIL && !isFinishing()) {
			state = PermissionState.NORMAL;
			int needingPermission = countMissingPermissions(pendingPermissions);
			if (needingPermission == 0)
				markAllGranted(requestCode);
			else if (needingPermission > 0)
				requestMissingPermissions(requestCode);
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	protected int countMissingPermissions(String[] perms) {
		// -1 marks that there was no input, distinct from 0, which means nothing is missing. In
		// that case neededPermissions keeps its previous contents.
		if (perms == null || perms.length == 0)
			return -1;
		neededPermissions.clear();
		for (String per : perms)
			if (checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED) {
				neededPermissions.add(per);
				Logger.error("needPermissions " + per);
			}
		return neededPermissions.size();
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void requestMissingPermissions(int requestCode) {
		String[] perAr = new String[neededPermissions.size()];
		for (int i = 0; i < neededPermissions.size(); i++)
			perAr[i] = neededPermissions.get(i);
		requestPermissions(perAr, requestCode);
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		Logger.error(
				"onRequestPermissionsResult: ");
		// An empty grantResults, as happens when a request is interrupted, is a cancellation:
		// nothing was granted, and no dialog is shown.
		if (grantResults.length == 0)
			return;
		ArrayList<String> failPermission = new ArrayList<>();
		ArrayList<String> neverAskPermission = new ArrayList<>();
		boolean allGranted = true;
		boolean needToMoveToSetting = false;
		// A permission that was granted falls into neither branch.
		for (int i = 0; i < grantResults.length; i++) {
			// A denial for which a rationale may still be shown can be asked again in-app. A
			// denial without one, as after "don't ask again", can only be undone on the settings
			// page.
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED
					&& shouldShowRequestPermissionRationale(permissions[i])) {
				failPermission.add(permissions[i]);
				allGranted = false;
			} else if (grantResults[i] != PackageManager.PERMISSION_GRANTED
					&& !shouldShowRequestPermissionRationale(permissions[i])) {
				neverAskPermission.add(permissions[i]);
				needToMoveToSetting = true;
				allGranted = false;
			}
		}
		Logger.error("per : " + failPermission + " / " + neverAskPermission);
		if (allGranted)
			markAllGranted(requestCode);
		else {
			this.requestCode = requestCode;
			showPermissionDialog(failPermission, neverAskPermission,
					needToMoveToSetting);
		}
	}

	private void markAllGranted(int requestCode) {
		state = PermissionState.ALL_GRANTED;
		onPermissionsGranted(requestCode);
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void showPermissionDialog(final ArrayList<String> rationalePermissions,
			final ArrayList<String> neverAskPermissions,
			final boolean hasNeverAsk) {
		final String[] rationalePerWithLabel = permissionGroupLabels(rationalePermissions);
		final String[] neverAskPerWithLabel = permissionGroupLabels(neverAskPermissions);
		String content = null;

		// Never-ask labels are listed first in one color, then rationale labels in another. With
		// no never-ask entries, only the rationale list appears.
		if (hasNeverAsk) {
			content = getString(R.string.permission_fail_content_nevershow)
					+ "<font color='#ff0000'>";
			content += "<br>";
			for (String label : neverAskPerWithLabel) {
				content += "<br>-<b>" + label + "</b>";
			}
			content += "</font>";
			content += "<font color='#55c0bb'>";
			for (String label : rationalePerWithLabel) {
				content += "<br>-<b>" + label + "</b>";
			}
			content += "</font>";
		} else {
			content = getString(R.string.permission_fail_content)
					+ "<font color='#55c0bb'>";
			content += "<br>";
			for (String label : rationalePerWithLabel) {
				content += "<br>-<b>" + label + "</b>";
			}
			content += "</font>";
		}
		permissionDialog = new PermissionDialog(this, getString(R.string.permission_fail_title),
				Html.fromHtml(content), new RippleClickListener() {

					@Override
					public void onRippleClick(View v) {
						state = PermissionState.FAIL;
						// Merging the lists makes pendingPermissions cover every refused
						// permission for the count after returning from settings.
						if (hasNeverAsk)
							rationalePermissions.addAll(neverAskPermissions);
						pendingPermissions = rationalePermissions
								.toArray(new String[rationalePermissions.size()]);
						if (permissionDialog != null) {
							permissionDialog.dismiss();
						}
						if (hasNeverAsk) {
							Intent intent = new Intent(
									Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							intent.setData(Uri.parse("package:" + getPackageName()));
							startActivity(intent);
							// Set right after leaving for settings, so that returning triggers
							// handleResume from onResume.
							resumeFromSettings = true;
						} else {

							// Asks again directly. The answer comes back through
							// onRequestPermissionsResult, which may show this dialog again.
							requestPermissions(pendingPermissions, PermissionActivity.this.requestCode);
						}
					}
				}, new RippleClickListener() {

					@Override
					public void onRippleClick(View v) {
						state = PermissionState.NORMAL;
						if (permissionDialog != null) {
							permissionDialog.dismiss();
						}
						onPermissionsDenied();
					}
				});
		// Not cancelable, so the dialog ends only through one of its two buttons.
		permissionDialog.setCancelable(false);
		permissionDialog.show();
	}

	/**
	 * Maps each permission to its group's label and keeps only the first copy of each label, so
	 * two permissions in one group give one line. A permission the package manager does not know
	 * is skipped.
	 */
	private String[] permissionGroupLabels(ArrayList<String> permissions) {
		ArrayList<String> perWithLabel = new ArrayList<>();
		for (int i = 0; i < permissions.size(); i++) {
			try {
				PermissionInfo pinfo = getPackageManager().getPermissionInfo(
						permissions.get(i), PackageManager.GET_META_DATA);
				String label = getPackageManager()
						.getPermissionGroupInfo(pinfo.group,
								PackageManager.GET_META_DATA)
						.loadLabel(getPackageManager()).toString();
				if (!perWithLabel.contains(label))
					perWithLabel.add(label);
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return perWithLabel.toArray(new String[perWithLabel.size()]);
	}

	/**
	 * Hook for subclasses, called when every requested permission is granted, whether at once or
	 * after the count that follows settings.
	 */
	protected void onPermissionsGranted(int requestCode) {

	}

	/**
	 * Hook for subclasses, called when the user declines in the failure dialog.
	 */
	protected void onPermissionsDenied() {

	}
}

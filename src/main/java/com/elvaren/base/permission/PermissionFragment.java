/*
 * A base fragment that passes clicks to onButtonClick only while its own resumed flag is set, and
 * that handles runtime permission results. When any permission is denied, it shows a dialog
 * listing them: the first button asks again for only those, using the saved request code, and the
 * second resets the state to NORMAL. When all are granted, the state becomes ALL_GRANTED and
 * onPermissionsGranted runs for subclasses.
 */
package com.elvaren.base.permission;

import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elvaren.base.PermissionDialog;
import com.elvaren.base.ui.ViewClickListener;
import com.elvaren.base.util.AppTypefaces;
import com.elvaren.aimera.camera.log.Logger;

import java.util.ArrayList;

public class PermissionFragment extends Fragment implements View.OnClickListener, ViewClickListener {
	public enum PermissionState {
		NORMAL, ALL_GRANTED, FAIL
	}

	/**
	 * True from the constructor, cleared in onCreate, set in onResume and cleared in onPause, so
	 * clicks before the first resume or after a pause are dropped.
	 */
	private boolean resumed;
	private boolean pendingFlag;

	protected PermissionState permissionState;
	/**
	 * Replaced by the denied names when the dialog asks again.
	 */
	protected String[] permissions;
	protected ArrayList<String> deniedPermissions;
	/**
	 * Saved on a denial so the retry reuses the code of the first request.
	 */
	protected int requestCode;
	protected boolean viewCreated;
	private PermissionDialog permissionDialog;

	public PermissionFragment() {
		super();
		deniedPermissions = new ArrayList<>();
		permissionState = PermissionState.NORMAL;
		resumed = true;
		pendingFlag = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResumedState(false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Logger.d("");
		super.onViewCreated(view, savedInstanceState);
		viewCreated = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		setResumedState(true);
	}

	@Override
	public void onPause() {
		// Cleared before super.onPause so that no click is handled once pausing starts.
		setResumedState(false);
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	protected void setResumedState(boolean resumed) {
		this.resumed = resumed;
	}

	protected boolean isResumedState() {
		return resumed;
	}

	@Override
	public void onClick(View v) {
		Logger.trace("button onClick parent!!!!!!!!!! " + isResumedState());

		if (isResumedState()) {
			onButtonClick(v);
		}
	}

	@Override
	public void onViewClick(View v) {
		Logger.trace("button onClick parent!!!!!!!!!! " + isResumedState());

		if (isResumedState()) {
			onButtonClick(v);
		}
	}

	protected void onButtonClick(View v) {
		//override
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// An interrupted request comes back with empty arrays and counts as cancelled.
		if (grantResults.length == 0) {
			return;
		}
		boolean allGranted = true;
		ArrayList<String> denied = new ArrayList<>();

		// grantResults and permissions are parallel arrays, so the same index names the denied
		// permission.
		for (int i = 0; i < grantResults.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				allGranted = false;
				// The dialog looks each full name up for its label and description.
				denied.add(permissions[i]);
			}
		}

		if (!allGranted) {
			this.requestCode = requestCode;
			showPermissionDialog(denied);
		} else {
			handleAllGranted(requestCode);
		}
	}

	/**
	 *
	 * 권한 다 부여 받았을 때 맨 처음 호출
	 */
	private void handleAllGranted(int requestCode) {
		// The state is set before the callback so that subclasses already see ALL_GRANTED.
		this.permissionState = PermissionState.ALL_GRANTED;
		this.onPermissionsGranted(requestCode);
	}

	protected void showPermissionDialog(final ArrayList<String> denied) {
		permissionDialog = new PermissionDialog(getActivity(), denied.toArray(new String[denied.size()]), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				permissionState = PermissionState.FAIL;

				// Refilled on each denial, so the retry asks again for what this request was denied.
				deniedPermissions.clear();
				for (int i = 0; i < denied.size(); i++) {
					deniedPermissions.add(denied.get(i));
				}

				permissions = deniedPermissions.toArray(new String[denied.size()]);
				if (permissionDialog != null) {
					permissionDialog.dismiss();
				}
				// A fragment's requestPermissions delivers the result back to this fragment's
				// onRequestPermissionsResult, so a new denial shows the dialog again.
				requestPermissions(permissions, requestCode);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancelling leaves deniedPermissions and permissions as they were.
				permissionState = PermissionState.NORMAL;
				if (permissionDialog != null) {
					permissionDialog.dismiss();
				}
			}
		});
		permissionDialog.setFont(getDialogTypeface());
		permissionDialog.show();
	}

	protected Typeface getDialogTypeface() {
		return AppTypefaces.mediumTypeface;
	}

	/**
	 *
	 * 얘만 override
	 */
	protected void onPermissionsGranted(int requestCode) {
		//override
	}

	public void dismissFragment() {
		// getActivity is null once the fragment is detached; commitAllowingStateLoss lets the
		// removal go through even after the activity has saved its state.
		if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {

			try {
				getActivity().getSupportFragmentManager().beginTransaction()
						.remove(this)
						.commitAllowingStateLoss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

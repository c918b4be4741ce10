/*
 * Settings screen for the camera: each option pairs a label button with a checkbox, and the boxes
 * are loaded from the shared CameraState flags. Each checkbox change is written back both to
 * CameraState and to the "s_lumera" preferences. Label taps go through clickSetting, which flips
 * the checkbox, so the checkbox listener does the state update. Geotagging turns on only once the
 * location permissions are granted, either at once or later through onPermissionsGranted. It then
 * starts a background task that builds a LocationHelper and asks it for a fix. A fading
 * watermark-logo list, a consent withdraw toggle and rows for rating, feedback, sharing and a web
 * page complete the screen.
 */
package com.elvaren.aimera.camera.setting;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talralin.gdpr.ADXGDPR;
import com.elvaren.aimera.camera.R;
import com.elvaren.aimera.camera.activity.BaseCameraActivity;
import com.elvaren.aimera.camera.activity.CameraState;
import com.elvaren.aimera.camera.activity.PermissionActivity;
import com.elvaren.aimera.camera.ui.animation.effects.AnimationBuilder;
import com.elvaren.aimera.camera.ui.animation.effects.AnimationType;
import com.elvaren.aimera.camera.util.LocationHelper;
import com.elvaren.base.consent.ConsentHelper;
import com.elvaren.base.ui.ScaleTextView;

/**
 * Acts as its own listener for every option checkbox, dispatching on the view id in
 * onCheckedChanged.
 */
public class ActivitySetting extends BaseCameraActivity implements CompoundButton.OnCheckedChangeListener {

	private TextView titleText;
	private Button oneShotMuteButton;
	private CheckBox oneShotMuteBox;
	private Button autoSaveButton;
	private CheckBox autoSaveBox;
	private Button conShotButton;
	private CheckBox conShotBox;
	private Button flipLeftButton;
	private CheckBox flipLeftBox;
	private Button saveOrigButton;
	private CheckBox saveOrigBox;
	private Button geoTagButton;
	private CheckBox geoTagBox;
	private Button waterMarkButton;
	private CheckBox waterMarkBox;
	/**
	 * One editor is kept for the activity's life and reused for each option write; it is created
	 * in onCreate, so nothing may write through it before that.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private RelativeLayout logoLayout;
	private ListView logoList;
	/**
	 * Created on the first opening of the logo list; it stays null if the list is never shown,
	 * which exitSetting checks before recycling.
	 */
	private LogoAdapter logoAdapter;
	private ImageView selectedLogoView;
	private Typeface typeface;
	private ScaleTextView policyWithdrawText;
	/**
	 * Null until a LocationInitTask has run; a null value decides whether a new task gets started.
	 */
	private LocationHelper locationHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		typeface = Typeface.createFromAsset(getAssets(), "fonts/AN-Medium.otf");

		titleText = this.findViewById(R.id.tv_title);
		titleText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/AN-UltLt.otf"));
		logoLayout = findViewById(R.id.layout_logo);
		logoList = findViewById(R.id.lv_logo);
		selectedLogoView = findViewById(R.id.iv_selectLogo);

		policyWithdrawText = findViewById(R.id.tv_policy_withdraw);

		// The withdraw row is hidden for users outside the EEA, as reported by ConsentHelper; its
		// text is still kept current by updatePolicyText.
		if(!ConsentHelper.isEea())
			policyWithdrawText.setVisibility(View.GONE);

		// The listener uses prefsEditor, which is assigned a few lines below; clicks can only
		// arrive after onCreate returns, so it is set by then. Picking row N stores N, e.g. row 4
		// saves isWaterMarkIndex = 4 and shows logo_4, then fades the list out.
		logoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CameraState.selectedWatermark = position;

				prefsEditor.putInt("isWaterMarkIndex", CameraState.selectedWatermark);
				prefsEditor.commit();

				showLogo();
				toggleLogoList(false);
			}
		});

		prefs = getSharedPreferences("s_lumera", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		// Each checkbox is set from CameraState before its listener is attached further down, so
		// these first setChecked calls write nothing back to the preferences.
		oneShotMuteButton = this.findViewById(R.id.tv_oneShotMute);
		oneShotMuteBox = this.findViewById(R.id.cb_oneShotMute);
		if (CameraState.isOneShotMute) {
			oneShotMuteBox.setChecked(true);
		} else {
			oneShotMuteBox.setChecked(false);
		}

		conShotButton = this.findViewById(R.id.tv_conShot);
		conShotBox = this.findViewById(R.id.cb_conShot);

		autoSaveButton = this.findViewById(R.id.tv_autoSave);
		autoSaveBox = this.findViewById(R.id.cb_autoSave);

		if (CameraState.isAutoSave) {
			autoSaveBox.setChecked(true);
		} else {
			autoSaveBox.setChecked(false);
		}

		// With continuous shooting on, the auto-save row is hidden outright here; later changes of
		// this option animate the same two views in and out instead.
		if (CameraState.isConShot) {
			conShotBox.setChecked(true);
			autoSaveButton.setVisibility(View.GONE);
			autoSaveBox.setVisibility(View.GONE);
		} else {
			conShotBox.setChecked(false);
			autoSaveButton.setVisibility(View.VISIBLE);
			autoSaveBox.setVisibility(View.VISIBLE);
		}

		saveOrigButton = this.findViewById(R.id.tv_saveOrig);
		saveOrigBox = this.findViewById(R.id.cb_saveOrig);

		if(CameraState.isSaveOrig) {
			saveOrigBox.setChecked(true);
		} else {
			saveOrigBox.setChecked(false);
		}

		flipLeftButton = this.findViewById(R.id.tv_flipLeft);
		flipLeftBox = this.findViewById(R.id.cb_flipLeft);

		if (CameraState.isFlipLeft) {
			flipLeftBox.setChecked(true);
		} else {
			flipLeftBox.setChecked(false);
		}

		geoTagButton = this.findViewById(R.id.tv_geoTag);
		geoTagBox = this.findViewById(R.id.cb_geoTag);

		if (CameraState.isGeoTag) {
			geoTagBox.setChecked(true);
		} else {
			geoTagBox.setChecked(false);
		}

        waterMarkButton = findViewById(R.id.tv_waterMark);
        waterMarkBox = findViewById(R.id.cb_waterMark);

        if (CameraState.isWaterMark) {
            waterMarkBox.setChecked(true);
        } else {
            waterMarkBox.setChecked(false);
        }

        // Listeners
		oneShotMuteBox.setOnCheckedChangeListener(this);
		conShotBox.setOnCheckedChangeListener(this);
		autoSaveBox.setOnCheckedChangeListener(this);
		flipLeftBox.setOnCheckedChangeListener(this);
		saveOrigBox.setOnCheckedChangeListener(this);
		geoTagBox.setOnCheckedChangeListener(this);
		waterMarkBox.setOnCheckedChangeListener(this);

		showLogo();
		updatePolicyText();
	}

	/**
	 * Resolves the drawable named logo_<index> at run time, e.g. index 3 gives logo_3;
	 * getIdentifier returns 0 when no drawable has that name.
	 */
	public void showLogo(){
		String drawableName = "logo_"+CameraState.selectedWatermark;
		int resID = getResources().getIdentifier(drawableName , "drawable", getPackageName());

		selectedLogoView.setImageResource(resID);
	}

	/**
	 * Handles taps on the option labels and the link rows. For option labels it only flips the
	 * matching checkbox; the flip fires onCheckedChanged, which updates CameraState and the
	 * preferences.
	 */
	public void clickSetting(View v) {
		switch(v.getId()) {
			case R.id.tv_oneShotMute:
				if (oneShotMuteBox.isChecked()) {
					oneShotMuteBox.setChecked(false);
				} else {
					oneShotMuteBox.setChecked(true);
				}
				break;
			case R.id.tv_conShot:
				if (conShotBox.isChecked()) {
					conShotBox.setChecked(false);
				} else {
					conShotBox.setChecked(true);
				}
				break;
			case R.id.tv_autoSave:
				if (autoSaveBox.isChecked()) {
					autoSaveBox.setChecked(false);
				} else {
					autoSaveBox.setChecked(true);
				}
				break;
			case R.id.tv_flipLeft:
				if(flipLeftBox.isChecked()){
					flipLeftBox.setChecked(false);
				}else{
					flipLeftBox.setChecked(true);
				}
				Log.e("Sam","check click : "+flipLeftBox.isChecked());
				break;
			case R.id.tv_saveOrig:
				if(saveOrigBox.isChecked()){
					saveOrigBox.setChecked(false);
				}else{
					saveOrigBox.setChecked(true);
				}
				break;
			case R.id.tv_geoTag:
				if (geoTagBox.isChecked()) {
					geoTagBox.setChecked(false);
				} else {
					// Location and wifi permissions are needed before geotagging can be turned on;
					// request code 2 ties the result to onPermissionsGranted.
					String[] permissions = new String[] { Manifest.permission.ACCESS_NETWORK_STATE,
							Manifest.permission.CHANGE_WIFI_STATE
							, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_COARSE_LOCATION };
					// If permissions are still pending, the box stays unchecked here and is
					// checked later in onPermissionsGranted.
					PermissionActivity.PermissionState status = this.requestIfNeeded(permissions, 2);
					// With all permissions granted, setChecked(true) re-enters onCheckedChanged,
					// which checks the permissions again and saves the flag there.
					if(status == PermissionActivity.PermissionState.ALL_GRANTED) {
						if (locationHelper == null) {
							new LocationInitTask().execute();
						}

						geoTagBox.setChecked(true);
					}
				}
				break;
			case R.id.tv_waterMark:
				if (waterMarkBox.isChecked()) {
					waterMarkBox.setChecked(false);
				} else {
					waterMarkBox.setChecked(true);
				}
				break;

			case R.id.tv_rating: //별점 주기
				openRating();
				break;

			case R.id.tv_feedBack:  //의견 보내기
				sendFeedback();
				break;

			case R.id.tv_invite: //공유하기 SEND
				shareInvite();
				break;

			case R.id.tv_facebook:
				openFacebook();
				break;

			case R.id.tv_policy:
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/privacy-policy"));
				startActivity(intent);
				break;

			case R.id.tv_selectLogo:
				// The adapter is built only on the first open and kept afterwards, so later opens
				// reuse it.
				if(logoAdapter==null) {
					logoAdapter = new LogoAdapter(this);
					logoList.setAdapter(logoAdapter);
				}
				toggleLogoList(true);
				break;

			case R.id.tv_policy_withdraw:
				// The flag is flipped first, then the consent result is recorded: inside the EEA a
				// withdrawal saves a denied state and an undo a confirmed one, while outside the
				// EEA a not-required state is saved either way.
				CameraState.isPolicyWithdraw = !CameraState.isPolicyWithdraw;

				if (ConsentHelper.isEea())
					ADXGDPR.saveResultGDPR(ActivitySetting.this, CameraState.isPolicyWithdraw ? ADXGDPR.ADXConsentState.ADXConsentStateDenied : ADXGDPR.ADXConsentState.ADXConsentStateConfirm);
				else
					ADXGDPR.saveResultGDPR(ActivitySetting.this, ADXGDPR.ADXConsentState.ADXConsentStateNotRequired);

				updatePolicyText();

				// This flag goes to the inherited sharedPrefs rather than the s_lumera preferences
				// used by the option boxes, and is skipped when that field is null.
				if (sharedPrefs != null)
					sharedPrefs.edit().putBoolean("isPolicyWithdraw", CameraState.isPolicyWithdraw).apply();

				break;
		}
	}

	/**
	 * While consent is withdrawn it shows the accept label in the highlight color at full opacity;
	 * otherwise the withdraw label in gray at 30% opacity.
	 */
	private void updatePolicyText() {
		if (policyWithdrawText != null) {
			policyWithdrawText.setText(CameraState.isPolicyWithdraw ? R.string.eugdpr_accept : R.string.eugdpr_withdraw);
			policyWithdrawText.setTextColor(CameraState.isPolicyWithdraw ? getResources().getColor(R.color.setting_cb_sel) : Color.parseColor("#757575") );
			policyWithdrawText.setAlpha(CameraState.isPolicyWithdraw ? 1.0f : 0.3f);
		}
	}

	@Override
	protected void onPermissionsGranted(int requestCode) {
		// Code 2 is the geotag request, answered after it was still pending when the switch was
		// tapped. Checking the box also triggers onCheckedChanged, and the flag is saved here as
		// well.
		if(requestCode == 2) {
			if (locationHelper == null) {
				new LocationInitTask().execute();
			}

			geoTagBox.setChecked(true);

			CameraState.isGeoTag = true;
			prefsEditor.putBoolean("isGeoTag", CameraState.isGeoTag);
			prefsEditor.apply();
		}
	}

	@Override
	public void onBackPressed() {
		if(logoList!=null) {
			// isShown is true only while the panel and all its ancestors are visible;
			// toggleLogoList leaves the panel INVISIBLE after hiding it, so the next back press
			// exits.
			if(logoLayout.isShown()) {
				toggleLogoList(false);
			} else {
				exitSetting();
			}
		} else {
			exitSetting();
		}
	}

	public void clickBack(View v) {
		onBackPressed();
	}
	
	/**
	 * Bitmaps held by the logo rows are handed to the recycler before finishing, but only if the
	 * list was ever opened.
	 */
	public void exitSetting() {
		if(logoAdapter!=null) {
			logoAdapter.recycleViews();
		}
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each case mirrors the new box state into CameraState and the s_lumera preferences;
		// commit writes synchronously, while the geotag grant path uses apply.
		switch (buttonView.getId()) {
			case R.id.cb_oneShotMute :
				if (isChecked == false) {
					CameraState.isOneShotMute = false;
				} else {
					CameraState.isOneShotMute = true;
				}

				prefsEditor.putBoolean("isOneShotMute", CameraState.isOneShotMute);
				prefsEditor.commit();
				break;
			// Turning continuous shooting off slides the auto-save row back in; turning it on
			// slides it out.
			case R.id.cb_conShot :
				if (isChecked == false) {
					CameraState.isConShot = false;
					animateCheckboxes(true);
				} else {
					CameraState.isConShot = true;
					animateCheckboxes(false);
				}

				prefsEditor.putBoolean("isConShot", CameraState.isConShot);
				prefsEditor.commit();
				break;
			case R.id.cb_autoSave :
				if (isChecked == false) {
					CameraState.isAutoSave = false;
				} else {
					CameraState.isAutoSave = true;
				}

				prefsEditor.putBoolean("isAutoSave", CameraState.isAutoSave);
				prefsEditor.commit();
				break;
			case R.id.cb_flipLeft :
				Log.e("Sam","check check : "+isChecked);
				if(isChecked == false){
					CameraState.isFlipLeft = false;
				} else {
					CameraState.isFlipLeft = true;
				}

				prefsEditor.putBoolean("isFlipLeft", CameraState.isFlipLeft);
				prefsEditor.commit();
				break;
			case R.id.cb_saveOrig :
				if (isChecked == false) {
					CameraState.isSaveOrig = false;
				} else {
					CameraState.isSaveOrig = true;
				}

				prefsEditor.putBoolean("isSaveOrig", CameraState.isSaveOrig);
				prefsEditor.commit();
				break;
			// Unchecking saves false at once. Checking asks for permissions; if they are not all
			// granted yet, the box is reverted, which re-enters this method with false and stores
			// false until onPermissionsGranted checks it again.
			case R.id.cb_geoTag :
				if (isChecked == false) {
					CameraState.isGeoTag = false;
					prefsEditor.putBoolean("isGeoTag", CameraState.isGeoTag);
					prefsEditor.commit();
				} else {
					String[] permissions = new String[] { Manifest.permission.ACCESS_NETWORK_STATE,
							Manifest.permission.CHANGE_WIFI_STATE
							, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_COARSE_LOCATION };
					PermissionActivity.PermissionState status = this.requestIfNeeded(permissions, 2);
					if(status == PermissionActivity.PermissionState.ALL_GRANTED) {
						if (locationHelper == null) {
							new LocationInitTask().execute();
						}

						geoTagBox.setChecked(true);
						CameraState.isGeoTag = true;
						prefsEditor.putBoolean("isGeoTag", CameraState.isGeoTag);
						prefsEditor.apply();
					} else {
                        geoTagBox.setChecked(false);
                    }
				}
				break;
			case R.id.cb_waterMark :
				if (isChecked == false) {
					CameraState.isWaterMark = false;
				} else {
					CameraState.isWaterMark = true;
				}

				prefsEditor.putBoolean("isWaterMark", CameraState.isWaterMark);
				prefsEditor.commit();
				break;
		}
	}

	/**
	 * Animates the auto-save label and box together over 500 ms. Showing makes the views visible
	 * as the slide starts so the slide-in can be seen; hiding removes them from the layout only
	 * when the slide-out ends.
	 */
	public void animateCheckboxes(boolean open) {
		if (open) {
			AnimationBuilder.create(AnimationType.SlideInLeft)
					.setDuration(500L).setListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
							autoSaveButton.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}

						@Override
						public void onAnimationEnd(Animator animation) {
						}

						@Override
						public void onAnimationCancel(Animator animation) {
						}
					}).play(autoSaveButton);

			AnimationBuilder.create(AnimationType.SlideInLeft)
					.setDuration(500L).setListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
							autoSaveBox.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}

						@Override
						public void onAnimationEnd(Animator animation) {
						}

						@Override
						public void onAnimationCancel(Animator animation) {
						}
					}).play(autoSaveBox);
		} else {
			AnimationBuilder.create(AnimationType.SlideOutLeft)
					.setDuration(500L).setListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							autoSaveButton.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationCancel(Animator animation) {
						}
					}).play(autoSaveButton);

			AnimationBuilder.create(AnimationType.SlideOutLeft)
					.setDuration(500L).setListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							autoSaveBox.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationCancel(Animator animation) {
						}
					}).play(autoSaveBox);
		}
	}

	/**
	 * Opens a mail chooser filled with the feedback address and a device line shaped like
	 * [aimera/<model> / <versionName> / <brand> / <SDK level>] followed by a newline.
	 */
	public void sendFeedback() {
		// 문의사항 주소 등록
		String email = "feedback@maker.example";
        
		// 단말정보
		// 모델명 / 앱버전 / 제조사 / OS버젼
		String info = null;

		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String ver = packageInfo.versionName;
	
			StringBuilder builder = new StringBuilder();
			builder.append("[aimera/")
			.append(android.os.Build.MODEL).append(" / ")
			.append(ver).append(" / ")
			.append(android.os.Build.BRAND).append(" / ")
			.append(Build.VERSION.SDK_INT).append("]").append(" \n");
		
			info = builder.toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String title = "";

		Intent msg = new Intent(Intent.ACTION_SEND);
		msg.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
		msg.putExtra(Intent.EXTRA_TEXT, info);

		if(title != null && title.equals("") == false) {
			msg.putExtra(Intent.EXTRA_SUBJECT, title);
		}

		// The message/rfc822 type limits the chooser to apps that handle mail.
		msg.setType("message/rfc822");
		startActivity(Intent.createChooser(msg, getString(R.string.plese_select_mailback)));
	}

	public void openRating(){
		Intent intent;
		// A build flagged with isTStore opens another store app through its launch intent with
		// collaboration extras; otherwise the market: URI opens this package's page in the
		// installed app store.
		if (CameraState.isTStore) {
			intent = getPackageManager().getLaunchIntentForPackage("com.skt.skaf.A000Z00040");
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setAction("COLLAB_ACTION");
			intent.putExtra("com.skt.skaf.COL.URI", "PRODUCT_VIEW/YOUR_PRODUCT_ID/0".getBytes());
			intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
		} else {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + getPackageName()));
		}
		startActivity(intent);
	}

	/**
	 * Shares plain text made of the bracketed viral message, a newline and the store listing
	 * address.
	 */
	public void shareInvite(){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, "["+getString(R.string.viral_message)+"]\n"+ " https://play.google.com/store/apps/details?id=com.elvaren.aimera.camera");
		intent.setType("text/plain");
		startActivity(intent);
	}

	public void openFacebook(){
		// Any failure to start the browser, such as no activity handling the URI, is caught and
		// ignored, so the tap then does nothing.
		try {
			Intent browser = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.maker.example/"));
			startActivity(browser);
		}catch(Exception e){

		}
	}

	/**
	 * 로고 리스트의 표시 상태를 변경한다.
	 * @param isToggleShow	true : 표시, false : 숨김
	 */
	public void toggleLogoList(boolean isToggleShow) {

		// Showing makes the panel visible at the start of a 300 ms fade-in; hiding runs a 250 ms
		// downward fade-out and only then sets INVISIBLE, which onBackPressed reads through
		// isShown.
		if(isToggleShow) {

			AnimationBuilder.create(AnimationType.FadeIn)
					.setDuration(300L).setListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
							logoLayout.setVisibility(View.VISIBLE);
						}
						@Override
						public void onAnimationRepeat(Animator animation) {
						}
						@Override
						public void onAnimationEnd(Animator animation) {
						}
						@Override
						public void onAnimationCancel(Animator animation) {
						}
					}).play(logoLayout);
		} else {
			AnimationBuilder.create(AnimationType.FadeOutDown)
					.setDuration(250L).setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					logoLayout.setVisibility(View.INVISIBLE);
				}
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			}).play(logoLayout);
		}
	}

	/**
	 * Stores each reported fix in CameraState.location, where the rest of the camera code can read
	 * it.
	 */
	private LocationHelper.LocationCallback locationListener = new LocationHelper.LocationCallback() {
		@Override
		public void onLocation(Location location) {
			Log.e("Lee", "location : " + location);
			CameraState.location = location;
		}
	};

	/**
	 * Needs locationHelper to be set; it is only called from onHelperReady after the task has
	 * created it.
	 */
	private void requestLocation() {
		locationHelper.requestLocation(this, locationListener);
	}

	/**
	 * Builds the LocationHelper off the main thread in doInBackground, then asks for a location on
	 * the main thread in onPostExecute, so requestLocation sees a helper.
	 */
	private class LocationInitTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return initLocationHelper(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			onHelperReady(result);
		}

		protected Void initLocationHelper(Void... params) {
			// setChecked(true) starts a second task before the first has run; the tasks run one
			// after another, so the second keeps the first one's helper.
			if (locationHelper == null)
				locationHelper = new LocationHelper();

			return null;
		}

		protected void onHelperReady(Void result) {
			requestLocation();
		}
	}
}

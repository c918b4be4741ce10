/*
 * Full-screen native ad shown with a fade-in and a random particle animation, plus a close button
 * that appears only after the ad has faded in and the exit delay has passed. onCreate takes a
 * ready ad from NativeAdLoader or asks it to load one, and on every path arms a 4-second
 * MSG_TIMEOUT. A WeakHandler orders the steps: MSG_AD_SHOWN fades in the ad container and sets
 * containerAnimated, and MSG_TIMEOUT sets canExit. Whichever of the two comes last posts
 * MSG_SHOW_CLOSE. finish stops the emitters and, only if the ad was displayed, clears it from the
 * loader and returns RESULT_OK; onDestroy releases the ad and any pending messages.
 */
package com.elvaren.aimera.camera.ad;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.elvaren.aimera.base.MemoryLogger;
import com.elvaren.aimera.camera.R;
import com.elvaren.aimera.camera.activity.CameraState;
import com.elvaren.aimera.camera.activity.PermissionActivity;
import com.elvaren.aimera.camera.ads.NativeAdLoader;
import com.elvaren.aimera.camera.log.Logger;
import com.elvaren.aimera.camera.util.BitmapRecycler;
import com.elvaren.aimera.camera.util.WeakHandler;
import com.plattysoft.leonids.ParticleSystem;

import java.util.List;
import java.util.Random;

public class ActivityNativeAd extends PermissionActivity {

	/**
	 * Loaded once in onCreate and applied only in the install-ad layout.
	 */
	private Typeface typeface;
	private FrameLayout animationView;
	private ParticleSystem topRightEmitter;
	private ParticleSystem topLeftEmitter;
	private ParticleSystem topLeftEmitter2;
	private ParticleSystem topRightEmitter2;
	private ParticleSystem topCenterEmitter;
	private ParticleSystem bottomRightEmitter;
	private ParticleSystem bottomLeftEmitter;
	private ParticleSystem bottomLeftEmitter2;
	private ParticleSystem bottomRightEmitter2;
	private ParticleSystem bottomCenterEmitter;

	/**
	 * Handler message codes. MSG_TIMEOUT ends the wait, whether it arrives after the delay or
	 * early on a failed load.
	 */
	private final int MSG_TIMEOUT = 0;
	private final int MSG_START_ANIMATION = 1;
	private final int MSG_AD_SHOWN = 2;
	private final int MSG_SHOW_CLOSE = 3;

	/**
	 * canExit lets back work and, together with containerAnimated, shows the close button.
	 * containerAnimated also decides whether finish reports the ad as shown.
	 */
	private boolean canExit = false;
	private boolean containerAnimated = false;

	private WeakHandler handler = new WeakHandler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Either the ad has already faded in, so the close button appears now, or the
			// fade-in's end will show it once canExit is true.
			case MSG_TIMEOUT:
				if (containerAnimated) {
					handler.sendEmptyMessage(MSG_SHOW_CLOSE);
				}
				canExit = true;
				break;

			case MSG_START_ANIMATION:
				// Back may have finished the screen before the fade-in's delayed start.
				if (!isFinishing())
					startParticleAnimation();
				break;

			case MSG_AD_SHOWN:
				if (adContainer != null) {
					adContainer.setVisibility(View.VISIBLE);
					adContainer.setAlpha(0f);
					// A 200 ms fade-in. Its end marks the ad as displayed and shows the close
					// button if the timeout has already passed.
					adContainer.animate().alpha(1f).setDuration(200).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							containerAnimated = true;
                            if (canExit) {
                                handler.sendEmptyMessage(MSG_SHOW_CLOSE);
                            }

							super.onAnimationEnd(animation);
						}
					}).start();
				}
				break;

			case MSG_SHOW_CLOSE:
				if (closeButton != null) {
					closeButton.setVisibility(View.VISIBLE);
					closeButton.setAlpha(0f);
					closeButton.animate().alpha(1f).setDuration(200).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationStart(Animator animation) {
							super.onAnimationStart(animation);
                            // The button stays disabled during its 200 ms fade, so a tap cannot
                            // close the screen before the fade ends.
                            closeButton.setEnabled(false);
						}

						@Override
						public void onAnimationEnd(Animator animation) {
                            closeButton.setEnabled(true);
							super.onAnimationEnd(animation);
						}
					}).start();
				}
				break;
			}
		}
	};

	private NativeContentAd contentAd = null;
	private NativeAppInstallAd installAd = null;

	private LinearLayout adUnitView;
	private FrameLayout adContainer;
	private ImageButton closeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_native_ad);
		FrameLayout animationLayout = findViewById(R.id.layout_ani);
		// Inflated on its own and added into layout_ani, which is also the parent view every
		// particle system draws into.
		animationView = (FrameLayout) View.inflate(this, R.layout.layout_ani_1, null);
		animationLayout.addView(animationView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		animationView.setAlpha(0f);
		// A 350 ms fade, then MSG_START_ANIMATION 300 ms later, so particles start about 650 ms
		// after creation.
		animationView.animate().alpha(1).setDuration(350).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				handler.sendEmptyMessageDelayed(MSG_START_ANIMATION, 300);

				super.onAnimationEnd(animation);
			}
		}).start();

		typeface = Typeface.createFromAsset(getAssets(), "fonts/AN-Regular.otf");

		adContainer = findViewById(R.id.native_ad_container);
		closeButton = findViewById(R.id.btn_ad_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// A cached ad is shown at once; otherwise a load starts, and its callback either shows the
		// ad or ends the wait early.
		NativeAd nativeAd = NativeAdLoader.getInstance(this).getNativeAd();

		if (nativeAd != null) {
			showAd(nativeAd);
		} else {
			Logger.error("nativeAd ) ad is not ready");
			NativeAdLoader.getInstance(this).loadNativeAdWithCallback(new NativeAdLoadListener() {
				@Override
				public void onAdLoaded() {
					NativeAd nativeAd = NativeAdLoader.getInstance(ActivityNativeAd.this).getNativeAd();

					// The callback reads the loader again, and a null there is handled the same
					// way as a failure.
					if (nativeAd != null) {
						showAd(nativeAd);
					} else {
						// Dropping the pending delayed timeout before sending one now means
						// MSG_TIMEOUT is not handled a second time when the 4 s delay ends.
						handler.removeMessages(MSG_TIMEOUT);
						handler.sendEmptyMessage(MSG_TIMEOUT);
					}
				}

				@Override
				public void onAdFailed() {
					handler.removeMessages(MSG_TIMEOUT);
					handler.sendEmptyMessage(MSG_TIMEOUT);
				}
			});
		}
		// Armed on every path, so back and the close button become possible within 4 s even if the
		// load never answers.
		handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 4000);
	}

	/**
	 * Chooses between the two native ad formats. Any other type is not shown, and the timeout
	 * fires at once so the user can leave.
	 */
	private void showAd(NativeAd nativeAd) {
		if (nativeAd instanceof NativeContentAd) {
			Logger.error("nativeAd ) NativeContentAd");
			showContentAd((NativeContentAd) nativeAd);
		} else if (nativeAd instanceof NativeAppInstallAd) {
			Logger.error("nativeAd ) NativeAppInstallAd");
			showInstallAd((NativeAppInstallAd) nativeAd);
		} else { // not show ad because of wrong adtype
			Logger.error("nativeAd ) wrong ad type");
			handler.removeMessages(MSG_TIMEOUT);
			handler.sendEmptyMessage(MSG_TIMEOUT);
		}
	}

	/**
	 * Inflates the content-ad layout and fills the headline, body and call-to-action. It then
	 * sizes the first image to the screen width, registers the views with the ad view and posts
	 * MSG_AD_SHOWN.
	 */
	private void showContentAd(NativeContentAd nativeAd) {
		contentAd = nativeAd;

		LayoutInflater inflater = LayoutInflater.from(this);
		adUnitView = (LinearLayout) inflater.inflate(R.layout.admob_ad_unit_content, adContainer, false);
		NativeContentAdView adView = adUnitView.findViewById(R.id.ad_unit);

		ImageView media = adView.findViewById(R.id.native_ad_media);
		TextView title = adView.findViewById(R.id.native_ad_title);
		TextView body = adView.findViewById(R.id.native_ad_body);
		Button ctaButton = adView.findViewById(R.id.native_ad_call_to_action);

		title.setText(nativeAd.getHeadline());
		body.setText(nativeAd.getBody());
		ctaButton.setText(nativeAd.getCallToAction());

		List<NativeAd.Image> images = nativeAd.getImages();

		// With no images, the media view is removed from the layout and only the text assets show.
		if (images == null || images.size() <= 0) { // hide
			media.setVisibility(View.GONE);
		} else { // show
			media.setVisibility(View.VISIBLE);
			NativeAd.Image img = images.get(0); // first image only
			float w = img.getDrawable().getIntrinsicWidth();
			float h = img.getDrawable().getIntrinsicHeight();
			// This is the aspect ratio used to size the image to the full screen width. For
			// example, a 1200x600 image gives 2, so on a 1080 px wide screen it is 540 px
			// tall.
			float aspectRatio = w / h;

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) media.getLayoutParams();
			// Relies on CameraState.screenSize already holding the screen size, since its width
			// sets both dimensions of the image.
			params.width = CameraState.screenSize.x;
			params.height = (int) (params.width / aspectRatio);
			media.setLayoutParams(params);
			media.setImageDrawable(img.getDrawable());
		}

		// Each asset view is registered with the ad view, which the ads SDK uses to handle taps on
		// them.
		adView.setNativeAd(nativeAd);
		adView.setCallToActionView(ctaButton);
		adView.setImageView(media);
		adView.setActivated(true);
		adView.setBodyView(body);
		adView.setHeadlineView(title);
		// Added only after every view is filled; MSG_AD_SHOWN then makes the container visible and
		// fades it in.
		adContainer.addView(adUnitView);

		handler.sendEmptyMessage(MSG_AD_SHOWN);
	}

	/**
	 * The same steps as showContentAd, but with the app-install layout and the asset font applied
	 * to the headline, body and button.
	 */
	private void showInstallAd(NativeAppInstallAd nativeAd) {
		installAd = nativeAd;

		LayoutInflater inflater = LayoutInflater.from(this);
		adUnitView = (LinearLayout) inflater.inflate(R.layout.admob_ad_unit_install, adContainer, false);
		NativeAppInstallAdView adView = adUnitView.findViewById(R.id.ad_unit);

		ImageView media = adView.findViewById(R.id.native_ad_media);
		TextView title = adView.findViewById(R.id.native_ad_title);
		TextView body = adView.findViewById(R.id.native_ad_body);
		Button ctaButton = adView.findViewById(R.id.native_ad_call_to_action);

		title.setText(nativeAd.getHeadline());
		title.setTypeface(typeface);
		body.setText(nativeAd.getBody());
		body.setTypeface(typeface);
		ctaButton.setText(nativeAd.getCallToAction());
		ctaButton.setTypeface(typeface);

		List<NativeAd.Image> images = nativeAd.getImages();
		if (images == null || images.size() <= 0) { // hide
			media.setVisibility(View.GONE);
		} else { // show
			media.setVisibility(View.VISIBLE);
			NativeAd.Image img = images.get(0); // first image only
			float w = img.getDrawable().getIntrinsicWidth();
			float h = img.getDrawable().getIntrinsicHeight();
			// The same width-based sizing as the content ad: height = screen width / (w / h).
			float aspectRatio = w / h;

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) media.getLayoutParams();
			params.width = CameraState.screenSize.x;
			params.height = (int) (params.width / aspectRatio);
			media.setLayoutParams(params);

			media.setImageDrawable(img.getDrawable());
		}

		adView.setNativeAd(nativeAd);
		adView.setCallToActionView(ctaButton);
		adView.setImageView(media);
		adView.setActivated(true);
		adView.setBodyView(body);
		adView.setHeadlineView(title);
		adContainer.addView(adUnitView);

		handler.sendEmptyMessage(MSG_AD_SHOWN);
	}

	@Override
	public void onBackPressed() {
		// Back does nothing until MSG_TIMEOUT has set canExit.
		if (canExit) {
			super.onBackPressed();
		}
	}

	/**
	 * Picks one of two drawable sets at random; both branches use the same motion settings. Five
	 * emitters at the top use angles 60 to 120 and five at the bottom use -60 to -120. Each
	 * emitter has up to 20 particles living 10 s and emits 1 per second into layout_ani. Every
	 * bottom emitter has twice the acceleration of its top counterpart, e.g. 0.000039 becomes
	 * 0.000078.
	 */
	private void startParticleAnimation() {
		int animationRandom = new Random().nextInt(2); // 0-1
		if (animationRandom == 0) {
			// set rightTopAni
			topRightEmitter = new ParticleSystem(this, 20, R.drawable.c_1, 10000, R.id.layout_ani);
			topRightEmitter.setSpeedModuleAndAngleRange(0.1f, 0.13f, 60, 120)
					.setFadeOut(2000).setScaleRange(0.5f, 0.93f).setRotationSpeed(144f).setAcceleration(0.000039f, 92).emit(findViewById(R.id.emiter_top_right), 1);

			// set leftTopAni
			topLeftEmitter = new ParticleSystem(this, 20, R.drawable.c_2, 10000, R.id.layout_ani);
			topLeftEmitter.setSpeedModuleAndAngleRange(0.1f, 0.13f, 60, 120)
					.setFadeOut(2000).setScaleRange(0.5f, 0.93f).setRotationSpeed(90f).setAcceleration(0.000036f, 94).emit(findViewById(R.id.emiter_top_left), 1);

			// set leftMiddleTopAni
			topLeftEmitter2 = new ParticleSystem(this, 20, R.drawable.c_3, 10000, R.id.layout_ani);
			topLeftEmitter2.setSpeedModuleAndAngleRange(0.1f, 0.13f, 60, 120)
					.setFadeOut(2000).setRotationSpeed(124f).setScaleRange(0.3f, 0.9f).setAcceleration(0.000039f, 95).emit(findViewById(R.id.emiter_top_left2), 1);

			// set rightMiddleTopAni
			topRightEmitter2 = new ParticleSystem(this, 20, R.drawable.c_4, 10000, R.id.layout_ani);
			topRightEmitter2.setSpeedModuleAndAngleRange(0.1f, 0.13f, 60, 120)
					.setFadeOut(2000).setScaleRange(0.5f, 0.9f).setRotationSpeed(67f)
					.setAcceleration(0.00003f, 85).emit(findViewById(R.id.emiter_top_right2), 1);

			// set centerTopAni
			topCenterEmitter = new ParticleSystem(this, 20, R.drawable.c_5, 10000, R.id.layout_ani);
			topCenterEmitter.setSpeedModuleAndAngleRange(0.1f, 0.13f, 60, 120)
					.setFadeOut(2000).setScaleRange(0.6f, 0.8f).setRotationSpeed(130f).setAcceleration(0.000036f, 5).emit(findViewById(R.id.emiter_top_center), 1);

			// set rightBottomAni
			bottomRightEmitter = new ParticleSystem(this, 20, R.drawable.c_1, 10000, R.id.layout_ani);
			bottomRightEmitter.setSpeedModuleAndAngleRange(0.1f, 0.13f, -60, -120)
					.setFadeOut(2000).setScaleRange(0.5f, 0.93f).setRotationSpeed(144f).setAcceleration(0.000078f, 92).emit(findViewById(R.id.emiter_bottom_right), 1);

			// set leftBottomAni
			bottomLeftEmitter = new ParticleSystem(this, 20, R.drawable.c_2, 10000, R.id.layout_ani);
			bottomLeftEmitter.setSpeedModuleAndAngleRange(0.1f, 0.13f, -60, -120)
					.setFadeOut(2000).setScaleRange(0.5f, 0.93f).setRotationSpeed(90f).setAcceleration(0.000072f, 94).emit(findViewById(R.id.emiter_bottom_left), 1);

			// set leftMiddleBottomAni
			bottomLeftEmitter2 = new ParticleSystem(this, 20, R.drawable.c_3, 10000, R.id.layout_ani);
			bottomLeftEmitter2.setSpeedModuleAndAngleRange(0.1f, 0.13f, -60, -120)
					.setFadeOut(2000).setRotationSpeed(124f).setScaleRange(0.3f, 0.9f).setAcceleration(0.000078f, 95).emit(findViewById(R.id.emiter_bottom_left2), 1);

			// set rightMiddleBottomAni
			bottomRightEmitter2 = new ParticleSystem(this, 20, R.drawable.c_4, 10000, R.id.layout_ani);
			bottomRightEmitter2.setSpeedModuleAndAngleRange(0.1f, 0.13f, -60, -120)
					.setFadeOut(2000).setScaleRange(0.5f, 0.9f).setRotationSpeed(67f)
					.setAcceleration(0.00006f, 85).emit(findViewById(R.id.emiter_bottom_right2), 1);

			// set centerBottomAni
			bottomCenterEmitter = new ParticleSystem(this, 20, R.drawable.c_5, 10000, R.id.layout_ani);
			bottomCenterEmitter.setSpeedModuleAndAngleRange(0.1f, 0.13f, -60, -120)
					.setFadeOut(2000).setScaleRange(0.6f, 0.8f).setRotationSpeed(130f).setAcceleration(0.000072f, 5).emit(findViewById(R.id.emiter_bottom_center), 1);
		} else if (animationRandom == 1) {
			// set rightTopAni
			topRightEmitter = new ParticleSystem(this, 20, R.drawable.b_1, 10000, R.id.layout_ani);
			topRightEmitter.setSpeedModuleAndAngleRange(0.1f, 0.13f, 60, 120)
					.setFadeOut(2000).setScaleRange(0.5f, 0.93f).setRotationSpeed(144f).setAcceleration(0.000039f, 92).emit(findViewById(R.id.emiter_top_right), 1);

			// set leftTopAni
			topLeftEmitter = new ParticleSystem(this, 20, R.drawable.b_10, 10000, R.id.layout_ani);
			topLeftEmitter.setSpeedModuleAndAngleRange(0.1f, 0.13f, 60, 120)
					.setFadeOut(2000).setScaleRange(0.5f, 0.93f).setRotationSpeed(90f).setAcceleration(0.000036f, 94).emit(findViewById(R.id.emiter_top_left), 1);

			// set leftMiddleTopAni
			topLeftEmitter2 = new ParticleSystem(this, 20, R.drawable.b_2, 10000, R.id.layout_ani);
			topLeftEmitter2.setSpeedModuleAndAngleRange(0.1f, 0.13f, 60, 120)
					.setFadeOut(2000).setRotationSpeed(124f).setScaleRange(0.3f, 0.9f).setAcceleration(0.000039f, 95).emit(findViewById(R.id.emiter_top_left2), 1);

			// set rightMiddleTopAni
			topRightEmitter2 = new ParticleSystem(this, 20, R.drawable.b_9, 10000, R.id.layout_ani);
			topRightEmitter2.setSpeedModuleAndAngleRange(0.1f, 0.13f, 60, 120)
					.setFadeOut(2000).setScaleRange(0.5f, 0.9f).setRotationSpeed(67f)
					.setAcceleration(0.00003f, 85).emit(findViewById(R.id.emiter_top_right2), 1);

			// set centerTopAni
			topCenterEmitter = new ParticleSystem(this, 20, R.drawable.b_3, 10000, R.id.layout_ani);
			topCenterEmitter.setSpeedModuleAndAngleRange(0.1f, 0.13f, 60, 120)
					.setFadeOut(2000).setScaleRange(0.6f, 0.8f).setRotationSpeed(130f).setAcceleration(0.000036f, 5).emit(findViewById(R.id.emiter_top_center), 1);

			// set rightBottomAni
			bottomRightEmitter = new ParticleSystem(this, 20, R.drawable.b_8, 10000, R.id.layout_ani);
			bottomRightEmitter.setSpeedModuleAndAngleRange(0.1f, 0.13f, -60, -120)
					.setFadeOut(2000).setScaleRange(0.5f, 0.93f).setRotationSpeed(144f).setAcceleration(0.000078f, 92).emit(findViewById(R.id.emiter_bottom_right), 1);

			// set leftBottomAni
			bottomLeftEmitter = new ParticleSystem(this, 20, R.drawable.b_4, 10000, R.id.layout_ani);
			bottomLeftEmitter.setSpeedModuleAndAngleRange(0.1f, 0.13f, -60, -120)
					.setFadeOut(2000).setScaleRange(0.5f, 0.93f).setRotationSpeed(90f).setAcceleration(0.000072f, 94).emit(findViewById(R.id.emiter_bottom_left), 1);

			// set leftMiddleBottomAni
			bottomLeftEmitter2 = new ParticleSystem(this, 20, R.drawable.b_7, 10000, R.id.layout_ani);
			bottomLeftEmitter2.setSpeedModuleAndAngleRange(0.1f, 0.13f, -60, -120)
					.setFadeOut(2000).setRotationSpeed(124f).setScaleRange(0.3f, 0.9f).setAcceleration(0.000078f, 95).emit(findViewById(R.id.emiter_bottom_left2), 1);

			// set rightMiddleBottomAni
			bottomRightEmitter2 = new ParticleSystem(this, 20, R.drawable.b_5, 10000, R.id.layout_ani);
			bottomRightEmitter2.setSpeedModuleAndAngleRange(0.1f, 0.13f, -60, -120)
					.setFadeOut(2000).setScaleRange(0.5f, 0.9f).setRotationSpeed(67f)
					.setAcceleration(0.00006f, 85).emit(findViewById(R.id.emiter_bottom_right2), 1);

			// set centerBottomAni
			bottomCenterEmitter = new ParticleSystem(this, 20, R.drawable.b_6, 10000, R.id.layout_ani);
			bottomCenterEmitter.setSpeedModuleAndAngleRange(0.1f, 0.13f, -60, -120)
					.setFadeOut(2000).setScaleRange(0.6f, 0.8f).setRotationSpeed(130f).setAcceleration(0.000072f, 5).emit(findViewById(R.id.emiter_bottom_center), 1);
		}
	}

	/**
	 * Overridden so that both exits, the close button and back, stop every particle system. An
	 * emitter is still null if finish runs before MSG_START_ANIMATION has built it.
	 */
	@Override
	public void finish() {
		if (topRightEmitter != null) {
			topRightEmitter.stopEmitting();
			topRightEmitter.cancel();
		}
		if (topLeftEmitter != null) {
			topLeftEmitter.stopEmitting();
			topLeftEmitter.cancel();
		}
		if (topLeftEmitter2 != null) {
			topLeftEmitter2.stopEmitting();
			topLeftEmitter2.cancel();
		}
		if (topRightEmitter2 != null) {
			topRightEmitter2.stopEmitting();
			topRightEmitter2.cancel();
		}
		if (topCenterEmitter != null) {
			topCenterEmitter.stopEmitting();
			topCenterEmitter.cancel();
		}
		if (bottomRightEmitter != null) {
			bottomRightEmitter.stopEmitting();
			bottomRightEmitter.cancel();
		}
		if (bottomLeftEmitter != null) {
			bottomLeftEmitter.stopEmitting();
			bottomLeftEmitter.cancel();
		}
		if (bottomLeftEmitter2 != null) {
			bottomLeftEmitter2.stopEmitting();
			bottomLeftEmitter2.cancel();
		}
		if (bottomRightEmitter2 != null) {
			bottomRightEmitter2.stopEmitting();
			bottomRightEmitter2.cancel();
		}
		if (bottomCenterEmitter != null) {
			bottomCenterEmitter.stopEmitting();
			bottomCenterEmitter.cancel();
		}
		// Only an ad that finished fading in is cleared from the loader and reported with
		// RESULT_OK. Otherwise neither call is made.
		if (containerAnimated) {
			NativeAdLoader.getInstance(this).clearNativeAd();
			setResult(RESULT_OK);
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// BitmapRecycler runs over the inflated ad layout before the ad objects are destroyed.
		if (adUnitView != null) {
			BitmapRecycler.recycle(adUnitView);
		}

		if (contentAd != null) {
			contentAd.destroy();
			contentAd = null;
		}

		if (installAd != null) {
			installAd.destroy();
			installAd = null;
		}

		// Removing every message keeps a delayed timeout, animation start or close-button message
		// from running after destruction.
		handler.removeCallbacksAndMessages(null);
		MemoryLogger.logMemory();
		super.onDestroy();
	}
}

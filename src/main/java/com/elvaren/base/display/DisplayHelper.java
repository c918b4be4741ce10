/*
 * Keeps one process-wide helper that measures the display and scales dp and dimension values, so
 * sizes keep their proportion to a screen 360 dp wide. The constructor measures the screen, which
 * records the nav bar height and sets scaleRatio through calcGuideSize, and it turns on text
 * scaling when that ratio exceeds 1. convertDpToPx, convertDimenToPx and applyTypeface then apply
 * the ratio.
 */
package com.elvaren.base.display;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.DimenRes;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.elvaren.aimera.camera.log.Logger;

import java.lang.reflect.Method;

/**
 * Display에 관련된 정보들을 계산하기 위한 Helper함수
 *
 */
public class DisplayHelper {

	protected static final Object lock = new Object();
	protected static DisplayHelper instance;

	protected final Context context;
	protected boolean debug = false;
	protected boolean scaleText = false;
	protected boolean scaleApplied;
	/**
	 * Zero until calcGuideSize runs; exactly 1 means no scaling, and any other value multiplies
	 * converted sizes.
	 */
	private float scaleRatio = 0;
	protected Point screenSize;
	/**
	 * Set by getDisplaySize when the real height exceeds the metrics height; it stays 0 otherwise.
	 */
	protected int navBarHeight;

	/**
	 * 싱글톤 패턴
	 */
	protected DisplayHelper(Context context) {
		this.context = context;

		// Must come before the check below, because measuring the screen is what calls
		// calcGuideSize and sets scaleRatio.
		getScreenSize();

		if (getScaleRatio() > 1) {
			scaleText = true;
		}
	}

	public static DisplayHelper getInstance(Context context) {
		synchronized (lock) {
			if (instance == null) {
				// Holds the application context so the instance does not keep an activity alive;
				// later callers get the same instance whatever context they pass.
				instance = new DisplayHelper(context.getApplicationContext());
			}

			return instance;
		}
	}

	/**
	 * 화면 크기를 한 번 계산해 저장해 두고 리턴한다.
	 */
	@TargetApi(17)
	public Point getScreenSize() {
		// Measured on the first call only; later calls return the same Point object.
		if (screenSize == null) {
			screenSize = getScreenSizeWithoutNavBar();
		}
		return screenSize;
	}

	/**
	 * Nav Bar의 높이를 제외한 화면의 크기를 리턴한다.
	 */
	public Point getScreenSizeWithoutNavBar() {
		return getDisplaySize(false);
	}

	/**
	 * 화면의 크기를 리턴한다. withNavigationBar가 false이면 Nav Bar의 높이를 제외한다.
	 */
	public Point getDisplaySize(boolean withNavigationBar) {

		Point screenSize = new Point();

		int metricsHeight = 0;
		Display display = getDisplay();
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			metricsHeight = metrics.heightPixels;
		} catch (Exception e) {
		}


		// From API 17, getRealSize includes the nav bar; APIs 14 to 16 reach the raw width and
		// height through reflection, and older versions fall back to getWidth and getHeight.
		if (Build.VERSION.SDK_INT >= 17) {
			display.getRealSize(screenSize);
		} else {
			if (Build.VERSION.SDK_INT >= 14) {
				try {
					Method mGetRawH = Display.class.getMethod("getRawHeight");
					Method mGetRawW = Display.class.getMethod("getRawWidth");
					screenSize.set(
							(Integer) mGetRawW.invoke(display),
							(Integer) mGetRawH.invoke(display));
				}
				catch (Exception e) {
					screenSize.set(display.getWidth(), display.getHeight());
					Logger.d("Couldn't use reflection to get the real display metrics.");
				}
			}
			else {
				screenSize.set(display.getWidth(),display.getHeight());
			}
		}

		// The metrics height leaves out the nav bar, so the gap is its height: for example, a real
		// height of 1920 against a metrics height of 1794 gives navBarHeight 126, and y becomes
		// 1794 when withNavigationBar is false.
		if (screenSize.y > metricsHeight) {
			this.navBarHeight = screenSize.y - metricsHeight;
			if (!withNavigationBar) {
				screenSize.y = metricsHeight;

			}
		}

		updateGuideSize(screenSize);
		return screenSize;
	}

	public int getNavBarHeight() {
		return navBarHeight;
	}

	protected void updateGuideSize(Point screenSize) {
		calcGuideSize(screenSize.x);
	}

	/**
	 * 50 dp in pixels divided by the width equals 0.13888888 (50/360) only on a screen 360 dp
	 * wide, where the ratio becomes 1. For example, width 1080 at density 2.625 gives 131.25/1080
	 * ≈ 0.1215, and the ratio becomes 0.13888888/0.1215 ≈ 1.143.
	 */
	public void calcGuideSize(int screenWidth) {
		// 가이드 조절
		float px = dpToPx(50);
		scaleRatio = px / screenWidth;
		// The tolerance of 0.000001 absorbs float error from the division.
		if (Math.abs(scaleRatio - 0.13888888f) > 0.000001f) {
			scaleApplied = true;
			scaleRatio = 0.13888888f / scaleRatio;
		} else {
			scaleApplied = false;
			scaleRatio = 1;
		}

		Logger.d("DisplayHelper calcGuideSize " + px + " / " + screenWidth + " targetRatio : "
				+ scaleRatio + " diff ratio :  + " + Math.abs(scaleRatio - 0.13888888f));
	}

	/**
	 * guide 비율에 맞게 dp 값을 px로 다시 계산한다.
	 */
	public int convertDpToPx(int fromDp) {
		// Rounds the plain conversion first, then scales and rounds again: 6 dp at density 2.625
		// is 15.75, rounded to 16, times 1.143 is 18.29, returned as 18.
		float dp = Math.round(dpToPx(fromDp));

		// The exact comparison works because the unscaled case assigns exactly 1.
		if (scaleRatio != 1) {
			if (debug) {
				Logger.d("DisplayHelper convertDpToPx(int fromDp) : " + Math.round(dp * scaleRatio)
								+ " = " + dp + " * " + scaleRatio + " from "
								+ fromDp + "dp");
			}
			return Math.round(dp * scaleRatio);
		} else {
			return Math.round(dp);
		}
	}

	/**
	 * guide 비율에 맞게 dimens 값을 px로 다시 계산한다.
	 */
	public float convertDimenToPx(int dimenId) {
		float dimen = context.getResources().getDimensionPixelOffset(dimenId);
		if (scaleRatio != 1) {
			if (debug) {
				Logger.d("DisplayHelper convertDimenToPx(int dimenId) :  " + Math.round(dimen
						* scaleRatio) + " = " + dimen + " * "
						+ scaleRatio + " from dimenId : " + dimenId);
			}

			return Math.round(dimen * scaleRatio);
		} else {
			return dimen;
		}
	}

	/**
	 * Sets the text size in pixels from the scaled dimension only when text scaling is on; null
	 * views are skipped.
	 */
	public void applyTypeface(Typeface typeface, @DimenRes int textSizeId, TextView... textViews) {
		if (!scaleText) {
			for (TextView textView : textViews) {
				if (textView != null) {
					textView.setTypeface(typeface);
				}
			}
		} else {
			float textSize = convertDimenToPx(textSizeId);
			for (TextView textView : textViews) {
				if (textView != null) {
					textView.setTypeface(typeface);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				}
			}
		}
	}

	/**
	 * dp to px
	 */
	public float dpToPx(float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	protected final Display getDisplay() {
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}

	public boolean isScaleApplied() {
		return scaleApplied;
	}

	public float getScaleRatio() {
		return scaleRatio;
	}

	public static void setViewHeight(final int height, View view) {
		if (view != null) {
			// Expects the view to already have layout params, as it does once it has been added to
			// a parent.
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.height = height;
			view.setLayoutParams(params);
		}
	}
}

/*
 * Static helpers for a camera app that convert display rotation and dp values, resolve content
 * Uris and package information, name and rotate captured images, prepare ad icons and read text
 * from assets or files. Most methods stand alone. rotateBitmap shares one lazily created native
 * image library across calls. prepareAdIcon may switch the ad manager's enabled flag and call
 * itself once.
 */
package com.elvaren.aimera.camera.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Surface;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.elvaren.aimera.camera.ads.AdGifManager;
import com.elvaren.aimera.camera.log.Logger;
import com.elvaren.aimera.camera.model.AdGifItem;
import com.joeware.android.jni.ImageNativeLibrary;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CameraUtils {

	/**
	 * Created on the first rotateBitmap call and reused by every later call; it holds the image
	 * between storeBitmap and getBitmap.
	 */
	static ImageNativeLibrary imageLib;

	public static int getRotationDegrees(Activity context) {
		// Before Froyo, getOrientation is used instead of getRotation; either value is a
		// Surface.ROTATION_* constant mapped to degrees below.
		int rotation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? context.getWindowManager().getDefaultDisplay().getRotation() : context.getWindowManager().getDefaultDisplay().getOrientation();
		switch (rotation) {
			case Surface.ROTATION_0 :
				return 0;
			case Surface.ROTATION_90 :
				return 90;
			case Surface.ROTATION_180 :
				return 180;
			case Surface.ROTATION_270 :
				return 270;
			// Any unrecognised rotation value is treated as 0 degrees.
			default :
				return 0;
		}
	}

	public static String getPathFromUri(Context context, Uri uri) {

		String[] projection = {MediaStore.Images.Media.DATA};

		// Only the DATA column is requested, and the value in the first row is returned as the
		// path.
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();

		String path = cursor.getString(columnIndex);
		cursor.close();
		return path;
	}

	public static boolean isFacebookInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.facebook.orca", PackageManager.GET_ACTIVITIES);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public static boolean isPackageInstalled(Context context, String packagename) {
		try {
			context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Returns true only when the package is installed and its versionCode exceeds 65: 66 gives
	 * true, 65 gives false, and a missing package throws and yields false.
	 */
	public static boolean isPackageVersionAbove(Context context, String packagename) {
		int nVersion = 65;

		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				if (pi.versionCode > nVersion) {
					return true;
				} else {
					return false;
				}
			}
			return false;
		} catch (Exception e) {
		}
		return false;
	}

	public static String formatImageName(long timeMillis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeMillis);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");

		// From Ice Cream Sandwich on, names take the form IMG_yyyyMMdd_HHmmss; earlier versions
		// get the bare timestamp.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? "IMG_" + sdf.format(cal.getTime()) : sdf.format(cal.getTime());
	}

	public static Bitmap rotateBitmap(Bitmap bmp, int rotation) {
		if (bmp == null) {
			return null;
		}

		if (imageLib == null) {
			imageLib = new ImageNativeLibrary();
		}

		// The bitmap is handed to the native library before it is recycled, so callers must use
		// the returned bitmap and not bmp afterwards.
		imageLib.storeBitmap(bmp);

		bmp.recycle();

		// Rotations other than 90, 180 or 270 leave the stored image unrotated.
		switch (rotation) {
			case 90 :
				imageLib.rotate90();
				break;
			case 180 :
				imageLib.rotate180();
				break;
			case 270 :
				imageLib.rotate270();
				break;
		}

		return imageLib.getBitmap();
	}

	public static int dpToPixels(int dp, Resources r) {
		float px = 0;
		try {
			// For example, 10 dp at density 2.0 gives 20.0, which is truncated to 20. A failure
			// leaves the result at 0.
			px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
		} catch (Exception e) {
		}
		return (int) px;
	}

	/**
	 * For "server" items, an enabled ad manager starts an asynchronous download into the cache
	 * directory and returns false at once. A disabled manager returns whether the cached file
	 * exists. "local" items are marked ready and return true. Other types and null items return
	 * false.
	 */
	public static boolean prepareAdIcon(Context context, AdGifItem item) {
		if (item != null) {
			if (item.getType().equalsIgnoreCase("server")) {
				final File cacheFile = new File(context.getCacheDir() + "/" + item.getFileName());
				if (AdGifManager.getInstance().isEnabled()) {
					new AQuery(context).download(item.getUrl(), cacheFile, new AjaxCallback<File>() {
						@Override
						public void callback(String url, File file, AjaxStatus status) {
							if (file == null) {
								Logger.error("Daniel download ad icon failed");
							} else {
								Logger.error("Daniel download ad icon success");
							}
						}
					});

					return false;
				} else {
					if (!cacheFile.exists()) {
						// Enabling the manager first makes the recursive call take the download
						// branch, so recursion stops after one level. The exists check that
						// follows can still be false while the download runs.
						AdGifManager.getInstance().setEnabled(true);
						prepareAdIcon(context, item);
					}
					return cacheFile.exists();
				}
			} else if (item.getType().equalsIgnoreCase("local")) {
				item.setReady(true);
				return true;
			}

			return false;
		}
		return false;
	}

	public static String readAssetText(Context context, String fileName) {
		String text = null;
		AssetManager assetManager = context.getAssets();
		try {
			InputStream is = assetManager.open(fileName);
			// The size reported by available() is taken as the whole asset, which is read with a
			// single read call and decoded as UTF-8. Null is returned on IOException.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			text = new String(buffer, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return text;
	}
	
	public static String readFileText(Context context, File dst) {
		String text = null;
		FileInputStream is;
		try {
			is = new FileInputStream(dst);
			// The file is read the same way as in readAssetText: one read sized by available(),
			// and null on IOException.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			text = new String(buffer, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return text;
	}
}

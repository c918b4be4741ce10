/*
 * Places downloaded sticker bitmaps as layers over a photo and renders them into a shared output
 * bitmap. onCreate sizes the canvas and the photo view to the photo's aspect ratio, fills the
 * category list from JSON and hands that one list to both adapters. A tap in the horizontal
 * category list picks the grid's category. A tap in the grid loads that image through Glide and
 * pushes it onto StickerCanvasView, whose GestureTracker callbacks move, scale and rotate the
 * layers. clickOk sets exporting before ComposeTask draws the canvas, so the selection border
 * stays out of the output.
 */
package com.elvaren.aimera.camera.sticker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elvaren.aimera.camera.R;
import com.elvaren.aimera.camera.activity.CameraState;
import com.elvaren.aimera.camera.activity.StickerState;
import com.elvaren.aimera.camera.ads.NativeAdLoader;
import com.elvaren.aimera.camera.model.Album;
import com.elvaren.aimera.camera.ui.CustomDialog;
import com.elvaren.aimera.camera.util.BackgroundTask;
import com.elvaren.aimera.camera.util.CameraUtils;
import com.elvaren.aimera.camera.util.GestureTracker;
import com.elvaren.aimera.camera.util.GestureTracker.PointerState;
import com.elvaren.aimera.camera.util.GestureTracker.TransformState;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that lets the user place, move, scale, rotate and fade bitmap stickers over a photo, then
 * draws them into StickerState.STICKER_BITMAP and finishes with RESULT_OK. Sticker categories come from a
 * JSON document that is either cached by AQuery or read from a bundled asset.
 */
public class ActivitySticker extends Activity implements AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {
	
	private static final String TAG = "ActivitySticker";

	private int bitmapWidth;
	private int bitmapHeight;
	private LinearLayout loadingLayout;
	private TextView guideText;
	private Animation fadeOutAnimation;
	private Animation fadeInAnimation;

	private ArrayList<Album> stickers;
	
	/**
	 * Handles UI work posted by ComposeTask and, on message 33, fades out the guide text. Within
	 * this class, 33 is sent only from the fade-in listener, ten seconds after the guide appears.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// hide the guide text
			case 33:
				// guideText and fadeOutAnimation are assigned only in the guide branch of
				// onCreate, which is also the only place the fade-in listener that sends 33 is
				// created.
				guideText.startAnimation(fadeOutAnimation);
				break;
			}
		};
	};
	/**
	 * Path of the last sticker requested from the grid, and its image once downloaded. Picking the
	 * same path again adds that image again instead of downloading it.
	 */
	private String lastPath = "";
	private Bitmap lastBitmap;
	/**
	 * Start as the requested layout size from the intent and are overwritten in onCreate with the
	 * fitted canvas size. StickerLayer centring and ComposeTask's source rectangle both use the
	 * fitted values.
	 */
	private int layoutWidth;
	private int layoutHeight;
	private StickerCanvasView canvasView;
	private Paint paint;
	ProgressBar progressBar;

	private HListView stickerList;
	private StickerThumbAdapter listAdapter;
	private StickerListAdapter gridAdapter;
	private GridView stickerGrid;

	/**
	 * Category last opened in the grid. The value -1 means none, so the first tap on any category
	 * always reloads the grid.
	 */
	private int selectedIndex = -1;
	/**
	 * placeAt uses these bounds to reject placements that push a sticker almost fully out of view.
	 */
	private int maxSide;
	private int minSide;
	/**
	 * Set by clickOk. While it is true, StickerLayer.draw leaves out the selection border, so the
	 * export contains only the stickers.
	 */
	private boolean exporting;
	private ImageOptions imageOptions;
	private ImageView headerImage;
	private SeekBar alphaSeekBar;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private PackageManager packageManager;

	/**
	 * Cached copy of the isInvitate preference. isInvited rereads the preference, so this field is
	 * refreshed before each grid tap is handled.
	 */
	private boolean invited;
	private Glide glide;
	private DisplayImageOptions displayOptions;
	private AQuery query;
	/**
	 * Root object whose sticker array loadStickers turns into Albums. The refresh callback
	 * replaces it when a downloaded object arrives.
	 */
	private JSONObject stickerJson;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * File path of the photo shown under the canvas, taken from the intent's path extra.
	 */
	private String stickerPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Holds the guide-seen, invite and refreshSticker flags read and written throughout this
		// activity.
		prefs = getSharedPreferences("s_lumera", 0);
		prefsEditor = prefs.edit();
		query = new AQuery(getApplicationContext());
		
		Intent intent = getIntent();
		stickerPath = intent.getStringExtra("path");
		
		stickers = new ArrayList<Album>();
		// With no cached copy, the bundled asset fills the list at once. The request's callback
		// ignores its result, so only the asset data is used in this session.
		if (query.getCachedFile(StickerState.STICKER_JSON_URL) == null) {
			try {
				stickerJson = new JSONObject(
						CameraUtils.readAssetText(this, "aimera_sticker.json"));
				// listAdapter does not exist yet, so this call only fills the list. The adapters
				// built later receive the same, already filled list.
				loadStickers();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			query.ajax(StickerState.STICKER_JSON_URL, JSONObject.class, 0,
					new AjaxCallback<JSONObject>() {
						@Override
						public void callback(String url, JSONObject obj,
								AjaxStatus status) {
						}
					});
		} else {

			try {
				stickerJson = new JSONObject(CameraUtils.readFileText(this,
						query.getCachedFile(StickerState.STICKER_JSON_URL)));
				loadStickers();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// refreshSticker defaults to true, so the first run that finds a cached copy deletes
			// it and downloads again. The callback clears the flag whether or not an object came
			// back, so later runs read the cached file without refreshing.
			if (prefs.getBoolean("refreshSticker", true)) {
				query.getCachedFile(StickerState.STICKER_JSON_URL).delete();
				query.ajax(StickerState.STICKER_JSON_URL, JSONObject.class, 0,
						new AjaxCallback<JSONObject>() {
							@Override
							public void callback(String url, JSONObject obj,
									AjaxStatus status) {
								try {
									if (obj != null) {
										stickerJson = obj;
										loadStickers();
									}
									prefsEditor.putBoolean("refreshSticker",
											false);
									prefsEditor.commit();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			}
		}
		packageManager = getPackageManager();

		invited = prefs.getBoolean("isInvitate", false);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);

		Resources resources = getResources();
		// In landscape, maxSide holds the longer screen side and minSide the
		// shorter. In portrait they swap, so maxSide is always the horizontal extent and minSide
		// the vertical one.
		this.maxSide = ((resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				? Math.max(CameraState.screenSize.x, CameraState.screenSize.y)
				: Math.min(CameraState.screenSize.x, CameraState.screenSize.y));
		this.minSide = ((resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				? Math.min(CameraState.screenSize.x, CameraState.screenSize.y)
				: Math.max(CameraState.screenSize.x, CameraState.screenSize.y));

		this.glide = Glide.get(this);
		setContentView(R.layout.activity_sticker);

		// A missing extra yields -2, the value of LayoutParams.WRAP_CONTENT.
		layoutWidth = intent.getIntExtra("layoutWidth", -2);
		layoutHeight = intent.getIntExtra("layoutHeight", -2);
		bitmapWidth = intent.getIntExtra("bitWidth", -2);
		bitmapHeight = intent.getIntExtra("bitHeight", -2);
		
		loadingLayout = findViewById(R.id.loading);

		LinearLayout stickerlayout = findViewById(R.id.layout_sticker);
		// The sticker layout takes the requested size from the intent before the bitmap fit below
		// changes layoutWidth and layoutHeight.
		RelativeLayout.LayoutParams canvasLp = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
		stickerlayout.setLayoutParams(canvasLp);
		
		// Only a landscape or square bitmap changes layoutHeight here, to its height at the layout's
		// width. Example: layoutWidth 1080 and a 4000x3000 bitmap give a ratio of 0.27 and a height
		// of 810. The min-scale fit below then keeps the final size to the bitmap's aspect ratio.
		if (bitmapWidth > bitmapHeight) {
			float bitRatio = ((float)layoutWidth) / bitmapWidth;
			layoutHeight = (int) (bitmapHeight * bitRatio);
		} else if (bitmapWidth == bitmapHeight) {
			layoutHeight = layoutWidth;
		}
		
		Log.e("Alex", layoutWidth + " : " + layoutHeight);

		// The guide views and animations are set up only while isStickerGuide is false. The flag
		// is written both when the first sticker loads and when the fade-out ends.
		if (!prefs.getBoolean("isStickerGuide", false)) {
			guideText = findViewById(R.id.tv_guide);
			guideText.setTypeface(Typeface.createFromAsset(getAssets(),
					"fonts/AN-UltLt.otf"));

			fadeOutAnimation = AnimationUtils
					.loadAnimation(this, R.anim.fade_out_guide);
			fadeOutAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					guideText.setVisibility(View.INVISIBLE);
					prefsEditor.putBoolean("isStickerGuide", true).commit();
				}

			});
			fadeInAnimation = AnimationUtils
					.loadAnimation(this, R.anim.fade_in_guide);
			fadeInAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					guideText.setVisibility(View.VISIBLE);
					// Keeps the guide visible for ten seconds; message 33 then fades it out.
					handler.sendEmptyMessageDelayed(33, 10000);
				}
			});
		}

		canvasView = new StickerCanvasView(this);
		
		// Fits the bitmap inside the layout while keeping its aspect ratio. Example: layout
		// 1080x1440 and bitmap 2000x4000 give scales 0.54 and 0.36; the smaller one, 0.36, yields
		// 720x1440. Export later maps this canvas size onto StickerState.STICKER_BITMAP.
		float scaleX = (float) layoutWidth / bitmapWidth;
		float scaleY = (float) layoutHeight / bitmapHeight;
		float scale = Math.min(scaleX, scaleY);
		int preDrawX = Math.round(bitmapWidth * scale);
		int preDrawY = Math.round(bitmapHeight * scale);
		
		// From here on, every use of layoutWidth and layoutHeight sees the fitted canvas size, not
		// the intent values.
		layoutWidth = preDrawX;
		layoutHeight = preDrawY;
		
		LinearLayout.LayoutParams svlp = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);
		canvasView.setLayoutParams(svlp);

		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisc(false).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();

		// Index 0 makes the canvas the first child of the sticker layout.
		stickerlayout.addView(canvasView, 0);
		// The photo shows under the canvas, on the canvas's rectangle; ComposeTask draws only the canvas.
		ImageView photoView = findViewById(R.id.iv_sticker_photo);
		photoView.setLayoutParams(new RelativeLayout.LayoutParams(layoutWidth, layoutHeight));
		// Glide loads the photo file asynchronously into the view that sits under the canvas.
		Glide.with(this).load(new File(stickerPath)).into(photoView);

		Log.e("Alex", bitmapWidth + " : " + bitmapHeight + " - " + scaleX + " : " + scaleY + " - " + preDrawX + " : " + preDrawY);

		RelativeLayout topLayout = findViewById(R.id.layout_top);
		RelativeLayout.LayoutParams topLayoutParam = (RelativeLayout.LayoutParams) topLayout
				.getLayoutParams();
		topLayoutParam.height = CameraState.topHeight;
		topLayout.setLayoutParams(topLayoutParam);

		imageOptions = new ImageOptions();
		imageOptions.ratio = Float.MAX_VALUE;
		imageOptions.fileCache = true;
		imageOptions.animation = AQuery.FADE_IN;

		progressBar = findViewById(R.id.pb);
		headerImage = findViewById(R.id.header_sticker);

		alphaSeekBar = findViewById(R.id.sb_one);
		alphaSeekBar.setOnSeekBarChangeListener(this);

		stickerList = findViewById(R.id.lv_sticker);
		stickerList.setSelector(R.drawable.tranparent);
		RelativeLayout.LayoutParams lvlp = (RelativeLayout.LayoutParams) stickerList.getLayoutParams();
		// The category strip fills the gap between the two heights kept in CameraState.
		lvlp.height = CameraState.bottomHeight - CameraState.topHeight;
		stickerList.setLayoutParams(lvlp);
		// Both adapters share this list object. loadStickers clears and refills it in place, which
		// is how a refreshed JSON reaches them, so the field must not be reassigned.
		listAdapter = new StickerThumbAdapter(this, handler, query, stickers);
		stickerList.setAdapter(listAdapter);
		stickerList.setOnItemClickListener(new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> parent, View view, int position, long id) {
				// A visible progress bar means a sticker download is pending, and category taps
				// are ignored until it ends.
				if (progressBar.isShown())
					return;
				stickerGrid.setVisibility(View.VISIBLE);
				headerImage.setVisibility(View.VISIBLE);
				listAdapter.setSelectedPosition(position);
				listAdapter.notifyDataSetChanged();

				// Re-tapping the open category only shows the grid again. A different category
				// swaps the header image, scrolls the grid back to its first item and points the
				// grid adapter at the new index.
				if (selectedIndex != position) {
					selectedIndex = position;
					try {
						// The category named makeup has no header image. Others load their cover
						// path into the header, which stays hidden until loading completes. Any
						// exception, for example from a null name, is swallowed and the grid still
						// switches.
						if (stickers.get(position).getName().equals("makeup")) {
							headerImage.setVisibility(View.GONE);
						} else {
							imageLoader.displayImage("http://imageshack.com/a/" + stickers.get(position).getCoverPath(), headerImage, displayOptions, new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {
									headerImage.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									headerImage.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									headerImage.setVisibility(View.VISIBLE);
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {
									headerImage.setVisibility(View.GONE);
								}
							});
						}
					} catch (Exception e) {
					}

					stickerGrid.setSelection(0);
					stickerGrid.requestFocusFromTouch();
					stickerGrid.setSelection(0);
					gridAdapter.setCategoryIndex(position);
					gridAdapter.recycle();
					gridAdapter.notifyDataSetChanged();
				}
			}
		});

		// The list listener above uses stickerGrid and gridAdapter only at tap time, so building
		// them after it was registered is fine.
		gridAdapter = new StickerListAdapter(this, handler, glide, stickers);
		stickerGrid = findViewById(R.id.gv_sticker);
		RelativeLayout.LayoutParams grlp = (RelativeLayout.LayoutParams) stickerGrid.getLayoutParams();
		grlp.addRule(RelativeLayout.ABOVE, R.id.lv_sticker);
		stickerGrid.setLayoutParams(grlp);
		stickerGrid.setAdapter(gridAdapter);
		stickerGrid.setOnItemClickListener(this);

		// The ImageLoader singleton must be initialised before the first category tap calls
		// displayImage.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext()).build();
		ImageLoader.getInstance().init(config);

		// In this builder the last call wins. The later cacheInMemory(false) turns off the memory
		// cache that the first call enabled, and disc caching stays on. Loading, empty and failed
		// images show the transparent drawable.
		displayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.showImageOnLoading(R.drawable.transparent)
				.showImageForEmptyUri(R.drawable.transparent)
				.showImageOnFail(R.drawable.transparent)
				.resetViewBeforeLoading(true).cacheInMemory(false)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

		canvasView.relayoutStickers();

		query = new AQuery(getApplicationContext());

		// A screen view is sent unless tracking is disabled in CameraState.
		if (!CameraState.trackingDisabled) {
			Tracker tracker = NativeAdLoader.getInstance(this).getTracker();
			tracker.send(new HitBuilders.ScreenViewBuilder().set("&cd", "ActivtySticker").build());
		}
	}

	/**
	 * Rebuilds the shared category list from stickerJson's sticker array. Each entry's name, ref
	 * and thumb become the name, cover and thumbnail path, and its array holds the sticker image
	 * paths in order. A missing key or a wrong type stops the loop with a logged JSONException and
	 * keeps the categories parsed so far. Example: three entries whose second lacks thumb leave
	 * one Album.
	 */
	public void loadStickers() {
		stickers.clear();
		try {
			JSONArray jsonarr = stickerJson.getJSONArray("sticker");

			for (int i = 0; i < jsonarr.length(); i++) {
				Album album = new Album();
				ArrayList<String> imgs = new ArrayList<String>();

				album.setName(jsonarr.getJSONObject(i).getString("name"));
				album.setCoverPath(jsonarr.getJSONObject(i).getString("ref"));
				album.setThumbPath(jsonarr.getJSONObject(i).getString("thumb"));

				JSONArray jsonarrelm = jsonarr.getJSONObject(i).getJSONArray("array");
				for (int j = 0; j < jsonarrelm.length(); j++) {
					imgs.add(jsonarrelm.getString(j));
				}
				album.setImagePaths(imgs);
				stickers.add(album);
			}

			// listAdapter is null when this runs from onCreate, before the adapters are built.
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isReady()) {

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Recycles the bitmap of every sticker layer before the activity goes away.
		canvasView.releaseStickers();
		Runtime.getRuntime().gc();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back does nothing while the export overlay shows. A first press closes an open grid; the
		// next press leaves without setResult, so the caller gets the default RESULT_CANCELED.
		if (loadingLayout.isShown()) {
			return;
		}
		if (stickerGrid.getVisibility() == View.VISIBLE) {
			stickerGrid.setVisibility(View.GONE);
			headerImage.setVisibility(View.GONE);
		} else {
			clearGridSelection();
			finish();
			super.onBackPressed();
		}
	}

	/**
	 * View-click handler for confirming, ignored while a download is pending. exporting must be
	 * set before ComposeTask draws the view; otherwise the top layer's border would be drawn into
	 * the output.
	 */
	public void clickOk(View v) {
		if (progressBar.isShown())
			return;
		this.exporting = true;
		this.canvasView.invalidate();
		new ComposeTask().execute();
	}


	/**
	 * Draws the canvas view, scaled, onto StickerState.STICKER_BITMAP while the loading overlay
	 * shows, then finishes with RESULT_OK and an empty intent. The caller gets the result only
	 * through the shared bitmap.
	 */
	private class ComposeTask extends BackgroundTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					loadingLayout.setVisibility(View.VISIBLE);
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Holds the shared bitmap's lock for the whole draw, so code that also locks on it
			// never sees a half-drawn result.
			synchronized(StickerState.STICKER_BITMAP) {
				try {
					Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG
							| Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);

					Log.e("Alex", "StickerState.IS_RELOAD_STICKER_BITMAP : " + StickerState.IS_RELOAD_STICKER_BITMAP);
					Canvas canvas = new Canvas(StickerState.STICKER_BITMAP);

					// The view is first drawn at canvas size into a temporary bitmap and then
					// scaled. Example: a 720x1440 canvas drawn onto a 2000x4000 bitmap enlarges
					// every sticker by about 2.78 on both axes, because the canvas kept the
					// bitmap's aspect ratio.
					Bitmap stickerBaseBitmap = Bitmap.createBitmap(layoutWidth, layoutHeight, Bitmap.Config.ARGB_8888);
					Canvas stickerBaseCanvas = new Canvas(stickerBaseBitmap);
					canvasView.draw(stickerBaseCanvas);
					Rect src = new Rect(0, 0, layoutWidth, layoutHeight);
					Rect dst = new Rect(0, 0, StickerState.STICKER_BITMAP.getWidth(), StickerState.STICKER_BITMAP.getHeight());
					// Default source-over drawing leaves the shared bitmap's existing pixels
					// wherever the canvas is transparent.
					canvas.drawBitmap(stickerBaseBitmap, src, dst, bitmapPaint);
					if (stickerBaseBitmap != null) {
						stickerBaseBitmap.recycle();
					}

					Runtime.getRuntime().gc();

				} catch (Exception e) {
					// A failure is only logged, and onPostExecute still reports RESULT_OK.
					Log.e("Alex", "sticker : " + e.toString());
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					loadingLayout.setVisibility(View.INVISIBLE);
					Intent data = new Intent();
					setResult(RESULT_OK, data);
					clearGridSelection();
					finish();
				}
			});

		}

	}

	/**
	 * Recycles the grid adapter. Both exit paths, back and export, call this before finishing.
	 */
	public void clearGridSelection() {
		gridAdapter.recycle();
	}

	/**
	 * Grid tap handler. Without the invite flag, it only shows the invite dialog. Otherwise it
	 * takes the image path from the open category, adds the image host prefix for every category
	 * except baby, hides the grid and adds the image as a new top layer. Picking the same URL
	 * twice in a row reuses lastBitmap instead of downloading again.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		if (progressBar.isShown())
			return;
		if (isInvited()) {
			String imgURLStr = stickers
					.get(gridAdapter.getCategoryIndex())
					.getImagePaths().get(position);

			try {
				if (!stickers.get(gridAdapter.getCategoryIndex())
						.getName().equals("baby")) {
					imgURLStr = "http://imageshack.com/a/" + imgURLStr;
				}
			} catch (Exception e) {
			}

			stickerGrid.setVisibility(View.GONE);
			headerImage.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			Log.e(TAG, lastPath + " - " + imgURLStr);
			
			// The reused bitmap is shared by every layer created from it.
			if (lastPath.equals(imgURLStr) && lastBitmap != null) {
				progressBar.setVisibility(View.INVISIBLE);
				canvasView.addSticker(lastBitmap);
				canvasView.invalidate();
			} else {
				// Cleared first so that a failed load leaves nothing to reuse for this path.
				lastBitmap = null;
				glide.with(ActivitySticker.this).load(imgURLStr)
						.asBitmap().skipMemoryCache(true)
						.into(new SimpleTarget<Bitmap>() {
							@Override
							public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
								progressBar.setVisibility(View.INVISIBLE);
								if (bitmap != null) {
									Log.e(TAG, "sticker Size : " + bitmap.getWidth() + " - " + bitmap.getHeight());
									lastBitmap = bitmap;
									canvasView.addSticker(bitmap);
									canvasView.invalidate();
									// The first sticker that loads while the guide flag is unset
									// marks the guide as seen and fades the guide text in.
									if (!prefs.getBoolean("isStickerGuide",
											false)) {
										prefsEditor.putBoolean(
												"isStickerGuide", true).commit();
										guideText
												.startAnimation(fadeInAnimation);
									}
								}
							}

							@Override
							public void onLoadFailed(Exception e, Drawable errorDrawable) {
								progressBar.setVisibility(View.INVISIBLE);
							}
						});
			}

			// Recorded at once. The progress bar blocks further taps until the load ends, and a
			// failed load leaves lastBitmap null, so the next pick of this path downloads again.
			lastPath = imgURLStr;
			return;
		} else {
			showInviteDialog();
			return;
		}
	}

	/**
	 * Removes the topmost layer, ignored while a download is pending.
	 */
	public void clickDel(View v) {
		if (progressBar.isShown())
			return;
		this.canvasView.removeTopSticker();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (progressBar.isShown())
			return;
		// Only the top layer's alpha changes; see setAlphaImage for the mapping.
		this.canvasView.setAlphaImage(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * Holds sticker layers in drawing order, the last being the top and bordered one, and routes
	 * GestureTracker callbacks to them. Hit testing walks down from the top, a selected layer
	 * moves to the end of the list, and transforms go through StickerLayer.placeAt, which refuses
	 * placements that leave almost nothing in view.
	 */
	public class StickerCanvasView extends ImageView implements GestureTracker.GestureListener {
		@Override
		public void removeObject(Object obj) {
			removeSticker((StickerLayer)obj);
		}

		@Override
		public void selectObject(Object obj, PointerState curPointerState) {
			moveSticker((StickerLayer) obj, curPointerState);
		}

		@Override
		public void getTransform(Object obj, TransformState transformState) {
			applyTransform((StickerLayer) obj, transformState);
		}

		@Override
		public boolean setTransform(Object obj, TransformState transformState, PointerState pointerState) {
			// Returns whether the layer accepted the new placement; when it refuses, the layer
			// keeps its old values.
			return transformSticker((StickerLayer)obj, transformState, pointerState);
		}

		@Override
		public Object getObjectAt(PointerState pointerState) {
			return findStickerAt(pointerState);
		}

		public StickerCanvasView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initPaints(context);
		}

		public StickerCanvasView(Context context) {
			this(context, null);
			initPaints(context);
		}

		public StickerCanvasView(Context context, AttributeSet attrs) {
			this(context, attrs, 0);
			initPaints(context);
		}

		private Context context;
		/**
		 * Inside this view, stickers is this layer list and hides the activity's category list of
		 * the same name.
		 */
		public ArrayList<StickerLayer> stickers = new ArrayList<StickerCanvasView.StickerLayer>();
		private void initPaints(Context newContext) {
			this.context = newContext;
			// touchPaint is created at its declaration; borderPaint is created here.
			this.touchPaint.setColor(Color.YELLOW);
			this.touchPaint.setStrokeWidth(5.0F);
			this.touchPaint.setStyle(Paint.Style.STROKE);
			this.touchPaint.setAntiAlias(true);
			this.borderPaint = new Paint();
			this.borderPaint.setColor(Color.WHITE);
			this.borderPaint.setStrokeWidth(3.0F);
			this.borderPaint.setStyle(Paint.Style.STROKE);
			setBackgroundColor(Color.TRANSPARENT);
		}

		/**
		 * The new layer goes on top, is centred by its first layout and gets the selection border.
		 */
		public void addSticker(Bitmap bitmap) {
			if (bitmap == null) {
				return;
			}
			this.stickers.add(new StickerLayer(bitmap));
			this.stickers.get(this.stickers.size() - 1).layoutSticker();
			refreshState();
		}

		public void duplicateTopSticker() {
			if (this.stickers.size() > 0) {
				// The copy shares the top layer's Bitmap and gets its own first layout, so it
				// appears centred.
				this.stickers.add(new StickerLayer(this.stickers.get(this.stickers.size() - 1).bitmap));
				this.stickers.get(this.stickers.size() - 1).layoutSticker();
			}
			refreshState();
		}

		public void removeTopSticker() {
			if (this.stickers.size() > 0) {
				this.stickers.remove(this.stickers.get(this.stickers.size() - 1));
				StickerCanvasView.this.invalidate();
				refreshState();
			}
		}

		public void setAlphaImage(int level) {
			if (this.stickers.size() <= 0) {
				return;
			}
			// Drawable alpha runs from 0 to 255. Example: level 4 gives 100 and level 10 gives
			// 250.
			int alpha = level*25;
			Log.e(ActivitySticker.TAG, "alpha : " + alpha);
			this.stickers.get(this.stickers.size() - 1).getDrawable().setAlpha(alpha);
			StickerCanvasView.this.invalidate();
			refreshState();
		}

		public void refreshState() {
			this.stickers.size();
		}

		/**
		 * Layers that have been laid out before keep their stored centre and scale here.
		 */
		public void relayoutStickers() {
			int n = this.stickers.size();
			for (int i = 0; i < n; i++) {
				this.stickers.get(i).layoutSticker();
			}
		}

		@Override
		public void setImageBitmap(Bitmap bitmap) {
			addSticker(bitmap);
			invalidate();
		}

		public void releaseStickers() {
			int n = this.stickers.size();
			for (int i = 0; i < n; i++) {
				this.stickers.get(i).recycle();
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Layers are drawn bottom to top after the ImageView content, and only the last one
			// gets the border.
			super.onDraw(canvas);
			int k = this.stickers.size();
			for (int i = 0; i < k; i++) {
				if (k - 1 == i) {
					this.stickers.get(i).draw(canvas, true);
				} else {
					this.stickers.get(i).draw(canvas, false);
				}
			}
			if (this.showTouchPoints) {
				drawTouchPoints(canvas);
			}
		}

		private void drawTouchPoints(Canvas canvas) {
			if (this.touchState.isDown()) {
				float[] x = this.touchState.getXs();
				float[] y = this.touchState.getYs();
				float[] pressures = this.touchState.getPressures();
				// Draws at most two pointers, each circle with radius 50 plus 80 times its
				// pressure; pressure 0.5 gives 90.
				int n = Math.min(this.touchState.getPointerCount(), 2);
				for (int i = 0; i < n; i++) {
					canvas.drawCircle(x[i], y[i], 50.0F + pressures[i] * 80.0F, this.touchPaint);
				}
				if (n == 2) {
					canvas.drawLine(x[0], y[0], x[1], y[1], this.touchPaint);
				}
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent me) {
			// While the grid is showing, touches are not consumed, so gestures behind it do not
			// move layers.
			if (stickerGrid.isShown()) {
				return false;
			}
			return this.gestureDetector.onTouchEvent(me);
		}
		/**
		 * Scans from the top, so where layers overlap the one drawn last wins. The test uses the
		 * unrotated box that placeAt stores.
		 */
		public StickerLayer findStickerAt(PointerState pointerState) {
			float x = pointerState.getX();
			float y = pointerState.getY();
			for (int i = this.stickers.size() - 1; i >= 0; i--) {
				StickerLayer sticker = this.stickers.get(i);
				if (sticker.containsPoint(x, y)) {
					return sticker;
				}
			}
			return null;
		}
		/**
		 * Moving the picked layer to the end makes it the top layer, so the border, the alpha bar
		 * and delete all act on it.
		 */
		public void moveSticker(StickerLayer sticker, PointerState pointerState) {
			this.touchState.set(pointerState);
			if (sticker != null) {
				this.stickers.remove(sticker);
				this.stickers.add(sticker);
			}
			invalidate();
		}

		public void removeSticker(StickerLayer sticker) {
			Log.e(ActivitySticker.TAG, "!!! Remove Img : " + sticker);
			stickers.remove(stickers.size()-1);
			invalidate();
		}

		/**
		 * Reports the layer's current state to the tracker. With touchMode 1, bit 0x1 enables
		 * rotation and bit 0x2 is clear, so scaling is uniform on the mean of both axes: scales
		 * 0.5 and 0.7 give 0.6.
		 */
		public void applyTransform(StickerLayer sticker,
				TransformState transformState) {
			float centerX = sticker.getCenterX();
			float centerY = sticker.getCenterY();
			boolean uniformScale = (this.touchMode & 0x2) == 0;
			float scale = (sticker.getScaleX() + sticker
					.getScaleY()) / 2.0F;
			boolean separateScale = (this.touchMode & 0x2) != 0;
			float scaleX = sticker.getScaleX();
			float scaleY = sticker.getScaleY();
			boolean rotate = (this.touchMode & 0x1) != 0;
			float rotation = sticker.getRotation();
			transformState.set(centerX, centerY, uniformScale, scale, separateScale, scaleX, scaleY, rotate,
					rotation);
		}

		public boolean transformSticker(StickerLayer sticker,
				TransformState transformState, PointerState pointerState) {
			this.touchState.set(pointerState);
			// A refused placement skips the redraw.
			boolean moved = sticker.transformFrom(transformState);
			if (moved) {
				invalidate();
			}
			return moved;
		}

		/**
		 * One sticker: its bitmap wrapped in a BitmapDrawable, plus centre, per-axis scale,
		 * rotation in radians and the unrotated box derived from them.
		 */
		class StickerLayer {
			private Drawable drawable;
			private Bitmap bitmap;
			private int intrinsicHeight;
			private int intrinsicWidth;

			private boolean needsLayout = true;

			private float left;
			private float top;
			private float right;
			private float bottom;
			
			private float centerX;
			private float centerY;
			private float scaleX;
			private float scaleY;
			private float rotation;

			public StickerLayer(Bitmap bitmap) {
				this.bitmap = bitmap;
				drawable = new BitmapDrawable(bitmap);
			}

			/**
			 * The first layout centres the sticker and scales its longer side to 20% of the longer
			 * screen side. Example: a screen side of 1920 and a 500 px sticker give a scale of
			 * 1920/500*0.2 = 0.768. Later calls reuse the stored centre and scale, with checks
			 * meant to pull a stray sticker back near the edge.
			 */
			public void layoutSticker() {
				this.intrinsicWidth = drawable.getIntrinsicWidth();
				this.intrinsicHeight = drawable.getIntrinsicHeight();
				float centerX;
				float centerY;
				float scaleX;
				float scaleY;
				if (this.needsLayout) {
					// Integer division, so a width of 721 puts the centre at 360.
					centerX = layoutWidth/2;
					centerY = layoutHeight/2;
					int maxDim = Math.max(maxSide, minSide);
					int bitDim = Math.max(intrinsicWidth, intrinsicHeight);
					// bitDim is zero for a drawable with no size, which makes the scale infinite.
					scaleX = (float) ((float)maxDim / bitDim * 0.2);
					Log.e(TAG, "sc : " + scaleX + "width : " + intrinsicWidth + " height : " + intrinsicHeight);
					this.needsLayout = false;
					scaleY = scaleX;
				} else {
					centerX = this.centerX;
					centerY = this.centerY;
					scaleX = this.scaleX;
					scaleY = this.scaleY;
					if (right < 10f) {
						centerX = 10f;
					} else if (left > maxSide - 10f) {
						centerX = maxSide - 10f;
					}
					if (bottom > 10f) {
						centerY = 10f;
					} else if (top > minSide - 10f) {
						centerY = minSide - 10f;
					}
				}
				placeAt(centerX, centerY, scaleX, scaleY, 0.0F);
				this.drawable.setFilterBitmap(true);
				this.drawable.setDither(true);
			}

			/**
			 * After this call the layer has no drawable or bitmap, so it must not be drawn again.
			 */
			public void recycle() {
				this.drawable.setCallback(null);
				this.drawable = null;
				if (this.bitmap != null) {
					this.bitmap.recycle();
					this.bitmap = null;
				}
			}

			/**
			 * Takes the centre and angle from the tracker. Scale is per axis only when touchMode
			 * bit 0x2 is set; otherwise the single uniform scale fills both axes.
			 */
			public boolean transformFrom(
					TransformState transformState) {
				float newCenterX = transformState.getCenterX();
				float newCenterY = transformState.getCenterY();
				float newScaleX;
				float newScaleY;
				if ((ActivitySticker.StickerCanvasView.this.touchMode & 0x2) != 0) {
					newScaleX = transformState.getScaleX();
				} else {
					newScaleX = transformState.getScale();
				}
				if ((ActivitySticker.StickerCanvasView.this.touchMode & 0x2) != 0) {
					newScaleY = transformState.getScaleY();
				} else {
					newScaleY = transformState.getScale();
				}
				float newRotation = transformState.getAngle();
				return placeAt(newCenterX, newCenterY, newScaleX, newScaleY, newRotation);
			}

			/**
			 * Computes the unrotated box for the proposed centre and scale and accepts it only if
			 * it reaches at least 10 px into the maxSide by minSide area; a refusal changes no
			 * field. Half sizes use integer halving, so a width of 501 counts as 250. Example:
			 * width 500 at scale 0.5 gives a half-width of 125, so a centre x of -120 puts right
			 * at 5 and is refused.
			 */
			private boolean placeAt(float centerX, float centerY,
					float newScaleX, float newScaleY, float rotationRads) {
				float halfWidth = (this.intrinsicWidth / 2) * newScaleX;
				float halfHeight = (this.intrinsicHeight / 2) * newScaleY;
				float left = centerX - halfWidth;
				float top = centerY - halfHeight;
				float right = centerX + halfWidth;
				float bottom = centerY + halfHeight;
				if ((left > maxSide - 10f) || (right < 10f) ||
						(top > minSide - 10f) || (bottom < 10f)) {
					return false;
				}
				this.centerX = centerX;
				this.centerY = centerY;
				this.scaleX = newScaleX;
				this.scaleY = newScaleY;
				this.rotation = rotationRads;
				this.left = left;
				this.top = top;
				this.right = right;
				this.bottom = bottom;
				return true;
			}

			public boolean containsPoint(float x, float y) {
				if ((x >= this.left) && (x <= this.right) && (y >= this.top)
						&& (y <= this.bottom)) {
					return true;
				}
				return false;
			}

			/**
			 * Rotates about the box centre, converting radians to degrees, so pi/2 gives 90. The
			 * border is drawn before restore, so it rotates with the sticker. Drawing exceptions
			 * are swallowed, and restore still balances the save.
			 */
			public void draw(Canvas canvas, boolean withBorder) {
				canvas.save();
				try {
					Drawable stickerDrawable = this.drawable;
					float cx = (this.right + this.left) / 2.0F;
					float cy = (this.bottom + this.top) / 2.0F;
					stickerDrawable.setBounds((int) this.left, (int) this.top, (int) this.right, (int) this.bottom);
					canvas.translate(cx, cy);
					canvas.rotate(this.rotation * 180.0F / (float) Math.PI);
					canvas.translate(-cx, -cy);
					this.drawable.draw(canvas);
				} catch (Exception e) {
				}
				if ((withBorder) && (!exporting)) {
					canvas.drawRect((int) this.left, (int) this.top, (int) this.right, (int) this.bottom, borderPaint);
				}
				canvas.restore();
			}

			public Drawable getDrawable() {
				return drawable;
			}

			public float getCenterX() {
				return centerX;
			}

			public float getCenterY() {
				return centerY;
			}

			public float getScaleX() {
				return scaleX;
			}

			public float getScaleY() {
				return scaleY;
			}

			public float getRotation() {
				return rotation;
			}
		}

		/**
		 * The tracker reports picks and transforms back to this view through the GestureListener
		 * methods above.
		 */
		private GestureTracker<StickerCanvasView.StickerLayer> gestureDetector = new GestureTracker(this);
		private PointerState touchState = new PointerState();
		private boolean showTouchPoints = false;
		/**
		 * Mode 1 enables rotation with uniform scaling; see applyTransform.
		 */
		private int touchMode = 1;
		private Paint touchPaint = new Paint();
		private Paint borderPaint;
		
		/**
		 * Ignores drawable content so that only the sticker layers show.
		 */
		@Override
		public void setImageDrawable(Drawable drawable) {
		}

		@Override
		public void startAnimation(Animation animation) {
		}
	}

	/**
	 * When the locale's country is KR, the dialog appears only while gaAd is false; for every
	 * other country it always appears. Both paths keep the dialog in the field that the listeners
	 * dismiss.
	 */
	public void showInviteDialog() {
		if (getResources().getConfiguration().locale.getCountry()
				.equals("KR")) {
			if (!prefs.getBoolean("gaAd", false)) {
				dialog = new CustomDialog(ActivitySticker.this, "",
						getString(R.string.plese_invite),
						getString(R.string.invite),
						getString(R.string.cancel),
						inviteListener, cancelListener);

				dialog.show();
			}
		} else {
			dialog = new CustomDialog(ActivitySticker.this, "",
					getString(R.string.plese_invite),
					getString(R.string.invite), getString(R.string.cancel),
					inviteListener, cancelListener);

			dialog.show();
		}
	}

	Dialog dialog;
	/**
	 * Stores the invite flag before sharing, so grid taps add stickers from now on.
	 */
	OnClickListener inviteListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			prefsEditor.putBoolean("isInvitate", true);
			prefsEditor.commit();
			invited = true;
			dialog.dismiss();
			shareApp();
		}
	};

	/**
	 * Stores the same invite flag, then opens a store page through a market intent.
	 */
	OnClickListener marketListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			prefsEditor.putBoolean("isInvitate", true);
			prefsEditor.commit();
			invited = true;
			dialog.dismiss();

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.ebay.kr.gmarket"));
			startActivity(intent);

			Map<String, String> eventParams = new HashMap<String, String>();
			eventParams.put("gmarket", "click");
		}
	};

	OnClickListener cancelListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	};

	/**
	 * Sends plain text made of the app name as title and the viral message with a store link,
	 * through the system share chooser flow.
	 */
	void shareApp() {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.app_name));
		sendIntent.putExtra(
				Intent.EXTRA_TEXT,
				"["
						+ getString(R.string.viral_message)
						+ "]\n https://play.google.com/store/apps/details?id=com.example.photoapp");
		sendIntent.setType("text/plain");
		startActivity(sendIntent);
	}

	/**
	 * Rereads the preference on each call, so a flag written by any listener takes effect on the
	 * next grid tap.
	 */
	public boolean isInvited() {
		invited = prefs.getBoolean("isInvitate", false);

		return invited;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public boolean isReady() {
		return true;
	}

}

/*
 * Shows the images of one media-store bucket, starting with "aimera", as a grid and as a full-size
 * swipe pager, and lets the user delete, share or hand images to other screens and apps.
 * reloadImages starts an asynchronous media query, and its handler fills images and sizes the
 * parallel pageViews/pageLoaded arrays. The grid adapter and AlbumPagerAdapter both read that one
 * list, so each change to it is followed by notify calls. In grid mode, actions work on images
 * whose selected flag is set while selectionMode is on; in pager mode they work on
 * selectedPosition, which the pager reports. The grid is only wired up after the first pre-draw
 * pass, and a receiver registered between onResume and onPause inserts newly saved images at the
 * front.
 */
package com.elvaren.aimera.camera.gallery;

import android.animation.Animator;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elvaren.aimera.camera.R;
import com.elvaren.aimera.camera.activity.ActivityCamera;
import com.elvaren.aimera.camera.activity.CameraState;
import com.elvaren.aimera.camera.activity.PlainPermissionActivity;
import com.elvaren.aimera.camera.ads.NativeAdLoader;
import com.elvaren.aimera.camera.edit.ActivityInsta;
import com.elvaren.aimera.camera.log.Logger;
import com.elvaren.aimera.camera.model.Folder;
import com.elvaren.aimera.camera.model.Image;
import com.elvaren.aimera.camera.ui.CustomDialog;
import com.elvaren.aimera.camera.ui.ProgressWheel;
import com.elvaren.aimera.camera.ui.RippleRelativeLayout;
import com.elvaren.aimera.camera.ui.animation.effects.AnimationBuilder;
import com.elvaren.aimera.camera.ui.animation.effects.AnimationType;
import com.elvaren.aimera.camera.util.BackgroundTask;
import com.elvaren.aimera.camera.util.BitmapRecycler;
import com.elvaren.aimera.camera.util.CameraUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.fenroto.list.GridClickHelper;
import com.fenroto.list.adapter.GridAdapterWrapper;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ActivityAlbum extends PlainPermissionActivity {

	/**
	 * Read from the launching intent's extras and defaulting to 0; the width sizes the folder
	 * panel and both values are passed on to the editor screen.
	 */
	private int layoutHeight;
	private int layoutWidth;

	/**
	 * Bucket display name used as the only selection argument of every image query; picking a
	 * folder in the folder panel replaces it and reloads.
	 */
	public String bucketName;

	/**
	 * The list shared by the grid and the pager: an index here is a pager position, and a grid
	 * position minus 3.
	 */
	public ArrayList<Image> images;

	private GridView imageGrid;

	/**
	 * Created on the first clickFolder, with one entry per distinct bucket; a bucket's entry is
	 * dropped when its last image is deleted.
	 */
	public ArrayList<Folder> folders;

	private RelativeLayout layoutFolder;

	private ListView folderList;

	private FolderAdapter folderAdapter;

	private ImageView layoutShadow;

	private LinearLayout layoutMenu, layoutProgress;

	private RelativeLayout layoutTitle;

	private ImageButton instaButton, shareButton, albumButton;

	private Button folderButton;

	private ProgressWheel progressWheel;

	private final int headerCount = 4;

	private GridClickHelper gridClickHelper;

	private GridAdapterWrapper gridAdapterWrapper;

	private Animation slideInAnim, slideOutAnim;

	private CustomDialog confirmDialog;

	private ImageView emptyView;

	private File tempDir;

	private SharedPreferences prefs;

	private SharedPreferences.Editor prefsEditor;
	private GalleryAdapter gridAdapter;
	/**
	 * pageViews and pageLoaded are parallel arrays indexed like images; they are sized to the row
	 * count when a query returns and grown by one when a saved image is inserted.
	 */
	private ImageView[] pageViews;
	private boolean[] pageLoaded;
	private AlbumPagerAdapter pagerAdapter;
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;
	/**
	 * Weak references to every page ImageView ever instantiated, handed to BitmapRecycler in
	 * recycleAllPages.
	 */
	private List<WeakReference<View>> pageViewRefs;
	/**
	 * When true, grid taps toggle selection instead of opening the pager, and the delete, share
	 * and send actions work on the selected images.
	 */
	private boolean selectionMode = false;
	private ViewPager pager;
	/**
	 * Runs once: it unregisters itself, then returns false so that first frame is not drawn, and
	 * builds the grid now that the layout has been measured.
	 */
	private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
			onLayoutReady();
			return false;
		}
	};
	private ImageView iconAdImage;
	private RippleRelativeLayout layoutIconAd;
	private Typeface typeface;
	private boolean resumed = false;
	private Glide glide;
	private TextView toastView;

	private View.OnClickListener deleteClickListener = new View.OnClickListener() {

		// Pager-mode delete, run from the confirm dialog; it deletes the media-store row of the
		// current page and drops it from the shared list.
		@Override
		public void onClick(View v) {
			if (images == null || images.size() == 0) {
				confirmDialog.dismiss();
				return;
			}
			// selectedPosition is whatever page the pager last reported as primary. It starts at
			// -1, in which case removeImageAt returns without removing anything.
			int pos = selectedPosition;

			// The content URI is built from the media id, getId(), and not from the list index.
			Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.get(pos).getId());
			// notifyChange lets any observer of that content URI see the deletion right away.
			getContentResolver().delete(uri, null, null);
			getContentResolver().notifyChange(uri, null);
			// Removes the deleted entry from images and the pager arrays.
			removeImageAt(pos);
			confirmDialog.dismiss();
		}

	};



	/**
	 * Grid-mode delete; while the progress overlay is shown the click is ignored, so a second
	 * DeleteImagesTask cannot start while one is still running.
	 */
	private View.OnClickListener checkClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (layoutProgress.isShown()) {
				return;
			}
			new DeleteImagesTask().execute();
		}
	};
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			confirmDialog.dismiss();
		}
	};

	/**
	 * Builds the grid adapter and its click handling only once, guarded by gridAdapter being null,
	 * so the calls from onLayoutReady and clickGoAlbum don't rebuild it. The wrapper is given 3,
	 * and the click handlers subtract 3 from a grid position to get an index into images.
	 */
	private void initGridView() {
		if (gridAdapter == null) {
			gridAdapter = new GalleryAdapter(this, images, glide, false);
			gridAdapterWrapper = new GridAdapterWrapper(gridAdapter, 3);
			imageGrid.setAdapter(gridAdapterWrapper);
			gridClickHelper = new GridClickHelper(imageGrid);
			gridClickHelper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// Example: a tap at grid position 5 maps to images index 2. Outside selection mode
				// it either returns the image in pick mode or opens the pager at that image; in
				// selection mode it flips the image's flag and check mark.
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (layoutProgress.isShown()) {
						return;
					}
					// offset for the first row added by the grid adapter wrapper
					int p = position - 3;
					if (!selectionMode) {
						Log.e("Sam", "position : " + p + " " + images.size());
                        if (CameraState.isPickMode) {
							CameraState.isImagePicked = true;
							// In pick mode the image's file path is stored as a Uri in CameraState
							// and the activity closes instead of opening the pager.
							CameraState.pickedImageUri = Uri.parse(images.get(p).getPath());
							finishWithCleanup();
						} else {
							folderButton.setVisibility(View.INVISIBLE);
							albumButton.setVisibility(View.VISIBLE);
							// The adapter is attached again because clickGoAlbum detaches it with
							// setAdapter(null) when returning to the grid.
							pager.setAdapter(pagerAdapter);
							pager.setCurrentItem(p);
							pager.setVisibility(View.VISIBLE);
							imageGrid.setVisibility(View.INVISIBLE);
							pagerAdapter.notifyDataSetChanged();
						}
					} else {
						if (images.get(p).isSelected()) {
							images.get(p).setSelected(false);
							view.findViewById(R.id.btn_checked).setVisibility(View.INVISIBLE);
						} else {
							images.get(p).setSelected(true);
							view.findViewById(R.id.btn_checked).setVisibility(View.VISIBLE);
						}
						gridAdapter.notifyDataSetChanged();
					}
				}
			});
			gridClickHelper.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				// Returns false, leaving the event unconsumed, in pick mode, while the progress
				// overlay shows, or when already selecting; otherwise it enters selection mode
				// with the pressed image already selected.
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    if (CameraState.isPickMode) {
						return false;
					}
					if (layoutProgress.isShown()) return false;
					if (selectionMode) return false;
					setShadowVisible(true);
					selectionMode = true;
					images.get(position - 3).setSelected(true);
					view.findViewById(R.id.btn_checked).setVisibility(View.VISIBLE);
					gridAdapter.setCheckable(selectionMode);
					return true;
				}
			});
		}
	}

	/**
	 * Sets up preferences, views, sizes, animations and the pager, then starts the first image
	 * query; the grid itself is wired up later by the pre-draw listener.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_album);

		prefs = getSharedPreferences("s_lumera", 0);
		prefsEditor = prefs.edit();
		// The first-album flag is only written when it is not yet set, so later launches don't
		// commit again.
		if (!prefs.getBoolean("isFirstAlbum", false)) {
			prefsEditor.putBoolean("isFirstAlbum", true);
			prefsEditor.commit();
		}
		CameraState.adType = prefs.getInt("adType", 0);

        typeface = Typeface.createFromAsset(getAssets(), "fonts/AN-Regular.otf");

		layoutProgress = this.findViewById(R.id.layout_progress);

		bucketName = "aimera";
		progressWheel = this.findViewById(R.id.pb_progress);
		layoutShadow = findViewById(R.id.layout_shadow);
		layoutFolder = findViewById(R.id.layout_folder);
		layoutMenu = findViewById(R.id.layout_menu);
		layoutTitle = findViewById(R.id.layout_title);
		folderList = findViewById(R.id.lv_folder);
		folderButton = findViewById(R.id.btn_folder);
		folderButton.setTypeface(typeface);
		instaButton = findViewById(R.id.btn_go_insta);
		shareButton = findViewById(R.id.btn_go_share);
		albumButton = findViewById(R.id.btn_go_album);
		emptyView = findViewById(R.id.iv_empty);

		toastView = findViewById(R.id.tv_toast);
		toastView.setTypeface(typeface);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		slideInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in);
		slideInAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				layoutFolder.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				folderAdapter.notifyDataSetChanged();
			}
		});

		slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out);
		slideOutAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				layoutFolder.setVisibility(View.GONE);
			}
		});

		Intent intent = getIntent();
		layoutWidth = intent.getIntExtra("layoutWidth", 0);
		layoutHeight = intent.getIntExtra("layoutHeight", 0);

		glide = Glide.get(this);
		images = new ArrayList<Image>();
		imageGrid = findViewById(R.id.myGrid);
		// The gap between the two heights in CameraState becomes the menu's height and the bottom
		// margins. Example: bottomHeight 300 and topHeight 120 give a 180 px menu, a grid bottom
		// margin of 180 and an empty-view margin of 300.
		int margin = CameraState.bottomHeight - CameraState.topHeight;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutMenu.getLayoutParams();
		layoutParams.height = margin;
		layoutMenu.setLayoutParams(layoutParams);

		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) imageGrid.getLayoutParams();
		layoutParams2.bottomMargin = margin;
		imageGrid.setLayoutParams(layoutParams2);

		RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) imageGrid.getLayoutParams();
		layoutParams3.bottomMargin = margin;
		imageGrid.setLayoutParams(layoutParams3);

		RelativeLayout.LayoutParams layoutParams5 = (RelativeLayout.LayoutParams) layoutTitle.getLayoutParams();
		layoutParams5.height = CameraState.topHeight;
		layoutParams5.bottomMargin = margin;
		layoutTitle.setLayoutParams(layoutParams5);

		RelativeLayout.LayoutParams layoutParams6 = (RelativeLayout.LayoutParams) albumButton.getLayoutParams();
		layoutParams6.height = CameraState.topHeight;
		layoutParams6.bottomMargin = margin;
		albumButton.setLayoutParams(layoutParams6);

		RelativeLayout.LayoutParams layoutParams7 = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
		layoutParams7.bottomMargin = margin + CameraState.topHeight;
		emptyView.setLayoutParams(layoutParams7);

		// A hidden folder under the public Pictures directory; only its path is used here, to
		// build the "path" extra for the editor.
		tempDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ".tempLu");

		// Pager images are neither cached in memory nor on disc, are scaled exactly, respect EXIF
		// orientation and fade in over 300 ms; a transparent drawable stands in for an empty URI
		// or a failed load.
		displayOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.transparent)
			.showImageOnFail(R.drawable.transparent)
			.resetViewBeforeLoading(true)
			.cacheInMemory(false)
			.cacheOnDisc(false)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.considerExifParams(true)
			.displayer(new FadeInBitmapDisplayer(300))
			.build();
		imageLoader = ImageLoader.getInstance();
		pager = findViewById(R.id.pager);
		pagerAdapter = new AlbumPagerAdapter();
		pager.setPageMargin(10);
		// ViewPager treats an offscreen limit below 1 as 1, so one page on each side of the
		// current one is still kept.
		pager.setOffscreenPageLimit(0);
		pager.setAdapter(pagerAdapter);

		// The query is asynchronous, so images stays empty until ImageQueryHandler.onQueryComplete
		// runs.
		reloadImages();

		// When a thread token is present, the editor and share buttons are hidden and the menu's
		// weight sum is reduced to fit the remaining buttons.
		if (!CameraState.threadToken.equals("")) {
			layoutMenu.setWeightSum(0.3f);
			instaButton.setVisibility(View.GONE);
			shareButton.setVisibility(View.GONE);
		}

		layoutIconAd = findViewById(R.id.layout_iconAd);
		iconAdImage = findViewById(R.id.iv_iconAdPresent);

		layoutIconAd.setVisibility(View.GONE);
		iconAdImage.setVisibility(View.GONE);

		// A screen-view hit is sent only when tracking is not disabled in CameraState.
		if (!CameraState.trackingDisabled) {
			Tracker tracker = NativeAdLoader.getInstance(ActivityAlbum.this).getTracker();
			tracker.send(new HitBuilders.ScreenViewBuilder().set("&cd", "ActivityAlbum").build());
		}

		getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(preDrawListener);

	}

	private void onLayoutReady() {
		initGridView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!resumed) {
			resumed = true;
		}

		// Registered only while the activity is resumed, and paired with unregisterReceiver in
		// onPause. Saves broadcast while the activity is paused are not received, and the next
		// full reload picks them up. It is not exported: only this app's own saves reach it.
		IntentFilter filter = new IntentFilter("com.elvaren.aimera.camera.receivedSaving");
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, "com.elvaren.aimera.camera.permission.RECEIVED_SAVING", null);
		}

	}

	@Override
	protected void onPause() {
		unregisterReceiver(receiver);
		super.onPause();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		// Takes the "uri" extra of a save broadcast and adds that image at the front;
		// addImageFromUri queries the URI itself for the id and path.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				Uri uri = Uri.parse(intent.getStringExtra("uri"));
				addImageFromUri(uri);
			}
		}
	};

	/**
	 * Same guards as the long-click path, but no image is preselected; used when an action is
	 * tried with nothing selected.
	 */
	private void enterSelectionMode() {
        if (CameraState.isPickMode) {
			return;
		}
		if (layoutProgress.isShown()) {
			return;
		}
		setShadowVisible(true);
		selectionMode = true;
		gridAdapter.setCheckable(selectionMode);
	}

	/**
	 * Releases the bitmaps held by the folder, pager and grid adapters and empties images before
	 * querying, so stale pages aren't shown. Rows are sorted newest first by date taken, then by
	 * modified date and then by added date, and this handler does not move the pager.
	 */
	private void reloadImages() {
		if (images != null) {
			this.images.clear();
		}
		if (folderAdapter != null) {
			folderAdapter.recycle();
		}
		if (pagerAdapter != null) {
			pagerAdapter.recycleAllPages();
		}
		if (gridAdapter != null) {
			gridAdapter.recycle();
		}

		String selection = "bucket_display_name = ?";
		String[] selectionArgs = { bucketName };

		final String[] columns = { Media._ID, Media.BUCKET_DISPLAY_NAME, Media.DATA, Media.DATE_MODIFIED };

		ImageQueryHandler queryHandler = new ImageQueryHandler(getContentResolver(), false);
		queryHandler.startQuery(0, null, Media.EXTERNAL_CONTENT_URI, columns, selection, selectionArgs, "datetaken DESC, date_modified DESC, date_added DESC");
	}

	/**
	 * Handled in order: nothing while deleting, then closing the folder panel, then leaving
	 * selection mode with all flags cleared, and only otherwise finishing.
	 */
	@Override
	public void onBackPressed() {
		if (layoutProgress.isShown()) {
			return;
		}
		if (layoutFolder.isShown()) {
			layoutFolder.startAnimation(slideOutAnim);
		} else if (selectionMode) {
			setShadowVisible(false);
			selectionMode = false;
			clearSelection();
			gridAdapter.setCheckable(selectionMode);
			gridAdapter.notifyDataSetChanged();
		} else {
			finishWithCleanup();
		}
	}

	/**
	 * Drops the ad image's drawable before finishing.
	 */
	private void finishWithCleanup() {
		if (iconAdImage != null) {
			iconAdImage.setImageDrawable(null);
		}
		finish();
	}

	/**
	 * Only RESULT_OK results are handled. Request 4 sends the image at the "selPosition" extra
	 * (default 0) to the external editor package, or opens its store page when it is missing.
	 * Request 33 is that editor's result and re-queries with scrollToFirst set. Request 44 passes
	 * its data back to this activity's caller and finishes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("Mia", requestCode + " album_onActivityResult : " + resultCode);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 4:
					if (!CameraUtils.isPackageInstalled(getApplicationContext(), "com.joeware.android.gpulumera")) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id=com.joeware.android.gpulumera"));
						startActivity(intent);
					} else {
						try {
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setType("image/jpg");
							intent.putExtra("isFromFBM", true);
							intent.putExtra("isFromAi", true);
							intent.setPackage("com.joeware.android.gpulumera");
							intent.putExtra(Intent.EXTRA_STREAM, ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, images.get(data.getIntExtra("selPosition", 0)).getId()));
							startActivityForResult(intent, 33);
						} catch (Exception e) {}
					}
					break;
				case 33:
					if (resultCode == RESULT_OK) {
						if (images != null) {
							images.clear();
						}
						String selection = "bucket_display_name = ?";
						String[] selectionArgs = { bucketName };
						final String[] columns = { Media._ID, Media.BUCKET_DISPLAY_NAME, Media.DATA, Media.DATE_MODIFIED };
						ImageQueryHandler queryHandler = new ImageQueryHandler(getContentResolver(), true);
						queryHandler.startQuery(0, null, Media.EXTERNAL_CONTENT_URI, columns, selection, selectionArgs, "datetaken DESC, date_modified DESC, date_added DESC");
					}

					break;
				case 44:
					setResult(RESULT_OK, data);
					finish();
					break;
				case ActivityCamera.REQUEST_NATIVE_AD:
					if (!NativeAdLoader.getInstance(this).hasNativeAd()) {
						NativeAdLoader.getInstance(this).loadNativeAd();
					}
					break;
			}
		}
	}

	/**
	 * Releases bitmaps held by the folder, pager and grid adapters and by views under the decor
	 * view, and cancels pending croutons, before super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		Log.e("Mia", "onDestroy");
		if (folders != null) {
			folders.clear();
		}
		if (folderAdapter != null) {
			folderAdapter.recycle();
		}
		if (pagerAdapter != null) {
			pagerAdapter.recycleAllPages();
		}
		if (images != null) {
			images.clear();
		}
		if (gridAdapter != null) {
			gridAdapter.recycle();
		}
		BitmapRecycler.recycle(getWindow().getDecorView());
		Crouton.cancelAllCroutons();
		super.onDestroy();
	}

	/**
	 * Only resets the flags on the Image objects; callers must notify the grid adapter themselves
	 * to redraw the check marks.
	 */
	public void clearSelection() {
		for (int i = 0; i < images.size(); i++) {
			images.get(i).setSelected(false);
		}
	}

	/**
	 * In pager mode it confirms deleting the current page (pageLoaded is null until a query has
	 * returned a row); in grid mode it confirms deleting the selected images, and with none
	 * selected hasSelectedImages shows a hint instead.
	 */
	public void clickDel(View v) {
		if (pager.isShown()) {
			if (pageLoaded == null) {
				return;
			}
			confirmDialog = new CustomDialog(ActivityAlbum.this, "", getString(R.string.are_you_sure), getString(R.string.del), getString(R.string.no), deleteClickListener, cancelClickListener);
			confirmDialog.show();
		} else {
			if (!hasSelectedImages()) {
				return;
			}
			confirmDialog = new CustomDialog(ActivityAlbum.this, "", getString(R.string.are_you_sure), getString(R.string.del), getString(R.string.no), checkClickListener, cancelClickListener);
			confirmDialog.show();
		}
	}

	/**
	 * Out-of-range positions are ignored. Deleting the last image of the bucket also removes that
	 * bucket's folder entry. The page is recycled before images.remove so its slot still matches
	 * the image, and because getItemPosition returns POSITION_NONE the notify call rebuilds every
	 * page. Exceptions are swallowed.
	 */
	private void removeImageAt(int pos) {
		Log.e("TAG", "!!! delete : " + pos);
		if (pos < 0) {
			return;
		}
		try {
			if (pos >= images.size() || images.size() < 1) return;

			if (images.size() == 1) {
				if (folders != null) {
					for (int i = 0; i < folders.size(); i++) {
						if (folders.get(i).getName().equals(bucketName)) {
							folders.remove(i);
						}
					}
				}
			}
			pagerAdapter.recyclePage(pos);
			images.remove(pos);
			pagerAdapter.notifyDataSetChanged();
		} catch (Exception e) {}
	}

	/**
	 * Scans the whole list; with nothing selected it shows the "select image" toast and switches
	 * on selection mode so the user can pick images, then reports false.
	 */
	private boolean hasSelectedImages() {
		boolean anySelected = false;
		for (int i = 0; i < images.size(); i++) {
			if (images.get(i).isSelected()) {
				anySelected = true;
			}
		}
		if (!anySelected) {
			showToast(getString(R.string.select_image), true);
			if (!selectionMode) {
				enterSelectionMode();
			}
			return false;
		}
		return true;
	}

	/**
	 * Toggles selection mode; turning it off also clears every selected flag. Ignored in pick
	 * mode.
	 */
	public void clickCheck(View v) {
		if (CameraState.isPickMode) {
			return;
		}
		if (!selectionMode) {
			showToast(getString(R.string.select_image), true);
			setShadowVisible(true);
			selectionMode = true;
			gridAdapter.setCheckable(selectionMode);
			gridAdapter.notifyDataSetChanged();
		} else {
			setShadowVisible(false);
			selectionMode = false;
			clearSelection();
			gridAdapter.setCheckable(selectionMode);
			gridAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Leaves selection mode at once, without the shadow animation, then opens the folder panel.
	 * The adapter and list are created only once, but the list is cleared on every call, so the
	 * size check below always leads to loadFolders and the folder list is rebuilt each time.
	 */
	public void clickFolder(View v) {
		if (selectionMode) {
			layoutShadow.setVisibility(View.INVISIBLE);
			selectionMode = false;
			clearSelection();
			gridAdapter.setCheckable(selectionMode);
			gridAdapter.notifyDataSetChanged();
		}
		if (folderAdapter == null) {
			folders = new ArrayList<Folder>();
			folderAdapter = new FolderAdapter(this, folders, typeface);
		}
		folders.clear();
		folderAdapter.recycle();

		// Example: a layoutWidth of 1080 makes the panel 360 px wide; without the intent extra it
		// is 0.
		int width = layoutWidth / 3;

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) folderList.getLayoutParams();
		layoutParams.width = width;
		folderList.setLayoutParams(layoutParams);

		folderList.setAdapter(folderAdapter);
		folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Picking a folder switches bucketName, closes the panel, shows the name in the title
			// button and re-queries; the grid gets the same wrapper adapter again.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long index) {
				bucketName = folders.get(position).getName();
				layoutFolder.startAnimation(slideOutAnim);
				folderButton.setText("/ " + bucketName);
				reloadImages();
				imageGrid.setAdapter(gridAdapterWrapper);
			}
		});

		if (folders.size() == 0) {
			loadFolders();
		}

		layoutFolder.startAnimation(slideInAnim);
	}

	/**
	 * Opens ActivityInsta for one image: the current page in pager mode (isFromAlbum 1) or, in
	 * grid mode, the first selected image in list order (isFromAlbum 2), which also ends selection
	 * mode. The image loader's memory cache is cleared before launching.
	 */
	public void clickInsta(View v) {
		if (pager.isShown()) {
			if (pageLoaded == null) {
				return;
			}
			if (images == null || images.size() == 0) {
				return;
			}

			int position = selectedPosition;

			try {
				Intent intent = new Intent(getApplicationContext(), ActivityInsta.class);
				intent.putExtra("path", tempDir.getPath() + File.separator + ".orig_insta_img.jpg");
				intent.putExtra("layoutHeight", layoutHeight);
				intent.putExtra("layoutWidth", layoutWidth);
				intent.putExtra("origPath", images.get(position).getPath());
				intent.putExtra("isFromAlbum", 1);
				putFilterName(intent, images.get(position).getPath());

				imageLoader.clearMemoryCache();

				startActivity(intent);
			} catch (Exception e) {}
		} else {
			if (!hasSelectedImages()) {
				return;
			}
			ArrayList<Image> imageList = new ArrayList<Image>();
			for (int i = 0; i < images.size(); i++) {
				if (images.get(i).isSelected()) {
					imageList.add(images.get(i));
				}
			}
			Intent intent = new Intent(getApplicationContext(), ActivityInsta.class);
			intent.putExtra("path", tempDir.getPath() + File.separator + ".orig_insta_img.jpg");
			intent.putExtra("layoutHeight", layoutHeight);
			intent.putExtra("layoutWidth", layoutWidth);
			intent.putExtra("origPath", imageList.get(0).getPath());
			intent.putExtra("isFromAlbum", 2);
			putFilterName(intent, imageList.get(0).getPath());

			layoutShadow.setVisibility(View.INVISIBLE);
			selectionMode = false;
			clearSelection();
			gridAdapter.setCheckable(selectionMode);
			gridAdapter.notifyDataSetChanged();
			imageLoader.clearMemoryCache();

			startActivity(intent);
		}
	}

	/**
	 * Passes the text between the "__aimera__" marker and the last four characters as the filter
	 * name. Example: ".../IMG__aimera__Warm.jpg" gives "Warm". Paths without the marker add no
	 * extra, and a substring failure is swallowed so no extra is added.
	 */
	private void putFilterName(Intent intent, String name) {
		try {
			if (name.contains("__aimera__")) {
				String fname = name.substring(name.indexOf("__aimera__") + "__aimera__".length(), name.length() - 4);
				intent.putExtra("filterName", fname);
			}
		} catch (Exception e) {}
	}

	/**
	 * Toggles between pager and grid. Going back to the grid releases the page bitmaps and
	 * detaches the pager adapter; going to the pager reattaches it.
	 */
	public void clickGoAlbum(View v) {
		if (pager.isShown()) {
			imageGrid.setVisibility(View.VISIBLE);
			initGridView();
			gridAdapter.notifyDataSetChanged();
			if (pagerAdapter != null) {
				pagerAdapter.recycleAllPages();
			}
			pager.setVisibility(View.INVISIBLE);
			pager.setAdapter(null);
			albumButton.setVisibility(View.INVISIBLE);
			folderButton.setVisibility(View.VISIBLE);
		} else {
			pager.setAdapter(pagerAdapter);
			pager.setVisibility(View.VISIBLE);
			imageGrid.setVisibility(View.INVISIBLE);
			folderButton.setVisibility(View.INVISIBLE);
			albumButton.setVisibility(View.VISIBLE);
		}
	}

	public void clickCollague(View v) {
		showToast(getString(R.string.comming_soon), true);
	}

	/**
	 * Set by AlbumPagerAdapter.setPrimaryItem and read by every pager-mode action; -1 until the
	 * pager first reports a primary page.
	 */
	private int selectedPosition = -1;

	/**
	 * Shares content URIs built from media ids: the current page in pager mode, or all selected
	 * images in grid mode, using ACTION_SEND_MULTIPLE only when more than one is selected. The
	 * grid selection is cleared once the chooser starts.
	 */
	public void clickShare(View v) {
		if (pager.isShown()) {
			if (pageLoaded == null) {
				return;
			}
			if (images == null || images.size() == 0) {
				return;
			}

			int position = selectedPosition;

			try {
				Intent shareIntent = new Intent();
				shareIntent.setType("image/*");
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_STREAM, ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, images.get(position).getId()));
				startActivity(Intent.createChooser(shareIntent, "Choose"));
			} catch (Exception e) {}
		} else {
			if (!hasSelectedImages()) {
				return;
			}
			ArrayList<Uri> imageList = new ArrayList<Uri>();
			for (int i = 0; i < images.size(); i++) {
				if (images.get(i).isSelected()) {
					imageList.add(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, images.get(i).getId()));
				}
			}

			Intent shareIntent = new Intent();
			shareIntent.setType("image/*");
			if (imageList.size() > 1) {
				shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
				shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageList);
			} else if (imageList.size() == 1) {
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_STREAM, imageList.get(0));
			} else {
				showToast(getString(R.string.select_image), true);
				return;
			}
			startActivity(Intent.createChooser(shareIntent, "Choose"));
			layoutShadow.setVisibility(View.INVISIBLE);
			selectionMode = false;
			clearSelection();
			gridAdapter.setCheckable(selectionMode);
			gridAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sends one image to the package set on the intents: the current page, or the first selected
	 * image in grid mode. When CameraUtils reports that app missing, its store page opens instead.
	 * In reply mode, or when a thread token is set, the intent is returned to this activity's
	 * caller through setResult and the activity finishes instead of starting it.
	 */
	public void clickFbm(View v) {
		if (pager.isShown()) {
			if (pageLoaded == null) {
				return;
			}
			if (!CameraUtils.isFacebookInstalled(getApplicationContext())) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.facebook.orca"));
				startActivity(intent);
			} else {
				if (images == null || images.size() == 0) {
					return;
				}

				int position = selectedPosition;

				if (CameraState.isMessengerReply) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setDataAndType(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, images.get(position).getId()), "image/*");
					intent.setPackage("com.facebook.orca");
					intent.putExtra("com.facebook.orca.extra.PROTOCOL_VERSION", 20150314);
					intent.putExtra("com.facebook.orca.extra.APPLICATION_ID", "YOUR_FACEBOOK_APP_ID");
					intent.putExtra("com.facebook.orca.extra.THREAD_TOKEN", CameraState.threadToken);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setPackage("com.facebook.orca");
					intent.setType("image/*");
					intent.putExtra(Intent.EXTRA_STREAM, ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, images.get(position).getId()));
					intent.putExtra("com.facebook.orca.extra.PROTOCOL_VERSION", 20150314);
					intent.putExtra("com.facebook.orca.extra.APPLICATION_ID", "YOUR_FACEBOOK_APP_ID");
					if (CameraState.threadToken.equals("")) {
						startActivityForResult(intent, 1);
					} else {
						intent.putExtra("com.facebook.orca.extra.THREAD_TOKEN", CameraState.threadToken);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
			}
		} else {
			if (!CameraUtils.isFacebookInstalled(getApplicationContext())) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.facebook.orca"));
				startActivity(intent);
			} else {
				if (!hasSelectedImages()) {
					return;
				}
				ArrayList<Uri> imageList = new ArrayList<Uri>();
				for (int i = 0; i < images.size(); i++) {
					if (images.get(i).isSelected()) {
						imageList.add(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, images.get(i).getId()));
					}
				}
				if (imageList.size() > 0) {
					if (CameraState.isMessengerReply) {
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setDataAndType(imageList.get(0), "image/*");
						intent.setPackage("com.facebook.orca");
						intent.putExtra("com.facebook.orca.extra.PROTOCOL_VERSION", 20150314);
						intent.putExtra("com.facebook.orca.extra.APPLICATION_ID", "YOUR_FACEBOOK_APP_ID");
						intent.putExtra("com.facebook.orca.extra.THREAD_TOKEN", CameraState.threadToken);
						setResult(Activity.RESULT_OK, intent);
						finish();
					} else {
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setPackage("com.facebook.orca");
						intent.setType("image/*");
						intent.putExtra(Intent.EXTRA_STREAM, imageList.get(0));
						intent.putExtra("com.facebook.orca.extra.PROTOCOL_VERSION", 20150314);
						intent.putExtra("com.facebook.orca.extra.APPLICATION_ID", "YOUR_FACEBOOK_APP_ID");
						startActivityForResult(intent, 1);
					}

					layoutShadow.setVisibility(View.INVISIBLE);
					selectionMode = false;
					clearSelection();
					gridAdapter.setCheckable(selectionMode);
					gridAdapter.notifyDataSetChanged();
				} else {
					showToast(getString(R.string.select_image), true);
					return;
				}
			}
		}
	}

	/**
	 * Sends one image to the external editor with a custom action and request code 33, so a
	 * successful return re-queries through onActivityResult. Pager mode checks the package with
	 * isPackageVersionAbove; grid mode checks only that it is installed and sends just the first
	 * selected image.
	 */
	public void clickFx(View v) {
		if (pager.isShown()) {
			if (pageLoaded == null) {
				return;
			}
			if (!CameraUtils.isPackageVersionAbove(getApplicationContext(), "com.joeware.android.gpulumera")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.joeware.android.gpulumera"));
				startActivity(intent);
			} else {
				if (images == null || images.size() == 0) {
					return;
				}
				int position = selectedPosition;
				try {
					Intent intent = new Intent("com.elvaren.edit.SEND");
					intent.setType("image/jpeg");
					intent.putExtra("isFromFBM", true);
					intent.putExtra("isFromAi", true);
					intent.setPackage("com.joeware.android.gpulumera");
					intent.putExtra(Intent.EXTRA_STREAM, ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, images.get(position).getId()));
					startActivityForResult(intent, 33);

					Logger.error("send fx success " + position);

				} catch (Exception e) {
					Logger.error("send fx fail : " + e.getLocalizedMessage());
				}
			}
		} else {
			if (!hasSelectedImages()) {
				return;
			}
			for (int i = 0; i < images.size(); i++) {
				if (images.get(i).isSelected()) {
					if (!CameraUtils.isPackageInstalled(getApplicationContext(), "com.joeware.android.gpulumera")) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id=com.joeware.android.gpulumera"));
						startActivity(intent);
					} else {
						try {
							Intent intent = new Intent("com.elvaren.edit.SEND");
							intent.setType("image/jpeg");
							intent.putExtra("isFromFBM", true);
							intent.putExtra("isFromAi", true);
							intent.setPackage("com.joeware.android.gpulumera");
							intent.putExtra(Intent.EXTRA_STREAM, ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, images.get(i).getId()));
							startActivityForResult(intent, 33);
						} catch (Exception e) {}
					}
					return;
				}
			}
		}
	}

	/**
	 * Runs a synchronous query over all images on the calling thread. Because rows come newest
	 * first, the first row of each bucket supplies that folder's path. Example: rows in buckets A,
	 * B, A, C give folders A, B and C, logged with idx 1, 2 and 3.
	 */
	private void loadFolders() {
		folders.clear();
		final String[] columns = { Media._ID, Media.BUCKET_DISPLAY_NAME, Media.DATA };
		Cursor cur = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, columns, null, null, "datetaken DESC, date_modified DESC, date_added DESC");
		HashMap<String, String> folderIndex = new HashMap<String, String>();
		int count = 0;
		int bucketColumn = cur.getColumnIndex(Media.BUCKET_DISPLAY_NAME);
		int dataColumn = cur.getColumnIndex(Media.DATA);
		if (cur.moveToFirst()) {
			do {
				String bucket = cur.getString(bucketColumn);
				if (!folderIndex.containsValue(bucket)) {
					folderIndex.put(count + "", bucket);
					count++;

					String data = cur.getString(dataColumn);

					Folder folder = new Folder();
					folder.setName(bucket);
					folder.setPath(data);

					folders.add(folder);
					Log.e("ListingImages", "!!!! bucket=" + bucket + "  idx=" + count);
				}
			} while (cur.moveToNext());
		}
		cur.close();
	}

	/**
	 * Consumes the first press of the menu key; repeats and other keys go on to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_MENU) && event.getRepeatCount() == 0) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void setShadowVisible(boolean visible) {
		if (visible) {
			animateShadow(true);
		} else {
			animateShadow(false);
		}
	}

	/**
	 * Showing slides the shadow in from the right over 1000 ms and makes it visible when the
	 * animation starts; hiding fades it out to the right over 250 ms and hides it only at the end.
	 */
	private void animateShadow(boolean isShow) {
		if (isShow) {
			AnimationBuilder.create(AnimationType.SlideInRight).duration(1000).listener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {
					layoutShadow.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animator animator) {

				}

				@Override
				public void onAnimationCancel(Animator animator) {

				}

				@Override
				public void onAnimationRepeat(Animator animator) {

				}
			}).start(layoutShadow);
		} else {
			AnimationBuilder.create(AnimationType.FadeOutRight).duration(250).listener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {}

				@Override
				public void onAnimationEnd(Animator animator) {
					layoutShadow.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationCancel(Animator animator) {}

				@Override
				public void onAnimationRepeat(Animator animator) {}
			}).start(layoutShadow);
		}
	}

	/**
	 * Shows the message in an in-layout TextView rather than a system Toast: teal background for
	 * success, red otherwise. It fades in over 500 ms, waits 700 ms, flips out over 500 ms and is
	 * then GONE, about 1.7 s in all.
	 */
	private void showToast(String message, boolean isSuccess) {
		toastView.setText(message);
		if (isSuccess) {
			toastView.setBackgroundColor(Color.parseColor("#68c5c1"));
		} else {
			toastView.setBackgroundColor(Color.parseColor("#ff4444"));
		}
		AnimationBuilder.create(AnimationType.FadeIn).duration(500).listener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				toastView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				AnimationBuilder.create(AnimationType.FlipOutX).duration(500).delay(700).listener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {}

					@Override
					public void onAnimationEnd(Animator animator) {
						toastView.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationCancel(Animator animator) {}

					@Override
					public void onAnimationRepeat(Animator animator) {}
				}).start(toastView);
			}

			@Override
			public void onAnimationCancel(Animator animator) {}

			@Override
			public void onAnimationRepeat(Animator animator) {}
		}).start(toastView);
	}

	/**
	 * Closes the folder panel with the slide-out animation if it is showing; otherwise does
	 * nothing.
	 */
	public void clickClose(View v) {
		if (layoutFolder.isShown()) {
			layoutFolder.startAnimation(slideOutAnim);
		}
	}

	@Override
	public void onAttachedToWindow() {
		// These window flags are set on every attach. They keep the album full-screen, with the
		// display kept on. It shows over the lock screen only when that needs no credential; a
		// secure lock screen asks to be unlocked first.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		if (!((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).isKeyguardSecure()) getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	}

	/**
	 * Expects the URI to match one row, from which it reads only the id and path, so the new Image
	 * has no date. Inserting at index 0 shifts every position, which growPageArrays mirrors in the
	 * page arrays before the adapters are notified. The cursor is closed in finally even when a
	 * step throws.
	 */
	private void addImageFromUri(Uri uri) {
		Cursor cursor = null;
		try {
			final String[] columns = { Media.DATA, Media._ID };
			cursor = getContentResolver().query(uri, columns, null, null, null);
			cursor.moveToFirst();

			Image image = new Image();
			image.setId(cursor.getInt(cursor.getColumnIndex(Media._ID)));
			image.setPath(cursor.getString(cursor.getColumnIndex(Media.DATA)));
			images.add(0, image);
			growPageArrays();
			if (pagerAdapter != null) {
				pagerAdapter.notifyDataSetChanged();
			}
			if (gridAdapter != null) {
				gridAdapter.notifyDataSetChanged();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * A newly saved image is inserted at index 0 of images, so every cached page view and loaded
	 * flag moves one slot right. Slot 0 stays null/false until the pager instantiates it. When no
	 * query has returned a row yet, the arrays start empty here.
	 */
	private void growPageArrays() {
		if (pageViews == null) {
			pageViews = new ImageView[0];
			pageLoaded = new boolean[0];
			pageViewRefs = new ArrayList<>();
		}
		// Example: with three slots [a, b, c] the arrays become [null, a, b, c]. pageViewRefs is
		// left as it is.
		ImageView[] grownViews = new ImageView[pageViews.length + 1];
		boolean[] grownLoaded = new boolean[pageLoaded.length + 1];
		for (int i = 0; i < pageViews.length; i++) {
			grownViews[i + 1] = pageViews[i];
		}
		pageViews = grownViews;
		for (int i = 0; i < pageLoaded.length; i++) {
			grownLoaded[i + 1] = pageLoaded[i];
		}
		pageLoaded = grownLoaded;
	}

	/**
	 * AsyncQueryHandler runs the query on a worker thread and calls onQueryComplete on the thread
	 * that created the handler, here the main thread, so images is only touched there.
	 */
	private class ImageQueryHandler extends AsyncQueryHandler {

		private int rowCount = 0;
		private boolean scrollToFirst;

		public ImageQueryHandler(ContentResolver cr, boolean scroll) {
			super(cr);
			scrollToFirst = scroll;
		}

		/**
		 * Rebuilds images from the cursor. On the first row the page arrays are recreated at the
		 * cursor's row count; with zero rows they keep their previous sizes. Any exception ends
		 * the loop, keeping the rows read so far.
		 */
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			rowCount = 0;

			images.clear();
			super.onQueryComplete(token, cookie, cursor);
			try {
				while (cursor.moveToNext()) {

					if (rowCount == 0) {
						pageLoaded = new boolean[cursor.getCount()];
						pageViews = new ImageView[cursor.getCount()];
						pageViewRefs = new ArrayList<>();
					}

					int dateColumn = cursor.getColumnIndex(Media.DATE_MODIFIED);
					String date = "";
					// A missing modified-date column leaves the date empty instead of failing.
					if (dateColumn != -1) {
						date = formatDate(cursor.getLong(dateColumn));
					}

					Image image = new Image();
					image.setId(cursor.getInt(cursor.getColumnIndex(Media._ID)));
					image.setPath(cursor.getString(cursor.getColumnIndex(Media.DATA)));
					image.date = date;
					images.add(image);
					// The pager is notified once four rows have been added, so the first pages can
					// show before the remaining rows are read.
					if (rowCount == 3 && pagerAdapter != null) {
						pagerAdapter.notifyDataSetChanged();
					}
					rowCount++;
				}

				cursor.close();
			} catch (Exception e) {}

			if (gridAdapter != null) {
				gridAdapter.notifyDataSetChanged();
			}
			if (pagerAdapter != null) {
				pagerAdapter.notifyDataSetChanged();
			}
			if (pager != null) {
				// scrollToFirst is only true for the re-query after the external editor returns;
				// it moves the pager to index 1 when at least one row came back.
				if (scrollToFirst && rowCount > 0) {
					pager.setCurrentItem(1);
				}
			}
		}

		/**
		 * DATE_MODIFIED is in seconds, so it is multiplied by 1000 for Date, then formatted as
		 * year.month.day with dots in the default time zone.
		 */
		private String formatDate(long time) {
			DateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
			Date date = new Date(time * 1000L);
			return formatter.format(date);
		}
	}

	/**
	 * The constructor runs on the thread that creates the task, here the main thread from the
	 * confirm dialog: it resets the wheel, shows the blocking progress overlay and closes the
	 * dialog.
	 */
	private class DeleteImagesTask extends BackgroundTask<Void, Integer, Void> {

		// Taken on the main thread: the background work reads only these lists, and images and
		// folders are changed on the main thread, in onPostExecute.
		private final ArrayList<Image> shown = new ArrayList<Image>(images), deleted = new ArrayList<Image>();

		public DeleteImagesTask() {
			progressWheel.setProgress(0);
			layoutProgress.setVisibility(View.VISIBLE);
			confirmDialog.dismiss();

		}

		/**
		 * Collects the selected images from the snapshot and deletes them one by one, reporting
		 * progress in degrees of a 360-degree wheel.
		 */
		@Override
		protected Void doInBackground(Void... voids) {
			ArrayList<Image> imageList = new ArrayList<Image>();
			int i = 0;

			for (i = 0; i < shown.size(); i++) {
				if (shown.get(i).isSelected()) {
					imageList.add(shown.get(i));
				}
			}

			// Example: four selected images give 90 per step, so progress reads 0, 90, 180 and 270
			// after each successful delete.
			float delta = 360f / imageList.size();

			for (i = 0; i < imageList.size(); i++) {

				// Entries with the id -99 are skipped. They are neither deleted nor removed from
				// images.
				if (imageList.get(i).getId() == -99) {
					continue;
				}
				Uri uri;
				try {
					uri = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, imageList.get(i).getId());
					getContentResolver().delete(uri, null, null);
					getContentResolver().notifyChange(uri, null);
					publishProgress((int) (i * delta));
					// Only images whose delete call did not throw are recorded, so failed ones
					// stay in the list shown.
					deleted.add(imageList.get(i));
				} catch (Exception e) {
					continue;
				}
			}

			return null;
		}

		protected void setProgressValue(Integer... values) {
			progressWheel.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// Removal is by object, so an image that the save receiver added meanwhile stays.
			images.removeAll(deleted);
			// When the bucket is now empty its folder entry is removed, as in removeImageAt.
			if (images.size() == 0 && folders != null) {
				for (int i = 0; i < folders.size(); i++) {
					if (folders.get(i).getName().equals(bucketName)) {
						folders.remove(i);
					}
				}
			}
			gridAdapter.notifyDataSetChanged();
			Log.e("Mia", "call onPostExecute");
            layoutProgress.setVisibility(View.INVISIBLE);
			// Ends selection mode, hides the overlay and the shadow, and clears Glide's memory
			// cache after the grid has been told to redraw.
			selectionMode = false;
			setShadowVisible(false);
			Glide.get(ActivityAlbum.this).clearMemory();
		}

		/**
		 * Runs on the main thread for each published value and moves the wheel to it.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			setProgressValue(values);
		}
	}

	/**
	 * One page per entry of images, each recorded in pageViews/pageLoaded at its position.
	 * getItemPosition returns POSITION_NONE, so every notifyDataSetChanged destroys and recreates
	 * all live pages, and no state is saved or restored.
	 */
	private class AlbumPagerAdapter extends PagerAdapter {

		private LayoutInflater inflater;

		AlbumPagerAdapter() {
			inflater = getLayoutInflater();
		}

		/**
		 * For each loaded slot it detaches drawable callbacks, drops the image and background and
		 * marks the slot free, then clears the image loader's memory cache and hands the weak
		 * references to BitmapRecycler.
		 */
		public void recycleAllPages() {
			if (pageViews == null) {
				return;
			}
			for (int i = 0; i < pageViews.length; i++) {
				if (pageLoaded[i]) {
					if (pageViews[i] != null) {
						if (pageViews[i].getBackground() != null) {
							pageViews[i].getBackground().setCallback(null);
						}
						pageViews[i].setImageDrawable(null);
					}
					if (pageViews[i].getBackground() != null) {
						pageViews[i].getBackground().setCallback(null);
					}
					pageViews[i].setBackgroundDrawable(null);
					pageViews[i] = null;
					pageLoaded[i] = false;
				}
			}
			imageLoader.clearMemoryCache();
			BitmapRecycler.recycle(pageViewRefs);
		}

		/**
		 * The page's slot is recycled before its view is removed from the pager, so no bitmap
		 * stays referenced from pageViews.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			Log.d("DESTROY", "destroying view at position " + position);
			View view = (View) object;
			recyclePage(position);
			((ViewPager) container).removeView(view);

		}

		/**
		 * Does nothing when images is empty or the position is beyond the arrays; otherwise frees
		 * that one slot the same way recycleAllPages does.
		 */
		public void recyclePage(int position) {
			if (images == null || images.size() == 0) {
				return;
			}
			if (position < pageViews.length) {
				if (pageViews[position] != null) {
					if (pageViews[position].getBackground() != null) {
						pageViews[position].getBackground().setCallback(null);
					}
					pageViews[position].setImageDrawable(null);
					if (pageViews[position].getBackground() != null) {
						pageViews[position].getBackground().setCallback(null);
					}
					pageViews[position].setBackgroundDrawable(null);
					pageViews[position] = null;
				}
				pageLoaded[position] = false;
				pageViews[position] = null;
			}
		}

		/**
		 * Follows images directly, so rows appear as pages as soon as they are added and the pager
		 * is notified.
		 */
		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			if (images == null || images.size() == 0) {
				return null;
			}
			if (position >= images.size()) {
				return null;
			}
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			assert imageLayout != null;
			final ImageView imageView = imageLayout.findViewById(R.id.image);
			final ProgressBar loadingBar = imageLayout.findViewById(R.id.loading);
			imageLayout.setTag(imageView);

			imageLoader.displayImage("file://" + images.get(position).getPath(), imageView, displayOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					loadingBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					String message = null;
					switch (failReason.getType()) {
						case IO_ERROR:
							message = "Input/Output error";
							break;
						case DECODING_ERROR:
							message = "Image can't be decoded";
							break;
						case NETWORK_DENIED:
							message = "Downloads are denied";
							break;
						case OUT_OF_MEMORY:
							message = "Out Of Memory error";
							break;
						case UNKNOWN:
							message = "Unknown error";
							break;
					}
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					loadingBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					loadingBar.setVisibility(View.GONE);
				}
			});
			pageViews[position] = imageView;
			pageLoaded[position] = true;
			pageViewRefs.add(new WeakReference<View>(imageView));

			view.addView(imageLayout, 0);
			return imageLayout;
		}

		/**
		 * Only updates selectedPosition when both the page object and the container are non-null,
		 * so a null page never becomes the current image.
		 */
		@Override
		public void setPrimaryItem(View container, int position, Object object) {
			if (position != selectedPosition && object != null && container != null) {
				selectedPosition = position;
			}
		}

		/**
		 * The page key returned by instantiateItem is the inflated layout, so the match is by
		 * identity with that view.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		/**
		 * Marks every page as changed so that all are rebuilt after the list changes; positions
		 * are never kept across notifications.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

	}
}

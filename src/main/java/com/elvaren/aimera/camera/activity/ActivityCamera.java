package com.elvaren.aimera.camera.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvaren.aimera.base.TitledFragment;
import com.elvaren.aimera.camera.R;
import com.elvaren.aimera.camera.ad.ActivityNativeAd;
import com.elvaren.aimera.camera.ads.AdGifManager;
import com.elvaren.aimera.camera.ads.NativeAdLoader;
import com.elvaren.aimera.camera.edit.ActivityInsta;
import com.elvaren.aimera.camera.filter.LookupFilterFactory;
import com.elvaren.aimera.camera.gallery.ActivityAlbum;
import com.elvaren.aimera.camera.log.Logger;
import com.elvaren.aimera.camera.preview.CameraPreview;
import com.elvaren.aimera.camera.screen.SizeProviderFactory;
import com.elvaren.aimera.camera.setting.ActivitySetting;
import com.elvaren.aimera.camera.sticker.ActivitySticker;
import com.elvaren.aimera.camera.ui.FocusRectangle;
import com.elvaren.aimera.camera.ui.GuideOverlayView;
import com.elvaren.aimera.camera.ui.ZoomView;
import com.elvaren.aimera.camera.util.CameraUtils;
import com.elvaren.aimera.camera.util.DisplayHelper;
import com.elvaren.aimera.camera.util.LocationHelper;
import com.elvaren.aimera.ogles.PreviewRenderer;
import com.elvaren.aimera.ogles.PreviewSurface;
import com.elvaren.aimera.ogles.PreviewSurfaceFactory;
import com.elvaren.base.consent.ConsentHelper;
import com.talralin.gdpr.ADXGDPR;
import com.talralin.nativead.CloseAdFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import it.sephiroth.android.library.widget.HListView;

/**
 * The launcher: the camera screen. It fills CameraState from the "s_lumera" preferences, the launch
 * intent and the display, shows the camera preview, saves each photo under Pictures/aimera (the
 * "aimera" bucket that the album opens) and opens the other screens.
 */
public class ActivityCamera extends BaseCameraActivity implements SurfaceHolder.Callback {

    /**
     * Request code for the camera and storage permission request. onPermissionsGranted opens the
     * camera whatever code comes back.
     */
    public static final int REQUEST_CAMERA = 1;
    /** Started for a result with this code, the album hands back a messaging app's reply. */
    public static final int REQUEST_ALBUM = 2;
    /** Started for a result with this code, the sticker screen's RESULT_OK saves StickerState.STICKER_BITMAP. */
    public static final int REQUEST_STICKER = 3;
    /** Started for a result with this code, the native ad screen's RESULT_OK says its ad was used. */
    public static final int REQUEST_NATIVE_AD = 2333;

    /** The exit dialog's native ad unit. */
    private static final String CLOSE_AD_UNIT_ID = "YOUR_CLOSE_AD_UNIT_ID";
    /**
     * onResume opens the camera only when none of these is missing.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public final CameraPreview preview = new CameraPreview();
    public final PreviewRenderer renderer = new PreviewRenderer();
    private PreviewSurface previewSurface;
    /**
     * Non-null only between surfaceCreated and surfaceDestroyed. openCamera binds the display only
     * while it is set.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * Which camera openCamera opens. clickSwitch flips it.
     */
    private boolean front;

    /** The chosen filter's title, which the saved file's name carries after "__aimera__". */
    public String filterName;
    /** The file of the last saved photo, which the editor and the sticker screen open. */
    public String lastPhotoPath;
    private TextView filterNameText;
    private TitledFragment consentFragment;

    // Filter strip and camera controls.
    private FilterAdapter filterAdapter;
    /**
     * Starts on the classic set; the values match the category buttons' tags in clickCategory.
     */
    private int filterCategory = 44;
    private FocusRectangle focusRectangle;
    private ZoomView zoomView;
    private GuideOverlayView guideOverlay;
    /**
     * Only ever 0 or 1, since clickGrid flips it with 1 - guideline.
     */
    private int guideline;
    private GridView shutterGrid;
    private ShutterAdapter shutterAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        // Must run before the geotag check below, which reads CameraState.isGeoTag.
        loadSettings();
        // With geotag saved on and the location permission granted, a fix becomes the photos' location.
        if (CameraState.isGeoTag && countMissingPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}) == 0) {
            new LocationHelper().requestLocation(this, new LocationHelper.LocationCallback() {
                @Override
                public void onLocation(Location location) {
                    CameraState.location = location;
                }
            });
        }
        readEntryModes(getIntent());
        // Must run before initFilterStrip, whose strip height and margin come from the filter area
        // and bar sizes set here.
        initSizes();

        // Index 0 of the classic titles is the unfiltered entry. The string resource is used only
        // if the array is null.
        filterName = CameraState.classicTitles != null ? CameraState.classicTitles[0] : getString(R.string.camera_filter_default);
        filterNameText = findViewById(R.id.tv_filter_name);
        filterNameText.setText(filterName);
        initFilterStrip();
        initControls();

        previewSurface = PreviewSurfaceFactory.create(preview);
        SurfaceView surfaceView = previewSurface.createSurfaceView(this);
        // Registered before the view is added, so surfaceCreated sees the first surface and stores
        // its holder.
        surfaceView.getHolder().addCallback(this);
        ((FrameLayout) findViewById(R.id.layout_preview)).addView(surfaceView);

        // If the permissions are already granted, onResume opens the camera; otherwise
        // onPermissionsGranted does.
        requestIfNeeded(PERMISSIONS, REQUEST_CAMERA);
        initConsent();
        initCloseAd();
        initIconAd();
    }

    /** The native ad is loaded at launch; AdGifManager's GIF shows as the icon that opens it. */
    private void initIconAd() {
        NativeAdLoader.getInstance(this).loadNativeAd();
        AdGifManager gifManager = AdGifManager.getInstance();
        gifManager.load(this, null);
        gifManager.showRandomGif(this);
        // Without a decoded GIF the icon layout is not made visible here.
        if (gifManager.getGifDecoder() == null) {
            return;
        }
        Drawable icon = gifManager.getGifDecoder().getDrawable(getResources());
        ((ImageView) findViewById(R.id.iv_iconAdPresent)).setImageDrawable(icon);
        // A GIF drawable that is not Animatable shows as a still image.
        if (icon instanceof Animatable) {
            ((Animatable) icon).start();
        }
        findViewById(R.id.layout_iconAd).setVisibility(View.VISIBLE);
    }

    public void clickIconAd(View v) {
        startActivityForResult(new Intent(this, ActivityNativeAd.class), REQUEST_NATIVE_AD);
    }

    /** The exit dialog's ad is set up and loaded at launch, so that it is ready when back is pressed. */
    private void initCloseAd() {
        CloseAdFactory.init(getApplicationContext(), CLOSE_AD_UNIT_ID, getString(R.string.close_ad_exit_message));
        CloseAdFactory.preloadAd();
    }

    /** Back asks before leaving: confirming finishes the app, cancelling stays on the camera. */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back alone never finishes this screen.
        CloseAdFactory.showCloseAd(this, null, null);
    }

    /** In the EEA, until an answer is saved, the consent screen covers the camera; agreeing saves Confirm. */
    private void initConsent() {
        ConsentHelper.setConsentListener(new ConsentHelper.ConsentListener() {
            @Override
            public void onConsentResolved(boolean isEEA) {
                // Outside the EEA, or once the consent screen has been shown, ads start without
                // showing the screen.
                if (!isEEA || ADXGDPR.wasConsentShowing(ActivityCamera.this)) {
                    // The stored GDPR result is used as an ordinal into ADXConsentState, so the
                    // saved int must follow the enum's order.
                    initAds(isEEA ? ADXGDPR.ADXConsentState.values()[ADXGDPR.getResultGDPR(ActivityCamera.this)] : ADXGDPR.ADXConsentState.ADXConsentStateNotRequired);
                    return;
                }
                // The click listener reads this field, so it is assigned before the fragment can
                // be shown or clicked.
                consentFragment = TitledFragment.create(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ADXGDPR.saveResultGDPR(ActivityCamera.this, ADXGDPR.ADXConsentState.ADXConsentStateConfirm);
                        initAds(ADXGDPR.ADXConsentState.ADXConsentStateConfirm);
                        consentFragment.dismissFragment();
                    }
                });
                // The consent callback can come after the state is saved, when a plain commit
                // would throw. This commit is allowed then, but the fragment may be lost on
                // restore.
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, consentFragment).commitAllowingStateLoss();
            }

            @Override
            public void onConsentFailed() {
            }
        });
        // Called after the listener is set, so the result reaches it.
        ConsentHelper.init(this);
    }

    /** Starts the ad library, which starts MoPub with the exit ad's unit and hands it the consent answer. */
    private void initAds(ADXGDPR.ADXConsentState state) {
        ADXGDPR.initWithSaveGDPRState(this, CLOSE_AD_UNIT_ID, state, new ADXGDPR.ADXConsentListener() {
            @Override
            public void onResult(ADXGDPR.ADXConsentState result) {
            }
        });
    }

    /** The options that the settings screen and the editor store in "s_lumera". */
    private void loadSettings() {
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences prefs = getSharedPreferences("s_lumera", 0);
        CameraState.isOneShotMute = prefs.getBoolean("isOneShotMute", false);
        CameraState.isConShot = prefs.getBoolean("isConShot", false);
        CameraState.isAutoSave = prefs.getBoolean("isAutoSave", false);
        CameraState.isFlipLeft = prefs.getBoolean("isFlipLeft", false);
        CameraState.isSaveOrig = prefs.getBoolean("isSaveOrig", false);
        CameraState.isGeoTag = prefs.getBoolean("isGeoTag", false);
        CameraState.isWaterMark = prefs.getBoolean("isWaterMark", false);
        // The key keeps its boolean-like name but holds an int. The default 0 is the first logo.
        CameraState.selectedWatermark = prefs.getInt("isWaterMarkIndex", 0);
        CameraState.adType = prefs.getInt("adType", 0);
        // Read from the default preferences, not from "s_lumera".
        CameraState.isPolicyWithdraw = sharedPrefs.getBoolean("isPolicyWithdraw", false);
    }

    /** Started to get or pick an image the app is in pick mode; a messaging app's thread token makes a reply. */
    private void readEntryModes(Intent intent) {
        // Both GET_CONTENT and PICK launches put the app in pick mode.
        CameraState.isPickMode = Intent.ACTION_GET_CONTENT.equals(intent.getAction()) || Intent.ACTION_PICK.equals(intent.getAction());
        // Reset at each launch, so a pick from an earlier run does not finish this one.
        CameraState.isImagePicked = false;
        String token = intent.getStringExtra("com.facebook.orca.extra.THREAD_TOKEN");
        CameraState.isMessengerReply = token != null;
        // Empty rather than null when there is no token, so readers need no null check.
        CameraState.threadToken = token != null ? token : "";
    }

    private void initSizes() {
        CameraState.screenSize = SizeProviderFactory.create(this).getScreenSize();
        // The same Point object as screenSize, not a copy, so changing one's fields changes the
        // other.
        CameraState.CameraSpec = CameraState.screenSize;
        DisplayHelper displayHelper = DisplayHelper.getInstance();
        // initLayout does not read its preview dimension.
        displayHelper.initLayout(this, R.dimen.camera_top_height, R.dimen.camera_bottom_height, 0, R.drawable.camera_drag);
        // Read after initLayout. From here on, bottomHeight means the top and bottom bars
        // together.
        CameraState.bottomHeight = CameraState.totalHeight;
        // For example, with a screen height of 1920, topHeight 150 and bottomHeight 450, the
        // bottom bar is 300 high and the filter area starts at 1620.
        CameraState.filterAreaTop = CameraState.screenSize.y - (CameraState.bottomHeight - CameraState.topHeight);
        CameraState.filterAreaBottom = CameraState.filterAreaTop + Math.round(displayHelper.getScaledDimension(this, R.dimen.camera_bottom_height));
        findViewById(R.id.layout_top).getLayoutParams().height = CameraState.topHeight;
        findViewById(R.id.layout_bottom).getLayoutParams().height = CameraState.bottomHeight - CameraState.topHeight;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The album picked a photo for the app that asked for one.
        if (CameraState.isPickMode && CameraState.isImagePicked) {
            setResult(RESULT_OK, new Intent().setData(CameraState.pickedImageUri));
            finish();
        } else if (countMissingPermissions(PERMISSIONS) == 0) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // The camera is released whenever the screen leaves the foreground; onResume reopens it.
        preview.release();
        super.onPause();
    }

    @Override
    protected void onPermissionsGranted(int requestCode) {
        openCamera();
    }

    private void openCamera() {
        // The guard lets onResume and onPermissionsGranted both call this without opening the
        // camera twice.
        if (preview.isOpen()) {
            return;
        }
        preview.open(this, front);
        try {
            renderer.attachTo(preview);
            // If the surface does not exist yet, surfaceCreated binds it once it arrives.
            if (surfaceHolder != null) {
                previewSurface.setPreviewDisplay(surfaceHolder);
            }
        } catch (IOException e) {
            Logger.error("preview : " + e);
        }
        preview.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        // If the camera is not open yet, openCamera binds this holder later.
        if (preview.isOpen()) {
            try {
                previewSurface.setPreviewDisplay(holder);
            } catch (IOException e) {
                Logger.error("preview : " + e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that openCamera never binds a destroyed surface.
        surfaceHolder = null;
    }

    public void clickSwitch(View v) {
        front = !front;
        // Released first, so the isOpen guard in openCamera does not skip opening the other
        // camera.
        preview.release();
        openCamera();
    }

    /** Opens the album, which hands back a messaging app's reply or a picked photo. */
    public void clickAlbum(View v) {
        View layout = findViewById(R.id.layout_camera);
        // The album receives the camera layout's current size in pixels.
        startActivityForResult(new Intent(this, ActivityAlbum.class).putExtra("layoutWidth", layout.getWidth()).putExtra("layoutHeight", layout.getHeight()), REQUEST_ALBUM);
    }

    public void clickShot(View v) {
        if (!preview.isOpen()) {
            return;
        }
        preview.takePicture(!CameraState.isOneShotMute, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // With android.hardware.Camera the preview stops after a picture is taken, so it
                // is restarted before the slower bitmap work.
                preview.startPreview();
                Bitmap photo = CameraUtils.rotateBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), preview.getPictureRotation());
                // Only front-camera shots are mirrored, and only when the flip setting is on.
                // postScale(-1, 1) flips left and right.
                if (preview.isFront() && CameraState.isFlipLeft) {
                    Matrix mirror = new Matrix();
                    mirror.postScale(-1, 1);
                    photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), mirror, false);
                }
                // The watermark is drawn after mirroring, so the logo is never mirrored.
                if (CameraState.isWaterMark) {
                    drawWatermark(photo);
                }
                // Set before saving, so the editor opens this shot even if the save fails.
                CameraState.sourceImage = photo;
                savePhoto(photo);
            }
        });
    }

    public void clickSetting(View v) {
        startActivity(new Intent(this, ActivitySetting.class));
    }

    /** Opens the square editor on the last photo; it writes the square JPEG to the hidden .tempLu folder. */
    public void clickEdit(View v) {
        // Editing needs a shot taken in this run of the screen.
        if (CameraState.sourceImage == null) {
            return;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ".tempLu");
        dir.mkdirs();
        startActivity(new Intent(this, ActivityInsta.class).putExtra("isFromAlbum", 0)
                .putExtra("path", new File(dir, ".orig_insta_img.jpg").getPath()).putExtra("filterName", filterName));
    }

    /** The filter strip, as high as the filter area; a tap on a filter chooses it. */
    private void initFilterStrip() {
        filterAdapter = new FilterAdapter(this, null);
        HListView filterList = findViewById(R.id.lv_filter);
        // The strip is exactly as high as the filter area computed in initSizes.
        filterList.getLayoutParams().height = CameraState.filterAreaBottom - CameraState.filterAreaTop;
        ((FrameLayout.LayoutParams) findViewById(R.id.layout_category).getLayoutParams()).bottomMargin =
                CameraState.bottomHeight - CameraState.topHeight;
        filterList.setAdapter(filterAdapter);
        filterList.setOnItemClickListener(new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> parent, View view, int position, long id) {
                selectFilter(position);
            }
        });
    }

    /** A category button (its tag: 44 classic, 45 selfie, 46 retro, 47 fade) shows that set. */
    public void clickCategory(View v) {
        // Each category button's tag must be a numeric string; any other tag throws
        // NumberFormatException.
        filterCategory = Integer.parseInt((String) v.getTag());
        filterAdapter.setCategory(filterCategory);
        filterAdapter.notifyDataSetChanged();
    }

    /** Marks the filter in its category, hands its chain to the renderer and names the next capture. */
    private void selectFilter(int position) {
        // Filter indices are list positions offset by 200; for example, position 3 is filter 203.
        // The adapter, the factory and the title lookup all take this offset index.
        int index = position + 200;
        if (filterCategory == 44) {
            filterAdapter.setClassicSelection(index);
        } else if (filterCategory == 46) {
            filterAdapter.setRetroSelection(index);
        } else if (filterCategory == 47) {
            filterAdapter.setFadeSelection(index);
        } else {
            filterAdapter.setSelfieSelection(index);
        }
        filterAdapter.notifyDataSetChanged();
        renderer.setFilter(LookupFilterFactory.getInstance().createFilter(this, filterCategory, index));
        // Kept so that the next saved file's name carries this filter's title.
        filterName = filterAdapter.getFilterTitle(index);
        filterNameText.setText(filterName);
    }

    /** Tap to focus and pinch to zoom on the preview, the grid and the shutter picker. */
    private void initControls() {
        focusRectangle = findViewById(R.id.v_focus);
        zoomView = findViewById(R.id.v_zoom);
        guideOverlay = findViewById(R.id.v_guide);
        final GestureDetector tapDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                focusAt((int) e.getX(), (int) e.getY());
                return true;
            }
        });
        final ScaleGestureDetector pinchDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            private float scale;
            private int startLevel;

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning false when the camera is closed or cannot zoom makes the detector drop
                // the rest of this pinch.
                if (!preview.isOpen() || preview.getMaxZoom() == 0) {
                    return false;
                }
                zoomView.setMaxZoom(preview.getMaxZoom());
                zoomView.setMaxRectSize(CameraState.screenSize.x);
                // Scale restarts at 1 for each pinch, so the levels are counted from the level at
                // the pinch's start.
                scale = 1f;
                startLevel = zoomView.getZoomLevel();
                zoomView.setZoomMode(10);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each tenth of pinch scale is one zoom level, which ZoomView shows as 0.1x.
                scale *= detector.getScaleFactor();
                // For example, from level 5 a pinch to 1.34x gives 5 + round(3.4) = 8. A pinch to
                // 0.4x gives 5 - 6, which is clamped to 0. The level always stays between 0 and
                // the camera's maximum.
                int level = Math.max(0, Math.min(zoomView.getMaxZoom(), startLevel + Math.round((scale - 1f) * 10)));
                preview.setZoom(level);
                zoomView.setZoomLevel(level);
                zoomView.invalidate();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                zoomView.setZoomMode(11);
                zoomView.invalidate();
            }
        });
        focusRectangle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both detectors see every event. Returning true keeps the rest of each gesture
                // coming to this view.
                pinchDetector.onTouchEvent(event);
                tapDetector.onTouchEvent(event);
                return true;
            }
        });

        shutterAdapter = new ShutterAdapter(this);
        shutterGrid = findViewById(R.id.gv_shutter);
        shutterGrid.setAdapter(shutterAdapter);
        shutterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is the shutter number; showShutter loads drawable
                // shutter_<position>.
                CameraState.selectedShutter = position;
                shutterAdapter.notifyDataSetChanged();
                shutterGrid.setVisibility(View.GONE);
                showShutter();
            }
        });
        showShutter();
    }

    /** Shows focusing at the tapped point, then success or failure as the camera's autofocus ends. */
    private void focusAt(int x, int y) {
        if (!preview.isOpen()) {
            return;
        }
        focusRectangle.showFocus(301, x, y);
        preview.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                focusRectangle.setFocusState(success ? 303 : 302);
            }
        });
    }

    /** The grid button switches the rule-of-thirds guidelines on and off. */
    public void clickGrid(View v) {
        guideline = 1 - guideline;
        guideOverlay.setGuidelines(guideline);
    }

    /** The shutter button opens and closes the shutter picker. */
    public void clickShutterPicker(View v) {
        shutterGrid.setVisibility(shutterGrid.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /** The shot button shows the chosen shutter, shutter_<selectedShutter>. */
    private void showShutter() {
        findViewById(R.id.btn_shot).setBackgroundResource(
                getResources().getIdentifier("shutter_" + CameraState.selectedShutter, "drawable", getPackageName()));
    }

    /** Draws logo_<selectedWatermark> in the bottom-right corner, sized as the editor draws it. */
    private void drawWatermark(Bitmap photo) {
        int logoId = getResources().getIdentifier("logo_" + CameraState.selectedWatermark, "drawable", getPackageName());
        // No logo drawable for the index, for example -1 for none, leaves the photo unchanged.
        if (logoId == 0) {
            return;
        }
        Bitmap logo = BitmapFactory.decodeResource(getResources(), logoId);
        // For example, a 3000 px wide photo with a logo below index 9 gets a logo 600 px wide; a
        // 300 px logo is scaled by 2. Logos from index 9 take 17%, which is 510 px.
        float scale = photo.getWidth() * (CameraState.selectedWatermark < 9 ? 0.20f : 0.17f) / logo.getWidth();
        Matrix logoMatrix = new Matrix();
        logoMatrix.postScale(scale, scale);
        // A 15 dp margin in the screen's density, applied in photo pixels.
        int offsetPx = CameraUtils.dpToPixels(15, getResources());
        // Translated after scaling, so the offsets are in photo pixels. For example, a 3000×4000
        // photo, a logo scaled to 600×200 and a 45 px margin put the logo at (2355, 3755).
        logoMatrix.postTranslate(photo.getWidth() - logo.getWidth() * scale - offsetPx, photo.getHeight() - logo.getHeight() * scale - offsetPx);
        // Bitmap filtering smooths the scaled logo.
        new Canvas(photo).drawBitmap(logo, logoMatrix, new Paint(Paint.FILTER_BITMAP_FLAG));
    }

    /**
     * Saves the bitmap as a new JPEG under Pictures/aimera, named after the time and the chosen
     * filter, adds it to the media store and tells the album; returns its media store uri.
     */
    public Uri savePhoto(Bitmap bitmap) {
        // This time names the file and is stored as DATE_TAKEN, including any bumps made below.
        long time = System.currentTimeMillis();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "aimera");
        dir.mkdirs();
        File file = new File(dir, CameraUtils.formatImageName(time) + "__aimera__" + filterName + ".jpg");
        // Names tell seconds apart: a second photo within the same second takes the next free one.
        while (file.exists()) {
            time += 1000;
            file = new File(dir, CameraUtils.formatImageName(time) + "__aimera__" + filterName + ".jpg");
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Logger.error("save : " + e);
            // Returns null when the JPEG cannot be written; nothing is added to the media store
            // then.
            return null;
        }
        // The EXIF data is written after the JPEG stream is closed, since ExifInterface rewrites
        // the file itself. A location is written only once a fix has arrived.
        if (CameraState.isGeoTag && CameraState.location != null) {
            writeLocation(file.getPath(), CameraState.location);
        }
        ContentValues values = new ContentValues();
        values.put(Media.DATA, file.getPath());
        values.put(Media.MIME_TYPE, "image/jpeg");
        values.put(Media.DATE_TAKEN, time);
        Uri uri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
        // Set only after a successful write, so the sticker screen always opens a file that
        // exists.
        lastPhotoPath = file.getPath();
        sendBroadcast(new Intent("com.elvaren.aimera.camera.receivedSaving").putExtra("uri", uri.toString()));
        return uri;
    }

    private static void writeLocation(String path, Location location) {
        try {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toExifDegrees(location.getLatitude()));
            // The hemisphere is carried by the reference tag, since toExifDegrees drops the sign.
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, location.getLatitude() < 0 ? "S" : "N");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toExifDegrees(location.getLongitude()));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, location.getLongitude() < 0 ? "W" : "E");
            exif.saveAttributes();
        } catch (IOException e) {
            Logger.error("exif : " + e);
        }
    }

    /** Degrees, minutes and seconds as EXIF rationals, e.g. 37.5 gives "37/1,30/1,0/1000". */
    private static String toExifDegrees(double value) {
        // The sign is dropped here. For example, 37.7749 gives "37/1,46/1,29640/1000", that is 46
        // minutes and 29.64 seconds.
        value = Math.abs(value);
        int degrees = (int) value;
        value = (value - degrees) * 60;
        int minutes = (int) value;
        return degrees + "/1," + minutes + "/1," + Math.round((value - minutes) * 60000) + "/1000";
    }

    /** Opens the sticker screen on the last photo; it draws into StickerState.STICKER_BITMAP, a mutable copy. */
    public void clickSticker(View v) {
        // Stickers need a photo saved in this run of the screen.
        if (lastPhotoPath == null) {
            return;
        }
        Bitmap photo = BitmapFactory.decodeFile(lastPhotoPath);
        StickerState.STICKER_BITMAP = photo.copy(Bitmap.Config.ARGB_8888, true);
        // The sticker screen's area: the screen below its top bar and above its sticker strip.
        startActivityForResult(new Intent(this, ActivitySticker.class).putExtra("path", lastPhotoPath)
                .putExtra("layoutWidth", CameraState.screenSize.x)
                .putExtra("layoutHeight", CameraState.screenSize.y - CameraState.bottomHeight)
                .putExtra("bitWidth", photo.getWidth()).putExtra("bitHeight", photo.getHeight()), REQUEST_STICKER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled screen changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_STICKER) {
            // The stickered bitmap is saved as a new file, named after the current filter; the
            // earlier photo stays.
            savePhoto(StickerState.STICKER_BITMAP);
        } else if (requestCode == REQUEST_ALBUM && data != null) {
            // The album's reply to a messaging app goes back to the app that started this screen.
            setResult(RESULT_OK, data);
            finish();
        } else if (requestCode == REQUEST_NATIVE_AD && !NativeAdLoader.getInstance(this).hasNativeAd()) {
            NativeAdLoader.getInstance(this).loadNativeAd();
        }
    }
}

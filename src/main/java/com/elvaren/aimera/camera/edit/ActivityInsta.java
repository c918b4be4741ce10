/*
 * Lets the user frame a photo inside a square, pick a background fill and, for camera shots, a
 * corner watermark, then composites the square into a JPEG and hands it to a share intent.
 * onCreate sizes the views from the dimensions held in CameraState. onResume runs once: camera
 * images (fromAlbum 0) go straight to setupEditor, and album images are decoded from origPath
 * first. setupEditor builds the overlay bitmap, adds the finger view holding the photo and starts
 * BlurTask, which supplies the colour palette and blurred background. clickOk renders the screen
 * area into a bitmap, crops the square into overlayBitmap, adds the watermark and calls
 * saveAndShare. overlayBitmap serves as both the on-screen watermark preview and the output image,
 * so the preview is redrawn after every share.
 */
package com.elvaren.aimera.camera.edit;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elvaren.aimera.camera.R;
import com.elvaren.aimera.camera.activity.CameraState;
import com.elvaren.aimera.camera.activity.LogoAdapter;
import com.elvaren.aimera.camera.log.Logger;
import com.elvaren.aimera.camera.ui.BluredColorImageView;
import com.elvaren.aimera.camera.ui.RotateImageView;
import com.elvaren.aimera.camera.ui.SingleFingerView;
import com.elvaren.aimera.camera.util.BlurHelper;
import com.elvaren.aimera.camera.util.CameraUtils;
import com.elvaren.aimera.camera.util.ColorPalette;
import com.elvaren.aimera.camera.util.WeakHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActivityInsta extends Activity {
    /**
     * Side length in pixels of the square image area. It equals the screen width and is also the
     * size of overlayBitmap.
     */
    private int imageSize;
    private int screenHeight;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private WeakHandler handler = new WeakHandler(new WeakHandler.MessageListener() {
        @Override
        public void onMessage(Message msg) {
        }
    });

    // imageview related
    ImageLoadingListener loadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            CameraState.sourceImage = loadedImage;
            // load finger view
            fingerView.setImage(CameraState.sourceImage);
            loadingView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }
    };

    private String imagePath;
    private String origPath;
    /**
     * 0 means a camera image whose bitmap is already in CameraState.sourceImage. 1 and 2 mean an
     * album image decoded from origPath. Any other value leaves the editor unset, so the touch
     * handler and the buttons find fingerView and overlayCanvas null.
     */
    private int fromAlbum;
    /**
     * Target decode size for album images, 1080 by 1440 when the intent omits it.
     */
    private int layoutWidth;
    private int layoutHeight;
    /**
     * Makes onResume do its setup only once per activity instance, however often the activity
     * resumes.
     */
    private boolean initialized;


    // mode related
    private final int modeDefault = 1;
    private final int modeOff = 0;
    /**
     * Toggled by clickZoom between modeOff (0) and modeDefault (1) and passed on to fingerView.
     */
    private int zoomMode = modeOff;
    /**
     * Used by clickBackgroud as the state after the last step of the background cycle, so the next
     * tap starts again at white.
     */
    private final int modeNone = 0;

    // watermark
    private RelativeLayout logoLayout;
    private HListView logoList;
    private LogoAdapter logoAdapter;

    // background modes
    private final int stepOne = 1;
    private final int stepTwo = 2;
    private final int stepThree = 3;
    private final int stepFour = 4;
    private final int stepFive = 5;
    private final int stepSix = 6;
    private final int stepSeven = 7;
    /**
     * Records which fill was applied last in the clickBackgroud cycle. stepOne means white,
     * stepTwo black, stepThree to stepFive the three palette colours and stepSix to modeNone the
     * three blur tints. BlurTask sets it to stepSix.
     */
    private int backgroundMode = stepOne;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private Resources resources;
    /**
     * Draws into overlayBitmap. Every drawLogoWatermark and clickOk starts by clearing the whole
     * canvas.
     */
    private Canvas overlayCanvas;
    private Bitmap overlayBitmap;
    /**
     * Decoded watermark drawable. drawLogoWatermark recycles and re-decodes it, and clickOk reuses
     * the last decoded one for the output.
     */
    private Bitmap logoBitmap;

    /**
     * Alpha 200 of 255 makes the watermark slightly translucent in both the preview and the
     * output.
     */
    private Paint logoPaint;
    private Paint bitmapPaint;
    private DisplayImageOptions displayOptions;

    // layouts
    private LinearLayout menuLayout;
    private LinearLayout loadingView;
    private RelativeLayout imageLayout;
    private RotateImageView goBackButton;
    private ImageView logoImage;

    private BluredColorImageView backgroundView;
    private SingleFingerView fingerView;

    private RotateImageView colorButton;

    private RotateImageView okButton;

    private RotateImageView closeButton;

    private RotateImageView zoomButton;

    private Bitmap blurBitmap;
    private ColorPalette colorPalette;
    private String filterName;
    private GestureDetector gestureDetector;
    private Animation slideUpAnim;
    private Animation slideDownAnim;
    /**
     * Watermark index captured when the picker opens.
     */
    private int savedWaterMarkIndex;
    private ImageView cornerTop;
    private ImageView cornerBottom;
    // offset for centering the hlist
    private int logoScrollOffset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insta);

        // The editor is kept so the item click handler can store the chosen watermark index under
        // "isWaterMarkIndex".
        prefs = getSharedPreferences("s_lumera", 0);
        prefsEditor = prefs.edit();

        backgroundView = findViewById(R.id.iv_background);
        loadingView = findViewById(R.id.loading);

        menuLayout = findViewById(R.id.layout_menu);
        goBackButton = findViewById(R.id.btn_go_back);

        imageLayout = findViewById(R.id.layout_image);

        logoImage = findViewById(R.id.iv_logo);

        cornerTop = findViewById(R.id.corver_top);
        cornerBottom = findViewById(R.id.corver_bottom);

        // top menu resizing
        ViewGroup.LayoutParams topParams = goBackButton.getLayoutParams();
        // The back button takes the top bar height, and the menu takes the rest of the bottom area
        // (bottomHeight - topHeight).
        topParams.height = CameraState.topHeight;
        goBackButton.setLayoutParams(topParams);

        ViewGroup.LayoutParams params = menuLayout.getLayoutParams();
        params.height = (CameraState.bottomHeight - CameraState.topHeight);
        menuLayout.setLayoutParams(params);

        // height of the area above and below the square image
        int stripHeight = (int) ((CameraState.screenSize.y - CameraState.bottomHeight - CameraState.screenSize.x) / 2.0f);

        imageSize = CameraState.screenSize.x;
        screenHeight = CameraState.screenSize.y;

        // Both strips get stripHeight. With a 1080x1920 screen and bottomHeight 400, each strip is
        // (1920-400-1080)/2 = 220 px, leaving exactly 1080 px for the square between them.
        ViewGroup.LayoutParams cornerParamsTop = cornerTop.getLayoutParams();
        cornerParamsTop.height = stripHeight;
        cornerTop.setLayoutParams(cornerParamsTop);

        ViewGroup.LayoutParams cornerParamsBottom = cornerBottom.getLayoutParams();
        cornerParamsBottom.height = stripHeight;
        cornerBottom.setLayoutParams(cornerParamsBottom);

        // Output path for camera images. An album share replaces it with a temp path. filterName
        // is forced to non-null because saveAndShare calls equals on it.
        imagePath = getIntent().getStringExtra("path");
        filterName = getIntent().getStringExtra("filterName");
        if (filterName == null) {
            filterName = "";
        }

        // gesture listener
        gestureDetector = new GestureDetector(this, new TapGestureListener());

        // loading animations
        slideUpAnim = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        // The picker becomes visible only when slide-up ends, so scrollLogoListToSelected, which
        // returns early while the layout is hidden, can scroll here.
        slideUpAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                logoLayout.setVisibility(View.VISIBLE);
                scrollLogoListToSelected();
            }
        });

        // The picker is hidden only when the animation finishes, so isShown stays true during the
        // slide-down.
        slideDownAnim = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        slideDownAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                logoLayout.setVisibility(View.INVISIBLE);
            }
        });


        // No memory or disk caching, exact scaling to the requested ImageSize, full ARGB_8888
        // colour, and EXIF orientation applied when decoding album files.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisc(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .considerExifParams(true)
                .build();

        initialized = false;

        resources = getResources();

        // paint
        logoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        logoPaint.setFilterBitmap(true);
        logoPaint.setDither(true);
        logoPaint.setAlpha(200);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        logoLayout = findViewById(R.id.layout_logo);
        logoList = findViewById(R.id.lv_logo);
        logoList.setSelector(R.drawable.tranparent);

        // Maps list positions to watermark indices. Without a "none" item, position 0 is the off
        // entry stored as -1, so position 3 becomes watermark 2. With hasNoneItem the position is
        // used as is.
        logoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(!CameraState.hasNoneItem){
                    CameraState.selectedWatermark = position - 1;
                    prefsEditor.putInt("isWaterMarkIndex", CameraState.selectedWatermark).commit();
                }
                else {
                    CameraState.selectedWatermark = position;
                    prefsEditor.putInt("isWaterMarkIndex", CameraState.selectedWatermark).commit();
                }

                prefsEditor.putInt("isWaterMarkIndex", CameraState.selectedWatermark);
                prefsEditor.commit();

                // Redraws the preview watermark into overlayBitmap, reassigns it to logoImage so
                // the view refreshes, then redraws the rows and centres the new choice.
                drawLogoWatermark();
                logoImage.setImageBitmap(overlayBitmap);
                logoAdapter.notifyDataSetChanged();
                scrollLogoListToSelected();
            }
        });

        // finger tap
        logoImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tap gestures, which open the logo picker, are only handled for camera images,
                // because album images get no watermark. Once the photo is set up, touches always
                // reach the finger view so the photo can be moved.
                if (fromAlbum == 0) {
                    gestureDetector.onTouchEvent(event);
                }
                if (fingerView != null) {
                    fingerView.getPushListener().onTouch(v, event);
                }

                // Returning true consumes the whole gesture, so logoImage keeps receiving the move
                // and up events that the finger view and the tap detector need.
                return true;
            }
        });

        // buttons
        colorButton = findViewById(R.id.btn_go_back_color);
        okButton = findViewById(R.id.btn_go_ok);
        zoomButton = findViewById(R.id.btn_go_zoom);
        closeButton = findViewById(R.id.btn_go_close);

        // The picker list gets the same height as the bottom menu.
        ViewGroup.LayoutParams hlParams = logoList.getLayoutParams();
        hlParams.height = (CameraState.bottomHeight - CameraState.topHeight);
        logoList.setLayoutParams(hlParams);


        ViewGroup.LayoutParams lpClose = closeButton.getLayoutParams();
        lpClose.height = CameraState.topHeight;
        closeButton.setLayoutParams(lpClose);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // initialized is set before setup, so a second resume never adds another finger view or
        // starts another blur.
        if (!initialized) {
            initialized = true;

            origPath = getIntent().getStringExtra("origPath");
            fromAlbum = getIntent().getIntExtra("isFromAlbum", 0);
            layoutWidth = getIntent().getIntExtra("layoutWidth", 1080);
            layoutHeight = getIntent().getIntExtra("layoutHeight", 1440);

            // The camera case relies on the launching code having already put the bitmap into
            // CameraState.sourceImage. Album cases decode the file first and set up from the load
            // callback.
            switch (fromAlbum) {
                case 0:
                    setupEditor();
                    break;
                case 1:
                case 2:
                    loadImageFromPath();
                    break;
            }
        }
    }

    public void loadImageFromPath() {
        // Decodes origPath as a file uri, scaled to layoutWidth by layoutHeight with
        // displayOptions. On success the bitmap becomes the shared source image and setupEditor
        // runs. On failure or cancel nothing happens, and the editor stays unset.
        imageLoader.loadImage("file://" + origPath, new ImageSize(layoutWidth, layoutHeight), displayOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                CameraState.sourceImage = loadedImage;
                setupEditor();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

    }

    /**
     * CameraState.sourceImage must be set before this runs. It creates the finger view and the
     * overlay canvas; until then, as while an album image loads or after its load failed, the
     * touch handler and the buttons leave them alone.
     */
    public void setupEditor() {

        // if square
        if (Math.abs(CameraState.sourceImage.getWidth() - CameraState.sourceImage.getHeight()) < 5) {
            // Width and height within 5 px count as square, so 1080x1083 is square. Square images
            // hide the zoom button and give the colour and ok buttons weight 0.3 each. Other
            // images show zoom and use weight 0.2.
            LinearLayout.LayoutParams layoutParamsColor = (LinearLayout.LayoutParams) colorButton.getLayoutParams();
            layoutParamsColor.weight = 0.3f;
            colorButton.setLayoutParams(layoutParamsColor);

            LinearLayout.LayoutParams layoutParamsOk = (LinearLayout.LayoutParams) okButton.getLayoutParams();
            layoutParamsOk.weight = 0.3f;
            okButton.setLayoutParams(layoutParamsOk);

            zoomButton.setVisibility(View.GONE);
        } else {

            LinearLayout.LayoutParams layoutParamsColor = (LinearLayout.LayoutParams) colorButton.getLayoutParams();
            layoutParamsColor.weight = 0.2f;
            colorButton.setLayoutParams(layoutParamsColor);

            LinearLayout.LayoutParams layoutParamsOk = (LinearLayout.LayoutParams) okButton.getLayoutParams();
            layoutParamsOk.weight = 0.2f;
            okButton.setLayoutParams(layoutParamsOk);

            zoomButton.setVisibility(View.VISIBLE);
        }

        // The overlay must exist before logoImage shows it and before the finger view is added,
        // because clickOk and drawLogoWatermark both draw into overlayCanvas.
        refreshOverlays();

        // A fresh finger view is placed under imageLayout, filling it, and takes the source image.
        // The touch handler forwards events to it from now on.
        fingerView = new SingleFingerView(this);

        ViewGroup.LayoutParams fingerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fingerView.setLayoutParams(fingerParams);
        // add finger view
        imageLayout.addView(fingerView);
        fingerView.setImage(CameraState.sourceImage);

        logoImage.setImageBitmap(overlayBitmap);

        // The palette and blur are built off the main thread. If starting the task throws, the
        // exception is ignored: colorPalette stays null and no blurred background is installed.
        try {
            BlurTask task = new BlurTask();
            task.execute();
        } catch (Exception e){

        }
    }

    // action bar listeners
    public void clickBack(View view) {

        // Bitmaps are recycled before leaving. fingerView is null if the photo was never set up.
        if (blurBitmap != null) {
            blurBitmap.recycle();
            blurBitmap = null;
        }

        if (logoBitmap != null) {
            logoBitmap.recycle();
            logoBitmap = null;
        }

        if (overlayBitmap != null) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }

        if (fingerView != null) {
            fingerView.release();
        }
        if (logoImage != null) {
            if (logoImage.getBackground() != null) {
                logoImage.getBackground().setCallback(null);
            }
            logoImage.setImageDrawable(null);
            logoImage.setImageBitmap(null);
        }
        // Only asks the runtime for a collection after the bitmaps are recycled.
        // super.onBackPressed then finishes the activity directly, skipping this class's override
        // and its picker check.
        System.gc();

        super.onBackPressed();
    }

    public void clickOk(View view) {
        // Nothing is shared before the photo is set up.
        if (this.overlayCanvas == null) {
            return;
        }

        // Removes the preview watermark so the overlay receives only the composed frame and, for
        // camera shots, the output-sized watermark.
        this.overlayCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);

        Bitmap screenBitmap = null;

        // Covers the full width and every row above the bottom menu. backgroundView and fingerView
        // draw themselves into it starting at its origin.
        screenBitmap = Bitmap.createBitmap(imageSize, screenHeight - CameraState.bottomHeight, Bitmap.Config.ARGB_8888);

        // paint
        Canvas screenCanvas = new Canvas(screenBitmap);

        // draw background
        backgroundView.draw(screenCanvas);
        // fingerview
        fingerView.draw(screenCanvas);

        // Same strip formula as onCreate. With a 1920-high screen, bottomHeight 400 and imageSize
        // 1080, rows 220 to 1300 of the screen bitmap are copied into the 1080x1080 overlay.
        int stripHeight = (int) ((screenHeight - CameraState.bottomHeight - imageSize) / 2.0f);
        int squareBottom = (this.screenHeight - CameraState.bottomHeight - stripHeight);

        Rect src = new Rect(0, stripHeight, imageSize, squareBottom);
        Rect dst = new Rect(0, 0, imageSize, imageSize);

        // overlay to paired full image
        this.overlayCanvas.drawBitmap(screenBitmap, src, dst, bitmapPaint);

        // recycling not used bitmap
        if (screenBitmap != null) {
            // The square is already copied into overlayBitmap, so the screen-sized bitmap can be
            // freed.
            screenBitmap.recycle();
        }

        Logger.error("casey from : " + fromAlbum);
        if (fromAlbum == 0) {
            // With a "none" item in the list a watermark is always drawn. Otherwise it is drawn
            // only when the selection is not the off entry (-1).
            if (CameraState.hasNoneItem || (!CameraState.hasNoneItem && CameraState.selectedWatermark != -1)) {
                // Indices 0 to 8 get 20% of the image width and all others 17%. For imageSize 1080
                // and index 3, the logo is scaled to 216 px wide.
                float watermarkWidthRatio = (CameraState.selectedWatermark < 9 && CameraState.selectedWatermark != -1) ? 0.20f : 0.17f;

                float logoScale = (imageSize * watermarkWidthRatio) / logoBitmap.getWidth();
                Matrix logoMatrix = new Matrix();
                logoMatrix.postScale(logoScale, logoScale);

                RectF logoF = new RectF(0, 0, logoBitmap.getWidth(), logoBitmap.getHeight());
                logoMatrix.mapRect(logoF);
                int offsetPx = CameraUtils.dpToPixels(15, resources);
                // mapRect yields the scaled logo size, so the translate puts its bottom-right
                // corner 15 dp inside the square's bottom-right corner.
                logoMatrix.postTranslate(imageSize - logoF.width() - offsetPx, imageSize - logoF.height() - offsetPx);

                // overlay to paired full image
                this.overlayCanvas.drawBitmap(logoBitmap, logoMatrix, logoPaint);
            }

            // save
            saveAndShare(overlayBitmap, imagePath);

            // redraw the preview watermark
            this.drawLogoWatermark();
        } else {
            // Album images are written to a hidden ".tempLu" folder under the public Pictures
            // directory with a fixed file name, so each share overwrites the previous file.
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ".tempLu");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            String path = dir.getPath() + File.separator + ".orig_insta_img.jpg";

            imagePath = path;

            // save
            saveAndShare(overlayBitmap, imagePath);

            // For album images this only clears the overlay, because drawLogoWatermark returns
            // before drawing when fromAlbum is not 0.
            this.drawLogoWatermark();
        }
    }

    public void saveAndShare(Bitmap bmp, String path) {
        File file = new File(path);
        FileOutputStream out = null;

        try {
            // Overwrites the file at path with the bitmap as a JPEG at quality 100 before the
            // share intent is built.
            out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");

            // The file uri goes through toShareableUri, which turns it into a FileProvider content
            // uri from Nougat on.
            Uri uri = Uri.fromFile(new File(path));
            if (!uri.toString().contains("content://")) {
                uri = toShareableUri(uri);
            }

            share.putExtra(Intent.EXTRA_STREAM, uri);
            // The caption tags are fixed, with the lowercased filter name appended when there is
            // one. For example, "Warm" adds "#warm".
            if (!filterName.equals("")) {
                share.putExtra(Intent.EXTRA_TEXT, "#aimera #LoveMeMore #" + filterName.toLowerCase());
            } else {
                share.putExtra(Intent.EXTRA_TEXT, "#aimera #LoveMeMore");
            }


            // share to Instagram
            share.setPackage("com.instagram.android");
            // With the package pinned, startActivity throws ActivityNotFoundException when that
            // app is absent, and the handler below opens its store page instead.
            startActivity(share);

        } catch (ActivityNotFoundException anfe) {
            // Instagram is not installed, open its store page
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=com.instagram.android"));
            startActivity(marketIntent);
        } catch (FileNotFoundException e) {
            // Only a failure to open the output file is logged. The stream is closed in finally in
            // every case.
            Log.e("Rowan", "Insta error : " + e.toString() + " " + file);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Converts a file uri into a FileProvider content uri on Nougat and above.
     * Files on secondary storage are copied to the cache dir first.
     *
     * @param contentUri file uri of the image
     * @return the content uri, or the given uri when no conversion applies
     */
    private Uri toShareableUri(Uri contentUri) {
        // for handling Nougat file URI exception
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The copy keeps a ".png" extension only when the uri ends with it. Anything else is
            // copied as ".jpg".
            String outExtend = ".jpg";
            String secondaryStorage = getSecondaryStoragePath(this);
            boolean isFromSd = contentUri.toString().contains(secondaryStorage);

            Logger.error("casey Nougat file share, is from Sd ? " + isFromSd);

            if (isFromSd) {
                if (contentUri.toString().endsWith(".png")) {
                    outExtend = ".png";
                }

                // copy from original to cache dir
                boolean didCopySuccess = copyToCache(this, contentUri, outExtend);

                if (didCopySuccess) {
                    // make content uri!
                    contentUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(getCacheDir(), "/sharedPicture" + outExtend));
                } else {
                    Logger.error("casey fail to create file");
                }
            } else {
                // make content uri!
                String[] splitted = contentUri.toString().split(Environment.getExternalStorageDirectory().toString());
                if (splitted != null && splitted.length > 0) {
                    contentUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(Environment.getExternalStorageDirectory(), splitted[splitted.length - 1]));
                } else {
                    Logger.error("casey fail to make content uri");
                }
            }
            Logger.error("casey converted uri : " + contentUri);
        }

        // Below Nougat the file uri is returned unchanged.
        return contentUri;
    }

    /**
     * copying image file from sd card to cache dir for nougat
     */
    @TargetApi(Build.VERSION_CODES.N)
    private boolean copyToCache(Context context, @NonNull final Uri fileUri, @NonNull String extension) {
        // getPath turns the file uri into the plain file system path that FileInputStream needs.
        String inFilePath = fileUri.getPath();
        String outFilePath = context.getCacheDir() + "/sharedPicture" + extension;

        File sharePictureFile = new File(context.getCacheDir(), "sharedPicture" + extension);
        // Any earlier copy with the same extension is deleted, and the output stream is opened
        // with append false, so the result holds only this image.
        if (sharePictureFile.exists()) {
            Logger.error("casey delete old shared file");
            sharePictureFile.delete();
        }

        BufferedInputStream bufferedInStream = null;
        BufferedOutputStream bufferedOutStream = null;

        try {
            bufferedInStream = new BufferedInputStream(new FileInputStream(inFilePath));

            bufferedOutStream = new BufferedOutputStream(new FileOutputStream(outFilePath, false));

            // Streams the file in 1 KB chunks until read returns -1.
            byte[] buf = new byte[1024];
            int len;
            while ((len = bufferedInStream.read(buf)) != -1) {
                bufferedOutStream.write(buf, 0, len);
            }
        } catch (IOException e) {
            // A read or write IOException reports failure. The finally block still runs and closes
            // both streams.
            return false;
        } catch (Throwable t) {
            // any other failure is ignored
        } finally {
            try {
                if (bufferedInStream != null) bufferedInStream.close();
                if (bufferedOutStream != null) bufferedOutStream.close();
            } catch (IOException e) {
                // A failure while closing also reports false. A return inside finally overrides
                // any result already chosen in the try block.
                return false;
            }
        }

        return true;
    }


    /**
     * Returns the root path of the removable (secondary) storage,
     * or an empty string when none is found.
     */
    @SuppressLint("NewApi")
    public static String getSecondaryStoragePath(Context context) {
        String rawExternalStorage = "";
        // The environment variable can list several roots joined by File.pathSeparator, and it may
        // be unset (null).
        final String rawSecondaryStorageStr = System.getenv("SECONDARY_STORAGE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Returns one app-specific files directory per storage volume. Entries can be null for
            // volumes that are not mounted, and those are skipped.
            File[] results = context.getExternalFilesDirs(null);
            for (File file : results) {
                if (file == null || file.getPath() == null) continue;
                // The volume root is everything before "/Android". For example,
                // "/storage/1A2B-3C4D/Android/data/pkg/files" gives "/storage/1A2B-3C4D".
                String[] splitted = file.getPath().split("/Android");
                if (splitted != null && splitted.length > 0) {
                    try {
                        String path = file.getPath().split("/Android")[0];

                        boolean addPath = false;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // From Lollipop the volume is asked directly whether it is removable.
                            // If it is not, or on older versions, the root counts when the
                            // environment variable contains it.
                            addPath = Environment.isExternalStorageRemovable(file);
                        }
                        if (!addPath && rawSecondaryStorageStr != null) {
                            addPath = rawSecondaryStorageStr.contains(path);
                        }

                        if (addPath) {
                            rawExternalStorage = path;
                            // The first matching volume wins.
                            break;
                        }
                    } catch (Exception e) {

                    }
                }
            }

        } else if (!TextUtils.isEmpty(rawSecondaryStorageStr)) {
            // Before KitKat only the environment variable is used, and its first listed root is
            // taken.
            rawExternalStorage = rawSecondaryStorageStr.split(File.pathSeparator)[0];
        }

        return rawExternalStorage;
    }

    public void clickZoom(View view) {
        // Does nothing until setupEditor has created the finger view.
        if (this.fingerView == null) {
            return;
        }
        // Turning zoom on makes the strips translucent white and switches the icon to zoom-in.
        // Turning it off restores opaque light grey and the zoom-out icon. Each tap flips zoomMode
        // between 0 and 1.
        switch (this.zoomMode) {
            case modeOff:
                this.cornerTop.setBackgroundColor(Color.parseColor("#90FFFFFF"));
                this.cornerBottom.setBackgroundColor(Color.parseColor("#90FFFFFF"));

                this.zoomButton.setImageResource(R.drawable.insta_ic_zoomin);
                this.zoomMode = modeDefault;
                break;
            case modeDefault:
                this.zoomButton.setImageResource(R.drawable.insta_ic_zoomout);
                this.cornerTop.setBackgroundColor(Color.parseColor("#F8F8F8"));
                this.cornerBottom.setBackgroundColor(Color.parseColor("#F8F8F8"));

                this.zoomMode = modeOff;
                break;
        }

        // The finger view is given the new mode after every toggle.
        this.fingerView.setZoomMode(this.zoomMode);
    }

    /**
     * change background color of the top and bottom part of the image
     *
     * @param view
     */
    public void clickBackgroud(View view) {
        // Each tap applies the next fill: white, black, the three palette colours, then blur
        // tinted white, dark and light. After the light blur the cycle wraps back to white.
        switch (backgroundMode) {
            case modeNone:
                this.backgroundView.setColor(Color.parseColor("#FFFFFF"));
                backgroundMode = stepOne;
                break;
            case stepOne:
                this.backgroundView.setColor(Color.parseColor("#000000"));
                backgroundMode = stepTwo;
                break;
            case stepTwo:
                // Black stays until BlurTask has made the palette.
                if (this.colorPalette == null) {
                    break;
                }
                this.backgroundView.setColor(this.colorPalette.getPrimaryColor());
                backgroundMode = stepThree;
                break;
            case stepThree:
                this.backgroundView.setColor(this.colorPalette.getSecondaryColor());
                backgroundMode = stepFour;
                break;
            case stepFour:
                this.backgroundView.setColor(this.colorPalette.getTertiaryColor());
                backgroundMode = stepFive;
                break;
            case stepFive:
                // The three blur steps use the bitmap BlurTask installed on backgroundView and
                // change only the tint.
                this.backgroundView.setBlur(true);
                this.backgroundView.setBlurColor(Color.WHITE);
                backgroundMode = stepSix;
                break;
            case stepSix:
                this.backgroundView.setBlur(true);
                this.backgroundView.setBlurColor(Color.parseColor("#50000000"));
                backgroundMode = stepSeven;
                break;
            case stepSeven:
                this.backgroundView.setBlur(true);
                this.backgroundView.setBlurColor(Color.parseColor("#50FFFFFF"));
                backgroundMode = modeNone;
                break;
            default:
                break;
        }
    }

    // editor related function
    public void refreshOverlays() {
        // The canvas must be recreated before the watermark is drawn, since drawLogoWatermark
        // draws through overlayCanvas.
        this.createOverlayBitmap();
        this.drawLogoWatermark();
    }

    public void createOverlayBitmap() {
        // The previous overlay is recycled, and a new transparent imageSize square and its canvas
        // replace it.
        if (this.overlayBitmap != null) {
            this.overlayBitmap.recycle();
            this.overlayBitmap = null;
        }
        this.overlayBitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        this.overlayCanvas = new Canvas(this.overlayBitmap);
    }

    public void drawLogoWatermark() {
        // Each call decodes the watermark again, so the old bitmap is released first.
        if (this.logoBitmap != null) {
            this.logoBitmap.recycle();
            this.logoBitmap = null;
        }

        // Clearing comes before the album check, so album images end with an empty, fully
        // transparent overlay.
        this.overlayCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);

        if (fromAlbum != 0) {
            // watermark only for camera images
            return;
        }

        int logoResId = 0;

        // The drawable name is "logo_" plus the index, for example "logo_2". Without a "none"
        // item, index -1 maps to "logo_off".
        if (CameraState.hasNoneItem) { // case with None Item
            logoResId = resources.getIdentifier("logo_" + CameraState.selectedWatermark, "drawable", getPackageName());
        } else if (CameraState.selectedWatermark == -1) { // case of off item
            logoResId = resources.getIdentifier("logo_off", "drawable", getPackageName());
        } else {
            logoResId = resources.getIdentifier("logo_" + CameraState.selectedWatermark, "drawable", getPackageName());
        }

        logoBitmap = BitmapFactory.decodeResource(getResources(), logoResId);

        // The preview logo is 15% of the image width (162 px for imageSize 1080), smaller than the
        // 17 to 20% used in the shared output.
        float logoScale = (float) (this.imageSize * 0.15 / logoBitmap.getWidth());

        Matrix logoMatrix = new Matrix();
        logoMatrix.postScale(logoScale, logoScale);

        RectF logoF = new RectF(0, 0, logoBitmap.getWidth(), logoBitmap.getHeight());
        logoMatrix.mapRect(logoF);
        int offsetPx = CameraUtils.dpToPixels(15, resources);
        // Bottom-right corner with a 15 dp inset, the same placement clickOk uses for the output.
        logoMatrix.postTranslate(imageSize - logoF.width() - offsetPx, imageSize - logoF.height() - offsetPx);

        // overlay
        this.overlayCanvas.drawBitmap(logoBitmap, logoMatrix, logoPaint);
    }

    // watermark listeners
    public void clickCloseLogo(View view) {
        // The picker is hidden at the end of the slide-down animation, not right away.
        if (this.logoLayout.isShown()) {
            this.logoLayout.startAnimation(this.slideDownAnim);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the picker first. Only when it is hidden does back release the bitmaps and
        // leave through clickBack.
        if (this.logoLayout.isShown()) this.logoLayout.startAnimation(this.slideDownAnim);
        else this.clickBack(null);
    }

    // gesture listener class
    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap toggles the picker. The list adapter is created and attached the first time
            // the picker opens.
            if (!logoLayout.isShown()) {
                savedWaterMarkIndex = CameraState.selectedWatermark;

                if (logoAdapter == null) {
                    logoAdapter = new LogoAdapter(ActivityInsta.this);
                    logoList.setAdapter(logoAdapter);
                }
                logoLayout.startAnimation(slideUpAnim);
            } else {
                logoLayout.startAnimation(slideDownAnim);
            }

            return true;
        }
    }

    public void scrollLogoListToSelected() {
        // Called after slide-up and after item clicks, and does nothing while the picker is
        // hidden.
        if (!logoLayout.isShown()) {
            return;
        }

        // Computed once. The offset centres one logo cell on screen: with a 1080 px screen and a
        // 200 px logo width it is 540 - 100 = 440 px.
        if (logoScrollOffset == 0) {
            logoScrollOffset = (int) ((CameraState.screenSize.x / 2.0f) - resources.getDimension(R.dimen.logo_width) / 2.0f);
        }

        try {
            // The inverse of the click mapping. Without a "none" item the list has an extra
            // leading entry, so watermark 2 sits at position 3.
            if (CameraState.hasNoneItem) {
                logoList.smoothScrollToPositionFromLeft(CameraState.selectedWatermark, logoScrollOffset);
            } else {
                logoList.smoothScrollToPositionFromLeft(CameraState.selectedWatermark + 1, logoScrollOffset);
            }
        } catch (Exception e) {

        }
    }

    /***************************************************
     * Background process - BLUR
     ****************************************************/
    class BlurTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // create color palette
            colorPalette = new ColorPalette(CameraState.sourceImage);

            // The source image is blurred with a value of 25 and sized to imageSize, then kept for
            // the background view.
            blurBitmap = BlurHelper.blur(ActivityInsta.this, CameraState.sourceImage, 25, imageSize);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread. It installs the blur with a white tint, sets the background
            // cycle to stepSix so the next tap gives the dark blur, and hides the loading view.
            backgroundView.setBlurBitmap(blurBitmap);
            backgroundView.setBlur(true);
            backgroundView.setBlurColor(Color.WHITE);

            backgroundMode = stepSix;

            loadingView.setVisibility(View.INVISIBLE);
        }
    }
}

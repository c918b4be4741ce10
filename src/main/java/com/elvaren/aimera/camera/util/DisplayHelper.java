/*
 * Measures the screen once and derives camera layout heights from it. getScreenSize caches the
 * app-area size in realSize and, through initGuideSize, sets scaleRatio, which getScaledDimension
 * then applies to dimension resources. initLayout reads realSize, so it calls getScreenSize first,
 * and it writes topHeight and totalHeight into CameraState only while they are still zero. This
 * state lives in a single lazily created instance.
 */
package com.elvaren.aimera.camera.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.elvaren.aimera.camera.activity.CameraState;
import com.elvaren.aimera.camera.log.Logger;

import java.lang.reflect.Method;

public class DisplayHelper {
    protected Point realSize;
    protected int navigationBarHeight;


    /**
     * Set by initGuideSize when the measured guide ratio differs from the reference ratio.
     */
    protected boolean needsResize;
    protected boolean fixedLayout = false;
    /**
     * Zero until initGuideSize runs; after that it is the factor getScaledDimension multiplies by,
     * or 1.0 when no rescaling is needed.
     */
    private float scaleRatio = 0;

    public static DisplayHelper instance;
    public static DisplayHelper getInstance(){
        if(instance == null){
            instance = new DisplayHelper();
        }

        return instance;
    }

    /**
     * Screens at least 1.8 times taller than wide get a taller top bar, grown by how far the
     * height exceeds a 4/3 preview; 1080x2160 gives a base of 1440, diff 720 and diffRatio 0.5, so
     * a scaled top of 100 becomes 150.
     */
    public void initLayout(Context context, int topDimen, int bottomDimen, int previewDimen, int bottomDragDimen) {

        if (CameraState.displaySize == null) {
            CameraState.displaySize = getScreenSize(context);
        }
        float realWidth = realSize.x;
        boolean resizeBottomHeight = false;
        if (realSize.y / realWidth >= 1.8f) {
            resizeBottomHeight = true;
            Logger.error("alex is need resize bottomTop height");
        }

        if(CameraState.topHeight == 0) {
            float topHeight = getScaledDimension(context, topDimen);

            if (resizeBottomHeight) {
                float basePreviewMaxHeight = (float) (realSize.x * 1.33333333333333);

                float diff = realSize.y - basePreviewMaxHeight;
                float diffRatio = diff / basePreviewMaxHeight;

                int realHeight = (int)(topHeight * (1.0f + diffRatio));
                if(realHeight >= topHeight){
                    CameraState.topHeight = realHeight;
                } else {
                    CameraState.topHeight = Math.round(topHeight);
                }

                Logger.error("alex : " + basePreviewMaxHeight + " / " + diff + " / " + diffRatio);

            } else {
                CameraState.topHeight = Math.round(topHeight);
            }
        }

        if(CameraState.totalHeight == 0) {
            // The bottom area is twice the scaled bottom dimension plus the intrinsic height of
            // the drag drawable.
            int bottomHeight = Math.round(getScaledDimension(context, bottomDimen) * 2f + ResourcesCompat.getDrawable(context.getResources(), bottomDragDimen, null).getIntrinsicHeight());
            CameraState.totalHeight = CameraState.topHeight + bottomHeight;

            // The total is raised so the space left between the bars is at most 4/3 of the width;
            // at 1080x2160 the floor is 2160 - 1440 = 720.
            int minTotalHeight = realSize.y - (int) (realWidth * 1.33333333333333);
            if (CameraState.totalHeight < minTotalHeight) {
                CameraState.totalHeight = minTotalHeight;
            }
        }

    }

    /**
     * Reads the resource as whole pixels and, unless scaleRatio is 1, multiplies it by scaleRatio
     * and rounds; expects initGuideSize to have set the ratio.
     */
    public float getScaledDimension(Context context, int id){
        float size = context.getResources().getDimensionPixelOffset(id);

        if(scaleRatio != 1){
            size = Math.round(size * scaleRatio);
        }

        return size;
    }

    /**
     * Divides by densityDpi over the default 160 dpi and truncates, so at 480 dpi 300 px gives 100
     * dp; any exception yields 0.
     */
    public static int pxToDp(final Context context, final int px) {
        float dp = 0;
        try {
            final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            dp = px / (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        } catch (Exception e) {
        }

        return (int) dp;
    }

    /**
     * Truncates the converted value and returns 0 if the conversion throws.
     */
    public static int dpToPx(final Context context, final int dp) {
        float px = 0;
        try {
            px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        } catch (Exception e) {
        }

        return (int) px;
    }

    public static int dpToPixels(final Context context, final int dp) {
        float px = 0;
        try {
            px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        } catch (Exception e) {
        }

        return (int) px;
    }

    protected final Display getDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public Point getScreenSize(Context context) {
        // Measures only on the first call; later calls return the same cached Point.
        if (realSize == null) {
            Display display = getDisplay(context);

            int realWidth = 0, realHeight = 0;
            int usableHeight = 0;
            try {
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                usableHeight = metrics.heightPixels;
            } catch (Exception e) {
            }

            // API 17+ uses getRealSize; API 14-16 call the raw size methods by reflection and fall
            // back to the app-area size; older releases use that size directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                realSize = new Point();
                display.getRealSize(realSize);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                try {
                    Method getRawHeight = Display.class.getMethod("getRawHeight");
                    Method getRawWidth = Display.class.getMethod("getRawWidth");
                    realWidth = (Integer) getRawWidth.invoke(display);
                    realHeight = (Integer) getRawHeight.invoke(display);
                } catch (Exception e) {
                    realWidth = display.getWidth();
                    realHeight = display.getHeight();
                    Logger.error("Couldn't use reflection to get the real display metrics.");
                }

                realSize = new Point(realWidth, realHeight);
            } else {
                realWidth = display.getWidth();
                realHeight = display.getHeight();
                realSize = new Point(realWidth, realHeight);
            }

            // Any excess over the usable height is stored as navigationBarHeight and cut off; real
            // 2280 with usable 2160 gives a bar of 120 and y = 2160.
            if (realSize.y > usableHeight) {
                navigationBarHeight = realSize.y - usableHeight;
                realSize.y = usableHeight;
            }

            initGuideSize(context);
            Logger.error(Build.VERSION.SDK_INT + " realWidth : " + realSize.x + " realHeight : " + realSize.y + " usableheight : " + usableHeight);
        }

        return realSize;
    }


    public float toPixels(final Context context, float dips) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, context.getResources().getDisplayMetrics());
    }

    /**
     * Compares 50 dp in pixels, divided by the screen width, with the reference ratio. At 150 px
     * over 1080 the two match, so the factor is 1; at 131.25 px the ratio is about 0.1215 and the
     * factor about 1.143.
     */
    protected void initGuideSize(final Context context) {
        float guideSize = toPixels(context, 50);
        if (this.scaleRatio == 0) {
            this.scaleRatio = guideSize / realSize.x;
        }

        // 0.13888888f is the reference guide-size to screen-width ratio
        float diffRatio = Math.abs(this.scaleRatio - 0.13888888f);
        if (diffRatio > 1e-06f) {
            this.needsResize = true;
            this.scaleRatio = 0.13888888f / this.scaleRatio;
        } else {
            this.needsResize = false;
            this.scaleRatio = 1.0f;
        }

        Logger.error("DisplayHelper initJPGuideSize" + guideSize + " / " + realSize.x + " targetRatio : " + scaleRatio + " diff ratio :  + " + Math.abs(scaleRatio - 0.13888888f));
    }
}

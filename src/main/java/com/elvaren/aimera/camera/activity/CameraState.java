package com.elvaren.aimera.camera.activity;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;

/**
 * State shared by the screens. The camera screen fills it at launch from the "s_lumera"
 * preferences, the launch intent and the display; the other screens read and update it.
 */
public class CameraState {

    // Options that the settings screen stores in "s_lumera".
    public static boolean isOneShotMute;
    public static boolean isConShot;
    public static boolean isAutoSave;
    public static boolean isFlipLeft;
    public static boolean isSaveOrig;
    public static boolean isGeoTag;
    public static boolean isWaterMark;
    /** Index of the chosen watermark logo, stored as "isWaterMarkIndex"; -1 is none. */
    public static int selectedWatermark;
    /** Whether the logo list starts with a "none" item. */
    public static boolean hasNoneItem;
    public static int adType;
    public static boolean isPolicyWithdraw;
    public static boolean isTStore;
    public static boolean trackingDisabled;
    public static Location location;

    // Entry modes from the launch intent.
    public static boolean isPickMode;
    public static boolean isImagePicked;
    public static Uri pickedImageUri;
    public static boolean isMessengerReply;
    public static String threadToken = "";

    // Screen and bar sizes in pixels: topHeight is the top bar's height, bottomHeight the top and
    // bottom bars together (DisplayHelper's totalHeight), so bottomHeight - topHeight is the bottom bar's.
    public static Point screenSize;
    public static Point displaySize;
    public static Point CameraSpec;
    public static int topHeight;
    public static int bottomHeight;
    public static int totalHeight;
    public static int filterAreaTop;
    public static int filterAreaBottom;

    public static int selectedShutter;
    /** The last photo taken, which the editor and the sticker screen open. */
    public static Bitmap sourceImage;

    // Filter strip: titles and Color.parseColor strings per category, index 0 unfiltered.
    public static String[] classicTitles;
    public static String[] classicColors;
    public static String[] selfieTitles;
    public static String[] selfieColors;
    public static String[] retroTitles;
    public static String[] retroColors;
    public static String[] fadeTitles;
    public static String[] fadeColors;
}

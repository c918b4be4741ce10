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
    /**
     * Read from the default preferences, not from "s_lumera".
     */
    public static boolean isPolicyWithdraw;
    public static boolean isTStore;
    public static boolean trackingDisabled;
    /**
     * Null until a location fix arrives; savePhoto writes EXIF only when it is set.
     */
    public static Location location;

    // Entry modes from the launch intent.
    public static boolean isPickMode;
    /**
     * Reset at each launch. With pick mode on, onResume returns pickedImageUri and finishes.
     */
    public static boolean isImagePicked;
    public static Uri pickedImageUri;
    public static boolean isMessengerReply;
    /**
     * Empty, never null, when the app was not started with a thread token.
     */
    public static String threadToken = "";

    // Screen and bar sizes in pixels: topHeight is the top bar's height, bottomHeight the top and
    // bottom bars together (DisplayHelper's totalHeight), so bottomHeight - topHeight is the bottom bar's.
    public static Point screenSize;
    public static Point displaySize;
    /**
     * After initSizes this is the same Point object as screenSize.
     */
    public static Point CameraSpec;
    public static int topHeight;
    public static int bottomHeight;
    /**
     * Copied into bottomHeight by initSizes.
     */
    public static int totalHeight;
    /**
     * The strip's vertical span: the top sits above the bottom bar, and the bottom lies
     * camera_bottom_height below the top.
     */
    public static int filterAreaTop;
    public static int filterAreaBottom;

    /**
     * The shutter grid's position, which names the drawable shutter_<selectedShutter>.
     */
    public static int selectedShutter;
    /** The last photo taken, which the editor and the sticker screen open. */
    public static Bitmap sourceImage;

    // Filter strip: titles and Color.parseColor strings per category, index 0 unfiltered.
    public static String[] classicTitles = {
            "Original", "Champagne", "Midnight", "Ice Blue", "Sugar Gold", "Monogram", "Kakao",
            "Dramatic", "Moonrise", "Dark Night", "Blue Moon", "Caramel", "Spotlight", "Vampire",
            "Smoky", "Blooming", "Love Mode", "Happy", "Medical", "Paparazzi", "Chari", "Cartoon",
            "Sweet Candy", "Dokdo", "Green Red"
    };
    /**
     * Entry i is the color of classicTitles[i], so both arrays keep the same length. The same
     * holds for the other categories.
     */
    public static String[] classicColors = {
            "#FFFFFF", "#F24949", "#F27349", "#F29D49", "#F2C849", "#F2F249", "#C8F249", "#9DF249",
            "#73F249", "#49F249", "#49F273", "#49F29D", "#49F2C8", "#49F2F2", "#49C8F2", "#499DF2",
            "#4973F2", "#4949F2", "#7349F2", "#9D49F2", "#C849F2", "#F249F2", "#F249C8", "#F2499D",
            "#F24973"
    };
    public static String[] selfieTitles = {
            "Original", "Vintage Red", "Bright", "Pinky Love", "Sutro", "Mushmellow", "If Only",
            "XOXO", "Oops", "Moonlight", "N1", "Vintage Blue", "Pink Baby", "Blue Vignette",
            "Milk Skin", "Vintage B", "Moonlight 2", "Soft Blue", "Dacho", "Cross", "Kabi",
            "Babyface", "Town", "Jaejung", "Jaejung BW", "Inkel", "Faded", "Vignette"
    };
    public static String[] selfieColors = {
            "#FFFFFF", "#9DF249", "#78F249", "#52F249", "#49F265", "#49F28B", "#49F2B0", "#49F2D6",
            "#49E9F2", "#49C3F2", "#499DF2", "#4978F2", "#4952F2", "#6549F2", "#8B49F2", "#B049F2",
            "#D649F2", "#F249E9", "#F249C3", "#F2499D", "#F24978", "#F24952", "#F26549", "#F28B49",
            "#F2B049", "#F2D649", "#E9F249", "#C3F249"
    };
    public static String[] retroTitles = {
            "Original", "Retro 1", "Retro 2", "Retro 3", "Retro 4", "Retro 5", "Retro 6",
            "Retro 7", "Retro 8", "Retro 9", "Retro 10", "Retro 11", "Retro 12", "Retro 13",
            "Elephant", "Retro 15", "Retro 16", "Retro 17", "Retro 18", "Retro 19", "Retro 20",
            "Retro 21", "Retro 22", "Retro 23", "Retro 24", "Retro 25", "Retro 26", "Ceremony",
            "Retro 28", "Retro 29", "Retro 30", "Retro 31", "Retro 32"
    };
    public static String[] retroColors = {
            "#FFFFFF", "#49F2F2", "#49D2F2", "#49B3F2", "#4993F2", "#4973F2", "#4953F2", "#5E49F2",
            "#7E49F2", "#9D49F2", "#BD49F2", "#DD49F2", "#F249E8", "#F249C8", "#F249A8", "#F24988",
            "#F24968", "#F24949", "#F26849", "#F28849", "#F2A849", "#F2C849", "#F2E849", "#DDF249",
            "#BDF249", "#9DF249", "#7EF249", "#5EF249", "#49F253", "#49F273", "#49F293", "#49F2B3",
            "#49F2D2"
    };
    public static String[] fadeTitles = {
            "Original", "Planet", "Sexy Lib", "Fade 3", "Fade 4", "Fade 5", "Fade 6", "Fade 7",
            "Fade 8", "Fade 9", "Fade 10", "Fade 11", "Fade 12", "Fade 13", "Fade 14", "Fade 15",
            "Fade 16", "Fade 17", "Fade 18", "Fade 19", "Fade 20", "U1", "U2", "U3", "U4"
    };
    public static String[] fadeColors = {
            "#FFFFFF", "#9D49F2", "#C849F2", "#F249F2", "#F249C8", "#F2499D", "#F24973", "#F24949",
            "#F27349", "#F29D49", "#F2C849", "#F2F249", "#C8F249", "#9DF249", "#73F249", "#49F249",
            "#49F273", "#49F29D", "#49F2C8", "#49F2F2", "#49C8F2", "#499DF2", "#4973F2", "#4949F2",
            "#7349F2"
    };
}

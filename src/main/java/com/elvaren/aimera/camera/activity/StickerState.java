package com.elvaren.aimera.camera.activity;

import android.graphics.Bitmap;

/**
 * Constants and hand-over values of the sticker screen.
 */
public class StickerState {

    /** Where the sticker list is refreshed from; the "sticker.json.url" system property overrides it. */
    public static final String STICKER_JSON_URL = System.getProperty("sticker.json.url", "http://sticker.maker.example/aimera_sticker.json");

    /** The photo handed to the sticker screen, which draws the stickers into it. */
    public static Bitmap STICKER_BITMAP;

    /**
     * Static like STICKER_BITMAP, so once set it stays set across screens until it is reset.
     */
    public static boolean IS_RELOAD_STICKER_BITMAP;
}

package com.elvaren.aimera.camera.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a photo for the editor's background: scales it to the given width and runs a box blur of
 * the given radius across and down it.
 */
public class BlurHelper {

    public static Bitmap blur(Context context, Bitmap bitmap, int radius, int width) {
        // The height keeps the aspect ratio and is at least 1. For example, a 400x300 photo at
        // width 100 gives a height of 75. Width must be positive.
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);

        int[] pixels = new int[width * height];
        // The first pass writes the image transposed into turned, and the second transposes it
        // back into pixels.
        int[] turned = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        blurRows(pixels, turned, width, height, radius);
        // Width and height swap because the rows of turned are the original columns.
        blurRows(turned, pixels, height, width, radius);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** Averages each row of in over 2 * radius + 1 pixels and writes it as a column of out. */
    private static void blurRows(int[] in, int[] out, int width, int height, int radius) {
        // The window is 2 * radius + 1 pixels wide, so radius 2 averages 5.
        int div = 2 * radius + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int[] sum = new int[4];
            // Positions past either edge repeat the edge pixel, so the window always holds div
            // samples.
            for (int i = -radius; i <= radius; i++) {
                add(sum, in[row + Math.min(Math.max(i, 0), width - 1)], 1);
            }
            for (int x = 0; x < width; x++) {
                // The division truncates. Each channel stays within 0..255 because the sum holds
                // div values of at most 255 each.
                out[x * height + y] = (sum[0] / div) << 24 | (sum[1] / div) << 16 | (sum[2] / div) << 8 | sum[3] / div;
                // This slides the window: it adds the pixel entering at x + radius + 1 and drops
                // the one leaving at x - radius, both clamped to the row.
                add(sum, in[row + Math.min(x + radius + 1, width - 1)], 1);
                add(sum, in[row + Math.max(x - radius, 0)], -1);
            }
        }
    }

    private static void add(int[] sum, int color, int sign) {
        // The unsigned shift keeps alpha within 0..255 rather than negative when its top bit is
        // set.
        sum[0] += sign * (color >>> 24);
        sum[1] += sign * (color >> 16 & 0xff);
        sum[2] += sign * (color >> 8 & 0xff);
        sum[3] += sign * (color & 0xff);
    }
}

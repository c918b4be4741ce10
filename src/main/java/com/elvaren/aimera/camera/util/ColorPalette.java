package com.elvaren.aimera.camera.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.graphics.Palette;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The three most common colours of a photo, from the support library's palette. A photo with fewer
 * colour groups repeats the last one; one with none gives white.
 */
public class ColorPalette {
    private final int[] colors = new int[3];

    public ColorPalette(Bitmap bitmap) {
        // The swatches are copied into a new list because the sort reorders them.
        List<Palette.Swatch> swatches = new ArrayList<Palette.Swatch>(Palette.from(bitmap).generate().getSwatches());
        Collections.sort(swatches, new Comparator<Palette.Swatch>() {
            @Override
            public int compare(Palette.Swatch a, Palette.Swatch b) {
                // Sorts by descending population. Populations are non-negative pixel counts, so
                // the subtraction cannot overflow.
                return b.getPopulation() - a.getPopulation();
            }
        });
        // The colour carries over between iterations, which gives the repeat for missing swatches
        // and white when there are none.
        int color = Color.WHITE;
        for (int i = 0; i < colors.length; i++) {
            if (i < swatches.size()) {
                color = swatches.get(i).getRgb();
            }
            colors[i] = color;
        }
    }

    public int getPrimaryColor() {
        return colors[0];
    }

    public int getSecondaryColor() {
        return colors[1];
    }

    public int getTertiaryColor() {
        return colors[2];
    }
}

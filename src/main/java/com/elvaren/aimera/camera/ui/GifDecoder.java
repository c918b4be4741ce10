package com.elvaren.aimera.camera.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reads a GIF from a stream and decodes it with the platform's decoder.
 */
public class GifDecoder {
    private final byte[] data;
    private final Bitmap frame;

    public GifDecoder(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole GIF is held in memory because the stream is closed below and getDrawable
        // decodes the bytes again on each call.
        byte[] buffer = new byte[8192];
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Closed here even when reading fails, so the caller must not use the stream again.
            in.close();
        }
        data = out.toByteArray();
        // Decoding the first frame checks the data up front, so a bad file fails here rather than
        // in getDrawable.
        frame = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (frame == null) {
            throw new IOException("not a GIF image");
        }
    }

    /**
     * A new drawable of the GIF for one view: animated (an Animatable to start) where the platform
     * decodes GIFs itself, from API 28; else the first frame.
     */
    public Drawable getDrawable(Resources res) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                // A new source on each call, so each view gets its own drawable and animation
                // state.
                return ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(data)));
            } catch (IOException e) {
                // The first frame decoded, so it is shown still.
            }
        }
        return new BitmapDrawable(res, frame);
    }

    /** The first frame. */
    public Bitmap getFrame() {
        return frame;
    }
}

package com.elvaren.aimera.camera.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a GIF from a stream and decodes it with the platform's decoder.
 */
public class GifDecoder {
    private final byte[] data;
    private final Bitmap frame;

    public GifDecoder(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        data = out.toByteArray();
        frame = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (frame == null) {
            throw new IOException("not a GIF image");
        }
    }

    /** The GIF's bytes, for a view that animates it. */
    public byte[] getData() {
        return data;
    }

    /** The first frame. */
    public Bitmap getFrame() {
        return frame;
    }
}

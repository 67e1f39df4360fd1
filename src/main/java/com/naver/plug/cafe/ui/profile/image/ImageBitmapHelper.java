/*
 * Loads an image reduced by a power of two and saves bitmaps as JPEG at quality 90.
 */
package com.naver.plug.cafe.ui.profile.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads an image file scaled down to at most MAX_SIZE px a side, and writes a bitmap back as JPEG.
 */
public class ImageBitmapHelper {
    private static final int MAX_SIZE = 2048;

    /** null when the file cannot be decoded */
    public static Bitmap loadBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, without allocating pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A size that is not positive means the file could not be read as an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles until the long side fits; e.g. for 5000x3000 the long side goes 5000, 2500,
        // 1250, so the sample is 4 and the result about 1250x750.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
            sample *= 2;
        }
        // Fresh options, so the second pass decodes the pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static boolean saveBitmap(String path, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Returns compress's result; any IOException, including one from opening the file,
            // gives false.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}

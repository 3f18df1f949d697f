// Stand-in for ML Kit's vision API (not served here), used with the TextRecognizer stand-in.
// Either source becomes one grayscale bitmap; rotation is not applied.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;
import android.graphics.Color;

public class InputImage {
    public static final int IMAGE_FORMAT_NV21 = 17;

    private final Bitmap grayBitmap;

    private InputImage(int[] luminance, int width, int height) {
        int[] pixels = new int[luminance.length];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = Color.rgb(luminance[i], luminance[i], luminance[i]);
        }
        grayBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** For NV21 the first width * height bytes are the luminance plane. */
    public static InputImage fromByteArray(byte[] data, int width, int height, int rotationDegrees, int format) {
        // The format is ignored, where ML Kit accepts only NV21 and YV12.
        int[] luminance = new int[width * height];
        for (int i = 0; i < luminance.length; i++) {
            luminance[i] = data[i] & 0xff;
        }
        return new InputImage(luminance, width, height);
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] luminance = new int[width * height];
        bitmap.getPixels(luminance, 0, width, 0, 0, width, height);
        for (int i = 0; i < luminance.length; i++) {
            int c = luminance[i];
            luminance[i] = (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000;
        }
        return new InputImage(luminance, width, height);
    }

    /**
     * ML Kit's InputImage has no such public method; here it feeds the TextRecognizer.
     */
    public Bitmap getGrayBitmap() {
        return grayBitmap;
    }
}

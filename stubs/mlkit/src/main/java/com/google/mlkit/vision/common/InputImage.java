// Stands in for ML Kit's InputImage (com.google.mlkit:vision-common): the picture a detector is
// given. Only the members the app calls.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Image;

/**
 * Holds the picture as a bitmap. A camera frame (fromMediaImage) carries no readable pixels
 * here, so the frame is taken from the image file named by the system property
 * priviro.camera.image; without it the image is empty.
 */
public class InputImage {
    private final Bitmap bitmap;

    private InputImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(bitmap);
    }

    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        String file = System.getProperty("priviro.camera.image");
        return new InputImage(file == null ? null : BitmapFactory.decodeFile(file));
    }

    /** The picture, or null when there is none (read by the stand-in detectors). */
    public Bitmap getBitmapInternal() {
        return bitmap;
    }

    public boolean isEmpty() {
        return bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0;
    }
}

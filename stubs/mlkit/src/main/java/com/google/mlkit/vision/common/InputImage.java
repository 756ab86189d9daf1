// Stands in for ML Kit's InputImage (com.google.mlkit:vision-common): the picture a detector is
// given. Only the members the app calls.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Image;

import java.io.File;

/**
 * Holds the picture as a bitmap. A camera frame (fromMediaImage) carries no readable pixels
 * here, so the frame is taken from the image files named by the system property
 * priviro.camera.image (one file, or several separated by the path separator): each frame takes
 * the first file named and drops it from the property, the last one staying in view; without the
 * property the image is empty.
 */
public class InputImage {
    private final Bitmap bitmap;

    private InputImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(bitmap);
    }

    public static synchronized InputImage fromMediaImage(Image image, int rotationDegrees) {
        String files = System.getProperty("priviro.camera.image");
        if (files == null) return new InputImage(null);
        String[] file = files.split(File.pathSeparator, 2);
        if (file.length > 1) System.setProperty("priviro.camera.image", file[1]);
        return new InputImage(BitmapFactory.decodeFile(file[0]));
    }

    /** The picture, or null when there is none (read by the stand-in detectors). */
    public Bitmap getBitmapInternal() {
        return bitmap;
    }

    public boolean isEmpty() {
        return bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0;
    }
}

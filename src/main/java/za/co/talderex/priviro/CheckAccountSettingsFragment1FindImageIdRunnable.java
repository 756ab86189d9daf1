/*
 * Wraps a call to CheckAccountSettingsFragment1.FindImageId.applyImage in a Runnable. The target
 * and its four arguments are captured at construction, and run() passes them along unchanged on
 * whichever thread executes it.
 */
package za.co.talderex.priviro;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayOutputStream;

import za.co.torbeto.phoenix.common.global.general.dto.Image;

public final class CheckAccountSettingsFragment1FindImageIdRunnable implements Runnable {
    public final CheckAccountSettingsFragment1.FindImageId findImageId;
    public final Bitmap bitmap;
    public final ByteArrayOutputStream stream;
    public final Image image;
    public final BitmapDrawable drawable;

    /**
     * Keeps references only; the bitmap, stream, image and drawable are shared with the caller,
     * not copied.
     */
    public CheckAccountSettingsFragment1FindImageIdRunnable(CheckAccountSettingsFragment1.FindImageId findImageId, Bitmap bitmap, ByteArrayOutputStream byteArrayOutputStream, Image image, BitmapDrawable bitmapDrawable) {
        this.findImageId = findImageId;
        this.bitmap = bitmap;
        this.stream = byteArrayOutputStream;
        this.image = image;
        this.drawable = bitmapDrawable;
    }

    @Override
    public final void run() {
        // The call runs on whatever thread invokes run, and repeats each time run is called.
        this.findImageId.applyImage(this.bitmap, this.stream, this.image, this.drawable);
    }
}

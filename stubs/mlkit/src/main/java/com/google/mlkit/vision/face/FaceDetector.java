// Stands in for ML Kit's FaceDetector (com.google.mlkit:face-detection). Only the members the app
// calls.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.Collections;
import java.util.List;

/**
 * Finds at most one face, computed from the picture's pixels. The face is the box around the
 * face-coloured pixels (reddish: red above green above blue), when it is at least a tenth of the
 * picture wide. Its eyes are the dark pixels in the box, split at their mean x into the picture's
 * left and right eye. Head angles in degrees, as on a round head: Y (turned towards the picture's
 * right is positive) from how far the eyes' midpoint sits off the box's centre across, X (up is
 * positive) from how far it sits above 40 % of the box's height, Z from the slope of the line
 * through the eyes. An eye's open probability comes from its height against its width: a fifth
 * or less is closed (0), a half or more open (1), linear between. A face without dark pixels has
 * its eyes shut and its head straight.
 */
public class FaceDetector implements Closeable {

    FaceDetector() {
    }

    public Task<List<Face>> process(InputImage image) {
        Face face = image.isEmpty() ? null : find(image.getBitmapInternal());
        return Tasks.forResult(face == null ? Collections.emptyList() : Collections.singletonList(face));
    }

    private static Face find(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x], r = p >> 16 & 0xFF, g = p >> 8 & 0xFF, b = p & 0xFF;
                if (r > 95 && r > g && g > b && r - b > 15) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right - left < width / 10) return null;
        long sumX = 0, count = 0;
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                if (dark(pixels[y * width + x])) {
                    sumX += x;
                    count++;
                }
            }
        }
        // each eye's box: left, top, right, bottom
        int[][] eyes = {{width, height, -1, -1}, {width, height, -1, -1}};
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                if (dark(pixels[y * width + x])) {
                    int[] eye = eyes[x * count < sumX ? 0 : 1];
                    eye[0] = Math.min(eye[0], x);
                    eye[1] = Math.min(eye[1], y);
                    eye[2] = Math.max(eye[2], x);
                    eye[3] = Math.max(eye[3], y);
                }
            }
        }
        if (eyes[0][2] < 0 || eyes[1][2] < 0) return new Face(0f, 0f, 0f, 0f, 0f);
        float eyesX = (eyes[0][0] + eyes[0][2] + eyes[1][0] + eyes[1][2]) / 4f;
        float eyesY = (eyes[0][1] + eyes[0][3] + eyes[1][1] + eyes[1][3]) / 4f;
        float angleY = degrees((eyesX - (left + right) / 2f) / ((right - left) / 2f));
        float angleX = degrees((top + 0.4f * (bottom - top) - eyesY) / ((bottom - top) / 2f));
        float angleZ = (float) Math.toDegrees(Math.atan2(eyes[1][1] + eyes[1][3] - eyes[0][1] - eyes[0][3],
                eyes[1][0] + eyes[1][2] - eyes[0][0] - eyes[0][2]));
        // the picture's left eye is the customer's right eye
        return new Face(angleX, angleY, angleZ, open(eyes[1]), open(eyes[0]));
    }

    private static boolean dark(int p) {
        return (p >> 16 & 0xFF) + (p >> 8 & 0xFF) + (p & 0xFF) < 240;
    }

    private static float degrees(float sine) {
        return (float) Math.toDegrees(Math.asin(Math.max(-1f, Math.min(1f, sine))));
    }

    private static float open(int[] eye) {
        float ratio = (eye[3] - eye[1] + 1f) / (eye[2] - eye[0] + 1f);
        return Math.max(0f, Math.min(1f, (ratio - 0.2f) / 0.3f));
    }

    @Override
    public void close() {
    }
}

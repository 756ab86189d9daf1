// Stands in for ML Kit's FaceDetector (com.google.mlkit:face-detection). Only the members the app
// calls.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.Collections;
import java.util.List;

/**
 * Finds no real faces: a picture with pixels holds one face, an empty picture none.
 */
public class FaceDetector implements Closeable {

    FaceDetector() {
    }

    public Task<List<Face>> process(InputImage image) {
        return Tasks.forResult(image.isEmpty() ? Collections.emptyList() : Collections.singletonList(new Face()));
    }

    @Override
    public void close() {
    }
}

// Stands in for ML Kit's Face (com.google.mlkit:face-detection): one face found in a picture.
// Only the members the app calls.
package com.google.mlkit.vision.face;

/**
 * A face looking straight at the camera with both eyes open: head angles of 0 degrees and eye-open
 * probabilities of 1.
 */
public class Face {

    public float getHeadEulerAngleX() {
        return 0f;
    }

    public float getHeadEulerAngleY() {
        return 0f;
    }

    public float getHeadEulerAngleZ() {
        return 0f;
    }

    public Float getLeftEyeOpenProbability() {
        return 1f;
    }

    public Float getRightEyeOpenProbability() {
        return 1f;
    }
}

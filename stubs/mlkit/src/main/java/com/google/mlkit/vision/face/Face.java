// Stands in for ML Kit's Face (com.google.mlkit:face-detection): one face found in a picture.
// Only the members the app calls.
package com.google.mlkit.vision.face;

/**
 * The head angles and eye-open probabilities the stand-in detector computed from the picture.
 */
public class Face {
    private final float angleX, angleY, angleZ, leftEyeOpen, rightEyeOpen;

    Face(float angleX, float angleY, float angleZ, float leftEyeOpen, float rightEyeOpen) {
        this.angleX = angleX;
        this.angleY = angleY;
        this.angleZ = angleZ;
        this.leftEyeOpen = leftEyeOpen;
        this.rightEyeOpen = rightEyeOpen;
    }

    public float getHeadEulerAngleX() {
        return angleX;
    }

    public float getHeadEulerAngleY() {
        return angleY;
    }

    public float getHeadEulerAngleZ() {
        return angleZ;
    }

    public Float getLeftEyeOpenProbability() {
        return leftEyeOpen;
    }

    public Float getRightEyeOpenProbability() {
        return rightEyeOpen;
    }
}

/*
 * Serializable request that pairs two lists of face encoding values, one for the face and one to
 * compare it with, for a distance calculation. The lists are stored as passed, with no length or
 * null checks.
 */
package za.co.torbeto.phoenix.common.global.biometrics;

import java.io.Serializable;
import java.util.List;

public class FaceDistanceRequest implements Serializable {

    private List<Double> faceEncodings;

    private List<Double> compareFaceEncodings;

    public FaceDistanceRequest(List<Double> faceEncodings, List<Double> compareFaceEncodings) {
        this.faceEncodings = faceEncodings;
        this.compareFaceEncodings = compareFaceEncodings;
    }

    /**
     * Both lists stay null until the setters are called.
     */
    public FaceDistanceRequest() {
    }

    public List<Double> getFaceEncodings() {
        return faceEncodings;
    }

    public void setFaceEncodings(List<Double> faceEncodings) {
        this.faceEncodings = faceEncodings;
    }

    public List<Double> getCompareFaceEncodings() {
        return compareFaceEncodings;
    }

    public void setCompareFaceEncodings(List<Double> compareFaceEncodings) {
        this.compareFaceEncodings = compareFaceEncodings;
    }

}

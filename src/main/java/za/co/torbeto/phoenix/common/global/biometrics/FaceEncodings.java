/*
 * Serializable holder for a face's encoding values and an optional rotated image. It is the
 * payload carried inside FaceEncodingsResponse.
 */
package za.co.torbeto.phoenix.common.global.biometrics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FaceEncodings implements Serializable {

    private byte [] rotatedImage;

    private List<Double> encodings;

    public FaceEncodings(List<Double> encodings) {
        this.encodings = encodings;
    }

    /**
     * The list starts empty rather than null, so toString, which calls encodings.toArray(), can
     * run. The image stays null.
     */
    public FaceEncodings() {
        this.encodings = new ArrayList<>();
    }

    public List<Double> getEncodings() {
        return encodings;
    }

    public void setEncodings(List<Double> encodings) {
        this.encodings = encodings;
    }

    public byte[] getRotatedImage() {
        return rotatedImage;
    }

    public void setRotatedImage(byte[] rotatedImage) {
        this.rotatedImage = rotatedImage;
    }

    /**
     * Only the encodings are printed. For example, a list of 0.1 and 0.2 prints as
     * FaceEncodings{encodings=[0.1, 0.2]}, and the image is omitted.
     */
    @Override
    public String toString() {
        return "FaceEncodings{" +
                "encodings=" + Arrays.toString(encodings.toArray()) +
                '}';
    }
}

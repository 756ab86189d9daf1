/*
 * Serializable result of comparing two faces. It holds the distance as a string, a success flag
 * with an error message, a match level, the face encodings and a rotated image as bytes. Its
 * getters and setters only read and write fields, and nothing is computed.
 */
package za.co.torbeto.phoenix.common.global.biometrics;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import za.co.torbeto.phoenix.common.global.edd.enums.BiometicMatchLevel;

public class FaceCompareResponse implements Serializable {

    private String distance;
    private boolean successFull;
    private String errorMessage;

    private String response;

    private BiometicMatchLevel biometicMatchLevel;

    private List<Double> encodings;

    private byte [] rotatedImage;

    /**
     * This constructor leaves response and biometicMatchLevel null, so they must be set afterwards
     * through their setters.
     */
    public FaceCompareResponse(String distance, boolean successFull, String errorMessage, List<Double> encodings, byte[] rotatedImage) {
        this.distance = distance;
        this.successFull = successFull;
        this.errorMessage = errorMessage;
        this.encodings = encodings;
        this.rotatedImage = rotatedImage;
    }

    /**
     * Distance starts at "-1.0", so an unfilled result carries a distance string rather than null.
     * Every other reference field stays null, and successFull stays false.
     */
    public FaceCompareResponse() {
        this.distance = "-1.0";
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public boolean isSuccessFull() {
        return successFull;
    }

    public void setSuccessFull(boolean successFull) {
        this.successFull = successFull;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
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

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public BiometicMatchLevel getBiometicMatchLevel() {
        return biometicMatchLevel;
    }

    public void setBiometicMatchLevel(BiometicMatchLevel biometicMatchLevel) {
        this.biometicMatchLevel = biometicMatchLevel;
    }

    /**
     * Only the image length is printed, and it shows 0 when rotatedImage is null. Encodings and
     * response are left out, so the log line stays short however large the image is.
     */
    @Override
    public String toString() {
        return "FaceCompareResponse{" +
                "distance=" + distance +
                ", successFull=" + successFull +
                ", biometicMatchLevel=" + biometicMatchLevel +
                ", errorMessage='" + errorMessage + '\'' +
                ", rotatedImage.length='" + (Objects.isNull(rotatedImage) ? 0 : rotatedImage.length) + '\'' +
                '}';
    }
}

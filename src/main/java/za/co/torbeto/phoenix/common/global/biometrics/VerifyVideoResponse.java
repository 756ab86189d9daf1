/*
 * Result of verifying a video on two channels, voice and face, layered over StandardResponse. Each
 * channel has its own matched flag, its own numeric score or distance and its own error message.
 * One channel can therefore fail while the other succeeds, and both outcomes are kept. The flags
 * and numbers are primitives, so an unset flag reads false and an unset score or distance reads
 * 0.0.
 */
package za.co.torbeto.phoenix.common.global.biometrics;

import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;

public class VerifyVideoResponse extends StandardResponse {

    //-------------------------------------------------------------------------------------------------------------
    // Voice related properties
    //-------------------------------------------------------------------------------------------------------------
    private boolean voiceMatched;

    /**
     * If the setter is never called, this stays 0.0, which looks the same as a real score of zero.
     */
    private double voiceScore;

    private String voiceErrorMessage;
    //-------------------------------------------------------------------------------------------------------------

    //-------------------------------------------------------------------------------------------------------------
    // Video related properties
    //-------------------------------------------------------------------------------------------------------------

    private boolean faceMatched;

    /**
     * The face distance is a double here, unlike the string distance in FaceCompareResponse, and
     * it stays 0.0 until set.
     */
    private double faceDistance;

    private String faceErrorMessage;
    //-------------------------------------------------------------------------------------------------------------

    public boolean isVoiceMatched() {
        return voiceMatched;
    }

    public void setVoiceMatched(boolean voiceMatched) {
        this.voiceMatched = voiceMatched;
    }

    public double getVoiceScore() {
        return voiceScore;
    }

    public void setVoiceScore(double voiceScore) {
        this.voiceScore = voiceScore;
    }

    public String getVoiceErrorMessage() {
        return voiceErrorMessage;
    }

    public void setVoiceErrorMessage(String voiceErrorMessage) {
        this.voiceErrorMessage = voiceErrorMessage;
    }


    public boolean isFaceMatched() {
        return faceMatched;
    }

    public void setFaceMatched(boolean faceMatched) {
        this.faceMatched = faceMatched;
    }

    public double getFaceDistance() {
        return faceDistance;
    }

    public void setFaceDistance(double faceDistance) {
        this.faceDistance = faceDistance;
    }

    public String getFaceErrorMessage() {
        return faceErrorMessage;
    }

    public void setFaceErrorMessage(String faceErrorMessage) {
        this.faceErrorMessage = faceErrorMessage;
    }

    /**
     * Both channels are listed first. The StandardResponse text is then appended after the closing
     * brace, e.g. ...faceErrorMessage='null'} followed by the parent's own toString output.
     */
    @Override
    public String toString() {
        return "VerifyVideoResponse{" +
                "voiceMatched=" + voiceMatched +
                ", voiceScore=" + voiceScore +
                ", voiceErrorMessage='" + voiceErrorMessage + '\'' +
                ", faceMatched=" + faceMatched +
                ", faceDistance=" + faceDistance +
                ", faceErrorMessage='" + faceErrorMessage + '\'' +
                "} " + super.toString();
    }
}

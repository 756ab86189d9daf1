/*
 * Serializable wrapper that reports whether extracting face encodings succeeded. It carries the
 * FaceEncodings on success and an error message otherwise. Its toString nests the FaceEncodings
 * output, so the whole encodings list appears in the log text.
 */
package za.co.torbeto.phoenix.common.global.biometrics;

import java.io.Serializable;

public class FaceEncodingsResponse implements Serializable {

    private FaceEncodings faceEncodings;
    private boolean success;
    private String errorMessage;

    public FaceEncodingsResponse(FaceEncodings faceEncodings, boolean success, String errorMessage) {
        this.faceEncodings = faceEncodings;
        this.success = success;
        this.errorMessage = errorMessage;
    }

    /**
     * The defaults describe a failure: success is false, the message is "Empty Object" and the
     * FaceEncodings is empty. An object that is never filled in therefore reads as unsuccessful,
     * and getFaceEncodings does not return null.
     */
    public FaceEncodingsResponse() {
        this.faceEncodings = new FaceEncodings();
        this.success = false;
        this.errorMessage = "Empty Object";
    }

    public FaceEncodings getFaceEncodings() {
        return faceEncodings;
    }

    public void setFaceEncodings(FaceEncodings faceEncodings) {
        this.faceEncodings = faceEncodings;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "GetFaceEncodingsResponse{" +
                "faceEncodings=" + faceEncodings +
                ", success=" + success +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }
}

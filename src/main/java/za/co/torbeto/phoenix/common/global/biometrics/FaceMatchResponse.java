/*
 * Face match result built on StandardResponse, adding a match level and the detailed
 * FaceCompareResponse.
 */
package za.co.torbeto.phoenix.common.global.biometrics;

import za.co.torbeto.phoenix.common.global.edd.enums.BiometicMatchLevel;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;

public class FaceMatchResponse extends StandardResponse {

    private BiometicMatchLevel biometicMatchLevel;

    /**
     * The field is created eagerly with the no-arg FaceCompareResponse. Until a real comparison
     * result is set, the getter returns an object whose distance is "-1.0".
     */
    private FaceCompareResponse faceCompareResponse = new FaceCompareResponse();


    public FaceCompareResponse getFaceCompareResponse() {
        return faceCompareResponse;
    }

    public void setFaceCompareResponse(FaceCompareResponse faceCompareResponse) {
        this.faceCompareResponse = faceCompareResponse;
    }

    /**
     * Only the nested comparison result is printed; the match level is not.
     */
    @Override
    public String toString() {
        return "FaceMatchResponse{" +
                "faceCompareResponse=" + faceCompareResponse +
                '}';
    }

    public BiometicMatchLevel getBiometicMatchLevel() {
        return biometicMatchLevel;
    }

    public void setBiometicMatchLevel(BiometicMatchLevel biometicMatchLevel) {
        this.biometicMatchLevel = biometicMatchLevel;
    }
}

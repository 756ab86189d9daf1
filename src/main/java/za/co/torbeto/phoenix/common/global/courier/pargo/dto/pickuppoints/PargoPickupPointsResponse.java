/*
 * Returns the pickup points found, along with the code and message that StandardResponse keeps.
 */
package za.co.torbeto.phoenix.common.global.courier.pargo.dto.pickuppoints;

import java.util.ArrayList;
import java.util.List;

import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.util.CollectionsUtil;

public class PargoPickupPointsResponse extends StandardResponse {
    /**
     * Starts as an empty list, so a response with no results, including one built by the error
     * constructor, yields an empty list rather than null.
     */
    private List<PargoPickupPoint> pickupPoints = new ArrayList<>();

    public PargoPickupPointsResponse() {
    }

    public PargoPickupPointsResponse(ErrorCode code, String message) {
        super(code, message);
    }

    public List<PargoPickupPoint> getPickupPoints() {
        return pickupPoints;
    }

    /**
     * Stores the caller's list itself, so passing null makes the getter return null.
     */
    public void setPickupPoints(List<PargoPickupPoint> pickupPoints) {
        this.pickupPoints = pickupPoints;
    }

    @Override
    public String toString() {
        return "PargoPickupPointsResponse{" +
                "pickupPoints=" + CollectionsUtil.toString(pickupPoints) +
                "} " + super.toString();
    }
}

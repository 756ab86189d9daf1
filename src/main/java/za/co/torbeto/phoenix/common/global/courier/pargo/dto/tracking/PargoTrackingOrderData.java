/*
 * Holds the pickup point code of a tracked order; it is set through the constructor or the setter
 * and stays null when the object is built empty.
 */
package za.co.torbeto.phoenix.common.global.courier.pargo.dto.tracking;

import java.io.Serializable;

public class PargoTrackingOrderData implements Serializable {
    private String pickupPointCode;

    public PargoTrackingOrderData(String pickupPointCode) {
        this.pickupPointCode = pickupPointCode;
    }

    public PargoTrackingOrderData() {
    }

    public String getPickupPointCode() {
        return pickupPointCode;
    }

    public void setPickupPointCode(String pickupPointCode) {
        this.pickupPointCode = pickupPointCode;
    }
}

/*
 * Wraps a PargoTrackingOrderData as the order data of a tracking payload; the reference is stored
 * as given and stays null when the object is built with the empty constructor.
 */
package za.co.torbeto.phoenix.common.global.courier.pargo.dto.tracking;

import java.io.Serializable;

public class PargoTrackingPayload implements Serializable {
    private PargoTrackingOrderData orderData;

    public PargoTrackingPayload(PargoTrackingOrderData orderData) {
        this.orderData = orderData;
    }

    public PargoTrackingPayload() {
    }

    public PargoTrackingOrderData getOrderData() {
        return orderData;
    }

    public void setOrderData(PargoTrackingOrderData orderData) {
        this.orderData = orderData;
    }
}

/*
 * Holds the order-level details of a posted order as six plain string fields. They are filled
 * either through the six-argument constructor or through the empty constructor and the setters. No
 * field is checked, trimmed or converted, so an empty or null value passes through unchanged.
 */
package za.co.torbeto.phoenix.common.global.courier.pargo.dto.order;

import java.io.Serializable;

public class PargoPostOrderOrderData implements Serializable {
    private String pickupPointCode;
    private String trackingCode;
    private String externalReference;
    private String storageNumber;
    /**
     * Kept as text rather than a number, so no unit, range or number format is enforced here.
     */
    private String cubicWeight;
    private String orderLabel;

    /**
     * Arguments are matched by position and all are strings, so swapping two of them, for example
     * trackingCode and externalReference, still compiles and silently stores each value in the
     * wrong field.
     */
    public PargoPostOrderOrderData(String pickupPointCode, String trackingCode, String externalReference, String storageNumber, String cubicWeight, String orderLabel) {
        this.pickupPointCode = pickupPointCode;
        this.trackingCode = trackingCode;
        this.externalReference = externalReference;
        this.storageNumber = storageNumber;
        this.cubicWeight = cubicWeight;
        this.orderLabel = orderLabel;
    }

    /**
     * Leaves every field null until a setter fills it.
     */
    public PargoPostOrderOrderData() {
    }

    public String getPickupPointCode() {
        return pickupPointCode;
    }

    public void setPickupPointCode(String pickupPointCode) {
        this.pickupPointCode = pickupPointCode;
    }

    public String getTrackingCode() {
        return trackingCode;
    }

    public void setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
    }

    public String getExternalReference() {
        return externalReference;
    }

    public void setExternalReference(String externalReference) {
        this.externalReference = externalReference;
    }

    public String getStorageNumber() {
        return storageNumber;
    }

    public void setStorageNumber(String storageNumber) {
        this.storageNumber = storageNumber;
    }

    public String getCubicWeight() {
        return cubicWeight;
    }

    public void setCubicWeight(String cubicWeight) {
        this.cubicWeight = cubicWeight;
    }

    public String getOrderLabel() {
        return orderLabel;
    }

    public void setOrderLabel(String orderLabel) {
        this.orderLabel = orderLabel;
    }
}

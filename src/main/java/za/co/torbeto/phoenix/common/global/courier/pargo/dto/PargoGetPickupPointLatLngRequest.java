/*
 * Request carrying a coordinate pair, held as BigDecimal values, for a pickup-point lookup, built
 * on the shared StandardRequest fields.
 */
package za.co.torbeto.phoenix.common.global.courier.pargo.dto;

import java.math.BigDecimal;

import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.general.dto.StandardRequest;

public class PargoGetPickupPointLatLngRequest extends StandardRequest {

    private BigDecimal longitude;
    private BigDecimal latitude;

    public PargoGetPickupPointLatLngRequest() {}

    /**
     * Every constructor takes longitude before latitude. Because both are BigDecimal, swapped
     * arguments still compile and only show up as wrong coordinates.
     */
    public PargoGetPickupPointLatLngRequest(BigDecimal longitude, BigDecimal latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * The third argument, named clientPrivateKey here, goes into the same three-argument
     * StandardRequest constructor that the address request fills with its API key.
     */
    public PargoGetPickupPointLatLngRequest(DeviceInfo deviceInfo, String clientTs, String clientPrivateKey, BigDecimal longitude, BigDecimal latitude) {
        super(deviceInfo, clientTs, clientPrivateKey);
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public PargoGetPickupPointLatLngRequest(DeviceInfo deviceInfo, BigDecimal longitude, BigDecimal latitude) {
        super(deviceInfo);
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public PargoGetPickupPointLatLngRequest(String clientPrivateKey, BigDecimal longitude, BigDecimal latitude) {
        super(clientPrivateKey);
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public BigDecimal getLongitude() {
        return longitude;
    }

    public void setLongitude(BigDecimal longitude) {
        this.longitude = longitude;
    }

    public BigDecimal getLatitude() {
        return latitude;
    }

    public void setLatitude(BigDecimal latitude) {
        this.latitude = latitude;
    }

    @Override
    public String toString() {
        // Prints longitude first, then latitude, followed by the parent's string, matching the
        // constructor argument order.
        return "PargoGetPickupPointLatLngRequest{longitude=" + longitude + ", latitude=" + latitude + "} "
                + super.toString();
    }

}

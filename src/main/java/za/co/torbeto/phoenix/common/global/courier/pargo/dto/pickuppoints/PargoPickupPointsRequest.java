/*
 * Describes a pickup-point lookup either by free-text address or by coordinates, on top of the
 * device info that StandardRequest holds. The useAddress flag records which applies: the address
 * constructor sets it true and the Double-coordinate constructor sets it false. Callers are
 * expected to check that flag before reading either the address or the coordinates.
 */
package za.co.torbeto.phoenix.common.global.courier.pargo.dto.pickuppoints;

import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.general.dto.StandardRequest;

public class PargoPickupPointsRequest extends StandardRequest {
    /**
     * Boxed, so an unset coordinate stays null instead of reading as 0.0.
     */
    private Double longitude;
    private Double latitude;
    private boolean useAddress;
    private String address;

    /**
     * Adds no check of its own, so whether an address or coordinates are actually present is not
     * verified here.
     */
    @Override
    public boolean valid() {
        return super.valid();
    }

    /**
     * Hands the string coordinates to StandardRequest, leaving this class's own longitude,
     * latitude and address null and useAddress false.
     */
    public PargoPickupPointsRequest(DeviceInfo deviceInfo, String longitude, String latitude) {
        super(deviceInfo, longitude, latitude);
    }

    public PargoPickupPointsRequest(DeviceInfo deviceInfo, String address) {
        super(deviceInfo);
        this.address = address;
        // Set true so readers use the address and ignore the unset coordinates.
        useAddress = true;
    }


    /**
     * Stores the coordinates in this class rather than in StandardRequest, unlike the
     * string-coordinate constructor.
     */
    public PargoPickupPointsRequest(DeviceInfo deviceInfo, Double longitude, Double latitude) {
        super(deviceInfo);
        this.longitude = longitude;
        this.latitude = latitude;
        useAddress = false;
    }

    public PargoPickupPointsRequest() {
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public boolean isUseAddress() {
        return useAddress;
    }

    public void setUseAddress(boolean useAddress) {
        this.useAddress = useAddress;
    }

    @Override
    public String toString() {
        return "PargoPickupPointsRequest{" +
                "longitude=" + longitude +
                ", latitude=" + latitude +
                ", useAddress=" + useAddress +
                ", address='" + address + '\'' +
                "} " + super.toString();
    }
}

/*
 * Request carrying a free-text address for a pickup-point lookup, on top of the shared
 * StandardRequest fields.
 */
package za.co.torbeto.phoenix.common.global.courier.pargo.dto;

import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.general.dto.StandardRequest;

public class PargoGetPickupPointAddressRequest extends StandardRequest {

    private String address;

    public PargoGetPickupPointAddressRequest() {}

    public PargoGetPickupPointAddressRequest(String address) {
        this.address = address;
    }

    /**
     * Passes device info, client timestamp and API key to the StandardRequest constructor. The
     * other constructors pass one of these or none, and the no-argument form leaves address null
     * until setAddress is called.
     */
    public PargoGetPickupPointAddressRequest(DeviceInfo deviceInfo, String clientTs, String apiKey, String address) {
        super(deviceInfo, clientTs, apiKey);
        this.address = address;
    }

    public PargoGetPickupPointAddressRequest(DeviceInfo deviceInfo, String address) {
        super(deviceInfo);
        this.address = address;
    }

    public PargoGetPickupPointAddressRequest(String apiKey, String address) {
        super(apiKey);
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        // Appends the parent's toString output after the address part, so both the address and the
        // shared request fields show in logs.
        return "PargoGetPickupPointAddressRequest{address='" + address + "'} " + super.toString();
    }
}

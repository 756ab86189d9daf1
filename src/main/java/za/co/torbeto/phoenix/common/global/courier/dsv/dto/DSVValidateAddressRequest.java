/*
 * Adds one address string to a StandardRequest, with a constructor for each base-class form:
 * address only, device with session and user, device alone, or session ID alone.
 */
package za.co.torbeto.phoenix.common.global.courier.dsv.dto;

import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.general.dto.StandardRequest;

public class DSVValidateAddressRequest extends StandardRequest {

    private String address;

    /**
     * Relies on StandardRequest having a no-argument constructor, which runs implicitly here.
     */
    public DSVValidateAddressRequest(String address){
        this.address = address;
    }

    public DSVValidateAddressRequest(DeviceInfo deviceInfo, String session, String user, String address) {
        super(deviceInfo, session, user);
        this.address = address;
    }

    public DSVValidateAddressRequest(DeviceInfo deviceInfo, String address) {
        super(deviceInfo);
        this.address = address;
    }

    public DSVValidateAddressRequest(String sessionID, String address) {
        super(sessionID);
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
        // Prints the address first, then appends the base request's own text after the closing
        // brace.
        return "DSVValidateAddressRequest{" +
                "address='" + address + '\'' +
                "} " + super.toString();
    }
}

/*
 * A StandardRequest carrying the identity and PIN values used to pair a device, with
 * Lombok-generated accessors. Its constructors differ only in whether device info and a preferred
 * name are supplied.
 */
package za.co.torbeto.phoenix.common.global.device.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.general.dto.StandardRequest;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
@ToString
public class PairDeviceRequest extends StandardRequest {

    private String idNumber;
    private String preferredName;
    private String loginPin;
    /**
     * Kept out of the generated toString, so it does not show up when the request is printed or
     * logged.
     */
    @ToString.Exclude
    private String cardPin;
    private String appId;
    /**
     * No constructor sets this field, so it only gets a value through the Lombok setter.
     */
    private String appKey;

    public PairDeviceRequest(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    public PairDeviceRequest(DeviceInfo deviceInfo, String idNumber, String loginPin, String cardPin, String preferredName, String appId) {
        super(deviceInfo);
        this.preferredName = preferredName;
        this.idNumber = idNumber;
        this.loginPin = loginPin;
        this.cardPin = cardPin;
        this.appId = appId;
    }

    public PairDeviceRequest(DeviceInfo deviceInfo, String idNumber, String loginPin, String cardPin, String appId) {
        super(deviceInfo);
        this.idNumber = idNumber;
        this.loginPin = loginPin;
        this.cardPin = cardPin;
        this.appId = appId;
    }

    /**
     * Calls the implicit no-arg StandardRequest constructor, so no DeviceInfo is attached.
     */
    public PairDeviceRequest(String idNumber, String loginPin, String cardPin, String appId) {
        this.idNumber = idNumber;
        this.loginPin = loginPin;
        this.cardPin = cardPin;
        this.appId = appId;
    }
}

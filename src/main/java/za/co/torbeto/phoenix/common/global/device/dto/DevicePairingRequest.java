/*
 * A user request for pairing a device by serial number and phone number, built on
 * GenericUserRequest. Lombok generates setters, equals, hashCode and toString that include the
 * superclass state. isValid combines the superclass check with non-empty checks on both fields.
 */
package za.co.torbeto.phoenix.common.global.device.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class DevicePairingRequest extends GenericUserRequest {

	private String deviceSerialNumber;
	private String phoneNumber;

	public DevicePairingRequest() {
		super();
	}

	public DevicePairingRequest(String deviceSerialNumber, String phoneNumber) {
		super();
		this.deviceSerialNumber = deviceSerialNumber;
		this.phoneNumber = phoneNumber;
	}

	public String getDeviceSerialNumber() {
		return deviceSerialNumber;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public DevicePairingRequest(DeviceInfo deviceInfo, Long userId, String deviceSerialNumber, String phoneNumber) {
		super(deviceInfo, userId);
		this.deviceSerialNumber = deviceSerialNumber;
		this.phoneNumber = phoneNumber;
	}

	/**
	 * True only when super.valid() holds and both fields are non-null and not the empty string.
	 * Whitespace-only values pass.
	 */
	public boolean isValid() {
		if (super.valid() && deviceSerialNumber != null && !deviceSerialNumber.equals("")
				&& phoneNumber != null && !phoneNumber.equals("")) {
			return true;
		}
		return false;
	}

}

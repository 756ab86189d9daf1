/*
 * User request that carries a phone number and its country code on top of the device info and user
 * ID of GenericUserRequest. Both phone constructors store their cellNumber argument in
 * phoneNumber. The two-argument form leaves the superclass fields at their no-argument defaults.
 */
package za.co.torbeto.phoenix.common.global.friend.dto;

import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

public class GenericPhoneRequest extends GenericUserRequest {

	private static final long serialVersionUID = 7457878777163700188L;

	private String phoneCountryCode;

	/**
	 * Filled from the cellNumber constructor argument and read or written through getPhoneNumber
	 * and setPhoneNumber.
	 */
	private String phoneNumber;

	/**
	 * @param phoneCountryCode
	 * @param cellNumber
	 */
	public GenericPhoneRequest(String phoneCountryCode, String cellNumber) {

		this.phoneCountryCode = phoneCountryCode;
		this.phoneNumber = cellNumber;

	}

	public GenericPhoneRequest() {

	}

	/**
	 * @param info
	 * @param userId
	 * @param phoneCountryCode
	 * @param cellNumber
	 */
	public GenericPhoneRequest(DeviceInfo info, Long userId,
			String phoneCountryCode, String cellNumber) {
		super(info, userId);

		this.phoneCountryCode = phoneCountryCode;
		this.phoneNumber = cellNumber;

	}

	public String getPhoneCountryCode() {
		return phoneCountryCode;
	}

	public void setPhoneCountryCode(String phoneCountryCode) {
		this.phoneCountryCode = phoneCountryCode;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

}

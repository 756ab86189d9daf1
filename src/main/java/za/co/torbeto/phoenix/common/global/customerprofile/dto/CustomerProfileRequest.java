/*
 * Asks for a user's customer profile, carrying the device and user fields of GenericUserRequest
 * plus an includeImages flag. The flag is false after the no-argument constructor. The
 * one-argument constructor sets only the flag, leaving the inherited fields to the superclass's
 * no-argument constructor.
 */
package za.co.torbeto.phoenix.common.global.customerprofile.dto;

import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

/**
 * Request class to retrieve a Customer Profile, optionally including images.
 */
public class CustomerProfileRequest extends GenericUserRequest {

	private boolean includeImages;
	
	public CustomerProfileRequest(DeviceInfo deviceInfo, Long userId,
			boolean includeImages) {
		super(deviceInfo, userId);
		this.includeImages = includeImages;
	}

	public CustomerProfileRequest() {
	}

	public CustomerProfileRequest(boolean includeImages) {
		this.includeImages = includeImages;
	}

	public boolean isIncludeImages() {
		return includeImages;
	}

	public void setIncludeImages(boolean includeImages) {
		this.includeImages = includeImages;
	}

	@Override
	public String toString() {
		return "CustomerProfileRequest{" + "includeImages=" + includeImages
				+ "} " + super.toString();
	}
}

/*
 * Carries a user id on top of the shared request fields. Its valid() accepts a request only when
 * that id is a positive number and the inherited check also passes.
 */
package za.co.torbeto.phoenix.common.global.user.dto;

import lombok.EqualsAndHashCode;
import lombok.Setter;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.general.dto.StandardRequest;

@EqualsAndHashCode(callSuper = true)
public class GenericUserRequest extends StandardRequest {

	private static final long serialVersionUID = 3914707640289077951L;

	private @Setter Long userId;

	public GenericUserRequest() {
		super();
	}
	
	/**
	 * Calls the superclass no-argument constructor implicitly, unlike the two-argument form below,
	 * which passes device information up.
	 */
	public GenericUserRequest(Long userId) {
		this.userId = userId;
	}

	public Long getUserId() {
		return userId;
	}

	public GenericUserRequest(DeviceInfo deviceInfo, Long userId) {
		super(deviceInfo);
		this.userId = userId;
	}

	@Override
	public boolean valid() {
		// A null, zero or negative id fails before the superclass check runs, so userId 0 returns
		// false whatever the inherited fields hold.
		if(this.userId == null || this.userId <= 0) {
			return false;
		}
		return super.valid();
	}

	@Override
	public String toString() {
		return "GenericUserRequest{" +
				"userId=" + userId +
				"} " + super.toString();
	}
}

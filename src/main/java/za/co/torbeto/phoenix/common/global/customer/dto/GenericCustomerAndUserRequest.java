/*
 * Request payload that adds a customer id and a user id to StandardRequest. Its validity check
 * rejects a zero id before deferring to the parent's own check.
 */
package za.co.torbeto.phoenix.common.global.customer.dto;

import za.co.torbeto.phoenix.common.global.general.dto.StandardRequest;

public class GenericCustomerAndUserRequest extends StandardRequest {
	
	private static final long serialVersionUID = 1139047783870601418L;
	
	private long customerId;
	private long userId;

	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public GenericCustomerAndUserRequest(final long customerId, final long userId) {
		this.customerId = customerId;
		this.userId = userId;
	}

	public GenericCustomerAndUserRequest() {
	}

	/**
	 * @return the customerId
	 */
	public long getCustomerId() {
		return customerId;
	}

	/**
	 * @return the userId
	 */
	public long getUserId() {
		return userId;
	}

	@Override
	public boolean valid() {
		// A long field defaults to 0, so a request built with the no-arg constructor and never
		// given ids fails here; negative ids are not rejected.
		if (this.customerId == 0) {
			return false;
		}

		if (this.userId == 0) {
			return false;
		}

		return super.valid();
	}

	@Override
	public String toString() {
		return "GenericCustomerAndUserRequest{" + "customerId=" + customerId + ", userId=" + userId + "} " + super.toString();
	}

}

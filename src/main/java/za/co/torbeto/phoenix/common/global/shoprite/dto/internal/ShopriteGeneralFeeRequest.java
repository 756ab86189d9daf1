/*
 * Asks for the fees of a customer's account by adding a customer id and an account number to the
 * fields of StandardRequest. Lombok generates the getters, the setters, the no-argument
 * constructor and a toString that includes the superclass output.
 */
package za.co.torbeto.phoenix.common.global.shoprite.dto.internal;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.general.dto.StandardRequest;

@Getter
@Setter
@ToString(callSuper = true)
@NoArgsConstructor
public class ShopriteGeneralFeeRequest extends StandardRequest {
	private Long customerId;
	private Long accountNumber;

	/**
	 * Leaves the inherited fields at whatever the no-argument StandardRequest constructor sets.
	 */
	public ShopriteGeneralFeeRequest(Long customerId, Long accountNumber) {
		this.customerId = customerId;
		this.accountNumber = accountNumber;
	}

	/**
	 * Each of the remaining constructors passes a different subset of device info, request id and
	 * session id up to StandardRequest. Each then sets the two fields of this class in the same
	 * way.
	 */
	public ShopriteGeneralFeeRequest(DeviceInfo info, String requestId, String sessionId, Long customerId,
			Long accountNumber) {
		super(info, requestId, sessionId);
		this.customerId = customerId;
		this.accountNumber = accountNumber;
	}

	public ShopriteGeneralFeeRequest(DeviceInfo info, Long customerId, Long accountNumber) {
		super(info);
		this.customerId = customerId;
		this.accountNumber = accountNumber;
	}

	public ShopriteGeneralFeeRequest(String requestId, Long customerId, Long accountNumber) {
		super(requestId);
		this.customerId = customerId;
		this.accountNumber = accountNumber;
	}
}

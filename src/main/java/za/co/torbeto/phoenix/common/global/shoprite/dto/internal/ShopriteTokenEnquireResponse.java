/*
 * Returns the fee quoted for a token request alongside the code and message from StandardResponse.
 */
package za.co.torbeto.phoenix.common.global.shoprite.dto.internal;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * The Lombok all-arguments constructor takes only fee, because Lombok covers just the fields of
 * this class; the explicit constructor below is the one that also sets code and message.
 */
@ToString(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class ShopriteTokenEnquireResponse extends StandardResponse {

	@Getter
	@Setter
	private BigDecimal fee;

	public ShopriteTokenEnquireResponse(ErrorCode code, String message, BigDecimal fee) {
		super(code, message);
		this.fee = fee;
	}
}

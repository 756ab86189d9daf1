/*
 * Returns the fee lines for an account together with its daily and monthly limits and the amounts
 * accrued against them. These sit on top of the code and message of StandardResponse. The fields
 * have package access, but the class-level Lombok annotations give each one a public getter and
 * setter.
 */
package za.co.torbeto.phoenix.common.global.shoprite.dto.internal;

import java.math.BigDecimal;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

@Getter
@Setter
@ToString(callSuper = true)
@NoArgsConstructor
public class ShopriteGeneralFeeResponse extends StandardResponse {
	List<String> fees;

	BigDecimal dailyLimit;
	BigDecimal dailyAccrual;

	BigDecimal monthlyLimit;
	BigDecimal monthlyAccrual;

	/**
	 * Suits a result that has only a code and a message; the fee list and all four amounts stay
	 * null.
	 */
	public ShopriteGeneralFeeResponse(ErrorCode code, String message) {
		super(code, message);
	}

	public ShopriteGeneralFeeResponse(ErrorCode code, String message, List<String> fees, BigDecimal dailyLimit,
                                      BigDecimal dailyAccrual, BigDecimal monthlyLimit, BigDecimal monthlyAccrual) {
		super(code, message);
		this.fees = fees;
		this.dailyLimit = dailyLimit;
		this.dailyAccrual = dailyAccrual;
		this.monthlyLimit = monthlyLimit;
		this.monthlyAccrual = monthlyAccrual;
	}
}

/*
 * Serializable buy item holding the product reference, a phone or meter target, amount,
 * notification contacts and last transaction, with Lombok generating accessors, equality and both
 * constructors.
 */
package za.co.torbeto.phoenix.common.global.buy.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class BuyItem implements Serializable {
	private Long buyItemId;
	private String name;
	private String buyProductItemId;
	private boolean active;
	private String phoneCountryCode;
	private String phoneNumber;
	private String meterNumber;
	private BigDecimal amount;
	private String reference;
	private String notifyEmail;
	private String notifyPhoneNumber;
	private String notifyPhoneCountryCode;
	private BuyTransaction lastTransaction;
	private List<String> roles;

	/**
	 * Needs a non-blank name and product item id plus at least one target field; amount, reference
	 * and notify fields are not checked.
	 */
	public boolean valid() {
		if (StringUtils.isBlank(this.name)) return false;
		if (StringUtils.isBlank(this.buyProductItemId)) return false;
		// Fails only when all three are blank, so a meterNumber of "123" alone passes.
		if (StringUtils.isBlank(this.phoneCountryCode)&&StringUtils.isBlank(this.phoneNumber)&&StringUtils.isBlank(this.meterNumber)) return false;
		return true;
	}
	
}

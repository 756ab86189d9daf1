/*
 * Request naming a stored buy item by id, with an optional amount, reference and product item
 * override, validated before the inherited account checks.
 */
package za.co.torbeto.phoenix.common.global.buy.dto;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;

@EqualsAndHashCode(callSuper = true)
@Data
@AllArgsConstructor
@NoArgsConstructor
public class BuyItemRequest extends GenericAccountRequest {

	private Long buyItemId;
	private BigDecimal amount;
	private String reference;
	private boolean overideBuyProductItem;
	private String buyProductItemId;

	@Override
	public boolean valid() {
		// Both null and zero ids are rejected; the null test must come first, since comparing a
		// null Long with 0 unboxes it.
		if (buyItemId == null || buyItemId == 0) return false;
		// Without the override, buyProductItemId is not checked at all.
		if (overideBuyProductItem) {
			if (StringUtils.isBlank(buyProductItemId)) return false;
		}

		return super.valid();
	}
}

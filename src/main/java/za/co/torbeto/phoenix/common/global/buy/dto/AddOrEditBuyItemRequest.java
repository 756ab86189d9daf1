/*
 * Request pairing a buy item with its id; validation checks the item's own fields first and then
 * the inherited account request checks.
 */
package za.co.torbeto.phoenix.common.global.buy.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;

@Data
@EqualsAndHashCode(callSuper = true)
public class AddOrEditBuyItemRequest extends GenericAccountRequest {

	private Long buyItemId;
	private BuyItem buyItem;

	public AddOrEditBuyItemRequest(){}

	public AddOrEditBuyItemRequest(
			Long buyItemId,
			BuyItem buyItem) {
		this.buyItemId = buyItemId;
		this.buyItem = buyItem;
	}

    @Override
	public boolean valid() {
	    // buyItem must be non-null here; an invalid item returns false before the parent checks
	    // run.
	    if (!buyItem.valid()) return false;
        return super.valid();
    }
}

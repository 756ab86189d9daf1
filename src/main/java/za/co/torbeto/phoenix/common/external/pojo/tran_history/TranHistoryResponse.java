/*
 * Transaction-history response: an array of TransactionHistory entries plus account name, legal
 * entity name, card and card delivery address, on top of the StandardResponse status fields.
 * Lombok generates getters, equals, hashCode and a builder, while the handwritten setters and
 * toString take precedence over the ones Lombok would add.
 */
package za.co.torbeto.phoenix.common.external.pojo.tran_history;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import za.co.torbeto.phoenix.common.global.account.dto.Address;
import za.co.torbeto.phoenix.common.global.card.dto.Card;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * equals and hashCode include the parent's fields because callSuper is true; the builder goes
 * through the all-arguments constructor, which covers only this class's five fields, so built
 * instances get the parent's no-argument state.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TranHistoryResponse extends StandardResponse {

	private TransactionHistory[] transactions;

	private String accountName, legalEntityName;

	private Card card;

	private Address cardDeliveryAddress;

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public void setCard(Card card) {
		this.card = card;
	}

	public void setCardDeliveryAddress(Address cardDeliveryAddress) {
		this.cardDeliveryAddress = cardDeliveryAddress;
	}

	public void setLegalEntityName(String legalEntityName) {
		this.legalEntityName = legalEntityName;
	}

	public void setTransactions(TransactionHistory[] transactions) {
		this.transactions = transactions;
	}

	public TranHistoryResponse(ErrorCode errorCode, String decription) {
        super(errorCode, decription);
    }

    public TranHistoryResponse(ErrorCode errorCode) {
        super(errorCode);
    }

	@Override
	public String toString() {
		return "TranHistoryResponse{" +
				"transactions=" + Arrays.toString(transactions) +
				", accountName='" + accountName + '\'' +
				", legalEntityName='" + legalEntityName + '\'' +
				", card=" + card +
				", cardDeliveryAddress=" + cardDeliveryAddress +
				"} " + super.toString();
	}
}

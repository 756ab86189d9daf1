/*
 * Request that adds a desired card withdrawal status to the user, account and device data held by
 * GenericAccountRequest. Each constructor passes its shared arguments to the matching superclass
 * constructor and then stores the status. valid() adds a non-null status check to the superclass
 * check.
 */
package za.co.torbeto.phoenix.common.global.card.dto;

import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.card.enums.CardWithdrawalStatus;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;

public class CardToggleRequest extends GenericAccountRequest {
	private static final long serialVersionUID = -7597895507282349590L;
	/**
	 * Stays null until a setter or constructor assigns it, and valid() rejects the request while
	 * it is null.
	 */
	private CardWithdrawalStatus cardWithdrawalStatus;
	
	
	/**
	 * @param cardWithdrawalStatus the cardWithdrawalStatus to set
	 */
	public void setCardWithdrawalStatus(CardWithdrawalStatus cardWithdrawalStatus) {
		this.cardWithdrawalStatus = cardWithdrawalStatus;
	}

	public CardToggleRequest() {
	}

	/**
	 * @return the cardWithdrawalStatus
	 */
	public CardWithdrawalStatus getCardWithdrawalStatus() {
		return cardWithdrawalStatus;
	}

	@Override
	public boolean valid() {
		// Short-circuits, so the status is not examined when the superclass check fails, and a
		// request with a null status is never valid.
		return super.valid() &&
				cardWithdrawalStatus != null;

	}

	public CardToggleRequest(DeviceInfo deviceInfo, Long userId, Long accountId,
			CardWithdrawalStatus cardWithdrawalStatus) {
		super(deviceInfo, userId, accountId);
		this.cardWithdrawalStatus = cardWithdrawalStatus;
	}

	/**
	 * @param deviceInfo
	 * @param userId
	 * @param cardWithdrawalStatus
	 */
	public CardToggleRequest(DeviceInfo deviceInfo, Long userId, CardWithdrawalStatus cardWithdrawalStatus) {
		super(deviceInfo, userId);
		this.cardWithdrawalStatus = cardWithdrawalStatus;
	}

	/**
	 * @param cardWithdrawalStatus
	 */
	public CardToggleRequest(CardWithdrawalStatus cardWithdrawalStatus) {
		// Runs the superclass's no-argument constructor, so on this path only the status is set.
		super();
		this.cardWithdrawalStatus = cardWithdrawalStatus;
	}

	/**
	 * @param userId
	 * @param cardWithdrawalStatus
	 */
	public CardToggleRequest(Long userId, CardWithdrawalStatus cardWithdrawalStatus) {
		super(userId);
		this.cardWithdrawalStatus = cardWithdrawalStatus;
	}

	/**
	 * @param userId
	 * @param accountId
	 * @param cardWithdrawalStatus
	 */
	public CardToggleRequest(Long userId, Long accountId, CardWithdrawalStatus cardWithdrawalStatus) {
		super(userId, accountId);
		this.cardWithdrawalStatus = cardWithdrawalStatus;
	}

	@Override
	public String toString() {
		// Calls valid() on each call, so the printed flag reflects the current field values rather
		// than a stored result.
		return "CardToggleRequest{" +
				"cardWithdrawalStatus=" + cardWithdrawalStatus +
				", valid: " + valid() +
				"} " + super.toString();
	}
}

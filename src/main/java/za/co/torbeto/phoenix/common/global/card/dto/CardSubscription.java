/*
 * Serializable bean pairing a merchant subscription id and merchant name with an active flag,
 * filled either through the three-argument constructor or through the no-argument constructor
 * followed by setters.
 */
package za.co.torbeto.phoenix.common.global.card.dto;

import java.io.Serializable;

public class CardSubscription implements Serializable {

	/**
	 * Fixed version id; changing it stops previously serialized instances from deserializing.
	 */
	private static final long serialVersionUID = 1L;
	private long merchantSubscriptionId;
	private String merchantName;
	private boolean active;
	/**
	 * Sets all three fields at once and stores the name as given, so it may be null.
	 */
	public CardSubscription(long merchantSubscriptionId, String merchantName, boolean active) {
		super();
		this.merchantSubscriptionId = merchantSubscriptionId;
		this.merchantName = merchantName;
		this.active = active;
	}
	/**
	 * Leaves the id at 0, the name null and active false until the setters are called.
	 */
	public CardSubscription() {
	}
	/**
	 * @return the merchantSubscriptionId
	 */
	public long getMerchantSubscriptionId() {
		return merchantSubscriptionId;
	}
	/**
	 * @param merchantSubscriptionId the merchantSubscriptionId to set
	 */
	public void setMerchantSubscriptionId(long merchantSubscriptionId) {
		this.merchantSubscriptionId = merchantSubscriptionId;
	}
	/**
	 * @return the merchantName
	 */
	public String getMerchantName() {
		return merchantName;
	}
	/**
	 * @param merchantName the merchantName to set
	 */
	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}
	/**
	 * @return the active
	 */
	public boolean isActive() {
		return active;
	}
	/**
	 * @param active the active to set
	 */
	public void setActive(boolean active) {
		this.active = active;
	}
	/**
	 * Builds bracketed text listing all three fields; a null name prints as null.
	 */
	@Override
	public String toString() {
		return "CardSubscription [merchantSubscriptionId=" + merchantSubscriptionId + ", merchantName=" + merchantName
				+ ", active=" + active + "]";
	}
	
	
}

/*
 * Read-only view of a subscription's merchant id, name and active flag; boxed types allow null
 * values.
 */
package za.co.torbeto.phoenix.common.global.card.dto;

public interface CardSubscriptionProjection {
	Long getCardSubcriptionMerchantId();
	String getMerchantName();
	Boolean getActive();
}

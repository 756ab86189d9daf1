/*
 * Records whether a merchant, identified by id and name, is excluded from card two-factor checks.
 * It is Serializable with a fixed serialVersionUID, so changes to its fields affect compatibility
 * with previously serialized data.
 */
package za.co.torbeto.phoenix.common.global.card.dto;

import java.io.Serializable;

public class CardTwoFactorExclusion implements Serializable{
	
	
	private static final long serialVersionUID = 1L;
	private Long merchantExclusionId;
	private String merchantName;
	/**
	 * Boxed Boolean, so it can be true, false or null; callers that unbox it without a null check
	 * risk a NullPointerException.
	 */
	private Boolean exluded;
	

	public CardTwoFactorExclusion(Long merchantExclusionId, String merchantName, Boolean exluded) {
		super();
		this.merchantExclusionId = merchantExclusionId;
		this.merchantName = merchantName;
		this.exluded = exluded;
	}

	/**
	 * Leaves all three fields null until setters are called.
	 */
	public CardTwoFactorExclusion() {
	}

	public Long getMerchantExclusionId() {
		return merchantExclusionId;
	}

	public void setMerchantExclusionId(Long merchantExclusionId) {
		this.merchantExclusionId = merchantExclusionId;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public Boolean getExluded() {
		return exluded;
	}

	public void setExluded(Boolean exluded) {
		this.exluded = exluded;
	}

}

/*
 * Serializable audit record pairing a buy item with who created and last changed it and when, plus
 * a product name and provider label.
 */
package za.co.torbeto.phoenix.common.global.buy.dto;

import java.io.Serializable;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class BuyAuditDetails implements Serializable {
    private static final long serialVersionUID = -6488134290781752358L;

    private BuyItem buyItem;
    private String createdBy;
    private Date createdDate;
    private String changedBy;
    private Date changedDate;
    /**
     * Neither constructor sets this flag, so it stays false unless its setter is called.
     */
    private boolean newBuyItem;
	private String buyProductName;
	private String provider;

    public BuyAuditDetails(){}

	/**
	 * Arguments follow field order, skipping newBuyItem.
	 */
	public BuyAuditDetails(BuyItem buyItem, String createdBy, Date createdDate, String changedBy, Date changedDate, String buyProductName, String provider) {
		this.buyItem = buyItem;
		this.createdBy = createdBy;
		this.createdDate = createdDate;
		this.changedBy = changedBy;
		this.changedDate = changedDate;
		this.buyProductName = buyProductName;
		this.provider = provider;
	}
}

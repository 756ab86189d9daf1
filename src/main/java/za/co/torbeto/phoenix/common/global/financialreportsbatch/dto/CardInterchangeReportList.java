/*
 * Collects the per-transaction interchange rows of a report together with six report-wide totals.
 * The totals are separate fields that callers set, and nothing here sums the list. A caller that
 * adds rows must also update the matching totals to keep the two consistent. The list getter
 * returns the list itself, so callers can append rows to it directly.
 */
package za.co.torbeto.phoenix.common.global.financialreportsbatch.dto;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CardInterchangeReportList {
	
	/**
	 * Starts as an empty list rather than null, so callers can add rows straight after
	 * construction.
	 */
	private ArrayList<CardInterchangeReportData> cardInterchangeList;

	private BigDecimal transactionValueTotal;
	private BigDecimal authFixedInterchangeTotal;
	private BigDecimal authVariableInterchangeTotal;
	private BigDecimal authTotalInterchangeInclVATTotal;
	private BigDecimal settlementInterchangeTotal;
	private BigDecimal netSettlementInterchangeTotal;
	
	/**
	 * Every total starts at zero, so a report with no rows yields zero totals instead of nulls.
	 */
	public CardInterchangeReportList() {
		cardInterchangeList = new ArrayList<CardInterchangeReportData>();
		transactionValueTotal = BigDecimal.ZERO;
		authFixedInterchangeTotal = BigDecimal.ZERO;
		authVariableInterchangeTotal = BigDecimal.ZERO;
		authTotalInterchangeInclVATTotal = BigDecimal.ZERO;
		settlementInterchangeTotal = BigDecimal.ZERO;
		netSettlementInterchangeTotal = BigDecimal.ZERO;
	}
	
	public ArrayList<CardInterchangeReportData> getCardInterchangeList() {
		return cardInterchangeList;
	}
	
	public BigDecimal getTransactionValueTotal() {
		return transactionValueTotal;
	}
	public BigDecimal getAuthFixedInterchangeTotal() {
		return authFixedInterchangeTotal;
	}
	public BigDecimal getAuthVariableInterchangeTotal() {
		return authVariableInterchangeTotal;
	}
	public BigDecimal getAuthTotalInterchangeInclVATTotal() {
		return authTotalInterchangeInclVATTotal;
	}
	public BigDecimal getSettlementInterchangeTotal() {
		return settlementInterchangeTotal;
	}
	public BigDecimal getNetSettlementInterchangeTotal() {
		return netSettlementInterchangeTotal;
	}

	/**
	 * Replaces the list reference only. The totals are left as they were and may no longer match
	 * the new rows.
	 */
	public void setCardInterchangeList(ArrayList<CardInterchangeReportData> cardInterchangeList) {
		this.cardInterchangeList = cardInterchangeList;
	}

	public void setTransactionValueTotal(BigDecimal transactionValueTotal) {
		this.transactionValueTotal = transactionValueTotal;
	}

	public void setAuthFixedInterchangeTotal(BigDecimal authFixedInterchangeTotal) {
		this.authFixedInterchangeTotal = authFixedInterchangeTotal;
	}

	public void setAuthVariableInterchangeTotal(BigDecimal authVariableInterchangeTotal) {
		this.authVariableInterchangeTotal = authVariableInterchangeTotal;
	}

	public void setAuthTotalInterchangeInclVATTotal(BigDecimal authTotalInterchangeInclVATTotal) {
		this.authTotalInterchangeInclVATTotal = authTotalInterchangeInclVATTotal;
	}

	public void setSettlementInterchangeTotal(BigDecimal settlementInterchangeTotal) {
		this.settlementInterchangeTotal = settlementInterchangeTotal;
	}

	public void setNetSettlementInterchangeTotal(BigDecimal netSettlementInterchangeTotal) {
		this.netSettlementInterchangeTotal = netSettlementInterchangeTotal;
	}
	
	

}

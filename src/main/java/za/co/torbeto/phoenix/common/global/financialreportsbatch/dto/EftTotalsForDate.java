/*
 * Holds EFT debit and credit totals for one value date and derives a net figure from them. The
 * array constructor copies a four-value row into the amounts in a fixed order and turns nulls into
 * zero. The bean constructor and setters allow the amounts to be filled in one by one instead.
 */
package za.co.torbeto.phoenix.common.global.financialreportsbatch.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

public class EftTotalsForDate implements Serializable {
	
	private LocalDate valueDate;
	private BigDecimal incomingDebits;
	private BigDecimal outgoingDebits;
	private BigDecimal incomingCredits;
	private BigDecimal outgoingCredits;
	
	/**
	 * Leaves every field null, so all four amounts must be set before getNetValue is called.
	 */
	public EftTotalsForDate() {
		
	}
	
	/**
	 * Expects the values in the order incoming debits, outgoing debits, incoming credits, outgoing
	 * credits. Each element must be a BigDecimal or null, and an array shorter than four throws.
	 */
	public EftTotalsForDate(LocalDate valueDate, Object[] values) {
		this.valueDate = valueDate;
		
		// A null row yields all four amounts as zero, so getNetValue still returns zero for the
		// date.
		if (values == null) {
			incomingDebits = BigDecimal.ZERO;
			outgoingDebits = BigDecimal.ZERO;
			incomingCredits = BigDecimal.ZERO;
			outgoingCredits = BigDecimal.ZERO;
			return;
		}
		
		Object temp = values[0];
		if (temp == null) {
			incomingDebits = BigDecimal.ZERO;
		} else {
			incomingDebits = (BigDecimal) temp;
		}
		
		temp = values[1];
		if (temp == null) {
			outgoingDebits = BigDecimal.ZERO;
		} else {
			outgoingDebits = (BigDecimal) temp;
		}
		
		temp = values[2];
		if (temp == null) {
			incomingCredits = BigDecimal.ZERO;
		} else {
			incomingCredits = (BigDecimal) temp;
		}
		
		temp = values[3];
		if (temp == null) {
			outgoingCredits = BigDecimal.ZERO;
		} else {
			outgoingCredits = (BigDecimal) temp;
		}			
	}
	
	/**
	 * Adds each incoming amount and subtracts each outgoing one. For example, with 100 incoming
	 * debits, 30 outgoing debits, 50 incoming credits and 20 outgoing credits, 100 - 30 + 50 - 20
	 * gives 100.
	 */
	public BigDecimal getNetValue() {
		return(incomingDebits.subtract(outgoingDebits).add(incomingCredits).subtract(outgoingCredits));
	}
	
	public LocalDate getValueDate() {
		return valueDate;
	}
	public void setValueDate(LocalDate valueDate) {
		this.valueDate = valueDate;
	}
	public BigDecimal getIncomingDebits() {
		return incomingDebits;
	}
	public void setIncomingDebits(BigDecimal incomingDebits) {
		this.incomingDebits = incomingDebits;
	}
	public BigDecimal getOutgoingDebits() {
		return outgoingDebits;
	}
	public void setOutgoingDebits(BigDecimal outgoingDebits) {
		this.outgoingDebits = outgoingDebits;
	}
	public BigDecimal getIncomingCredits() {
		return incomingCredits;
	}
	public void setIncomingCredits(BigDecimal incomingCredits) {
		this.incomingCredits = incomingCredits;
	}
	public BigDecimal getOutgoingCredits() {
		return outgoingCredits;
	}
	public void setOutgoingCredits(BigDecimal outgoingCredits) {
		this.outgoingCredits = outgoingCredits;
	}
}

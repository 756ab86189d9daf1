/*
 * Holds the interchange figures for one card transaction in a report: its trace id and time, the
 * transaction value, and the interchange amounts at authorisation and at settlement. It is a plain
 * mutable holder with getters and setters and computes nothing itself. The two constructors leave
 * different fields null, so code reading the amounts should know which one built the object.
 */
package za.co.torbeto.phoenix.common.global.financialreportsbatch.dto;

import java.math.BigDecimal;
import java.time.LocalDateTime;

public class CardInterchangeReportData {

	/**
	 * These fields are package-private, so classes in this package can read or assign them
	 * directly without going through the setters.
	 */
	BigDecimal fixedAuthInterchangeAmount;
	BigDecimal variableAuthInterchangeAmount;
	/**
	 * This is stored as its own value, and nothing here derives it from the fixed or variable
	 * amounts or applies it to them.
	 */
	BigDecimal interchangePercentage;
	BigDecimal totalAuthInterchangeInclVAT;
	BigDecimal settlementInterchangeAmount;
	BigDecimal netSettlementInterchangeAmount;
	String traceId;
	LocalDateTime dateTime;
	BigDecimal transactionValue;
	


	/**
	 * Starts the six interchange amounts at zero so they can be summed or printed straight away.
	 * traceId, dateTime and transactionValue stay null until their setters are called.
	 */
	public CardInterchangeReportData() {
		fixedAuthInterchangeAmount = BigDecimal.ZERO;
		variableAuthInterchangeAmount = BigDecimal.ZERO;
		interchangePercentage = BigDecimal.ZERO;
		totalAuthInterchangeInclVAT = BigDecimal.ZERO;
		settlementInterchangeAmount = BigDecimal.ZERO;
		netSettlementInterchangeAmount = BigDecimal.ZERO;
	}

	

	/**
	 * Stores every argument exactly as given, with no null check and no default to zero. A null
	 * amount passed here therefore stays null, which differs from what the no-arg constructor
	 * produces.
	 */
	public CardInterchangeReportData(String traceId, LocalDateTime dateTime, BigDecimal transactionValue,
			BigDecimal fixedAuthInterchangeAmount, BigDecimal variableAuthInterchangeAmount,
			BigDecimal interchangePercentage, BigDecimal totalAuthInterchangeInclVAT,
			BigDecimal settlementInterchangeAmount, BigDecimal netSettlementInterchangeAmount) {
		super();
		this.traceId = traceId;
		this.dateTime = dateTime;
		this.transactionValue = transactionValue;
		this.fixedAuthInterchangeAmount = fixedAuthInterchangeAmount;
		this.variableAuthInterchangeAmount = variableAuthInterchangeAmount;
		this.interchangePercentage = interchangePercentage;
		this.totalAuthInterchangeInclVAT = totalAuthInterchangeInclVAT;
		this.settlementInterchangeAmount = settlementInterchangeAmount;
		this.netSettlementInterchangeAmount = netSettlementInterchangeAmount;
	}



	public String getTraceId() {
		return traceId;
	}

	public LocalDateTime getDateTime() {
		return dateTime;
	}

	public BigDecimal getTransactionValue() {
		return transactionValue;
	}

	public BigDecimal getFixedAuthInterchangeAmount() {
		return fixedAuthInterchangeAmount;
	}

	public BigDecimal getVariableAuthInterchangeAmount() {
		return variableAuthInterchangeAmount;
	}

	public BigDecimal getInterchangePercentage() {
		return interchangePercentage;
	}

	public BigDecimal getTotalAuthInterchangeInclVAT() {
		return totalAuthInterchangeInclVAT;
	}

	public BigDecimal getSettlementInterchangeAmount() {
		return settlementInterchangeAmount;
	}

	public BigDecimal getNetSettlementInterchangeAmount() {
		return netSettlementInterchangeAmount;
	}



	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}



	public void setDateTime(LocalDateTime dateTime) {
		this.dateTime = dateTime;
	}



	public void setTransactionValue(BigDecimal transactionValue) {
		this.transactionValue = transactionValue;
	}



	public void setFixedAuthInterchangeAmount(BigDecimal fixedAuthInterchangeAmount) {
		this.fixedAuthInterchangeAmount = fixedAuthInterchangeAmount;
	}



	public void setVariableAuthInterchangeAmount(BigDecimal variableAuthInterchangeAmount) {
		this.variableAuthInterchangeAmount = variableAuthInterchangeAmount;
	}



	public void setInterchangePercentage(BigDecimal interchangePercentage) {
		this.interchangePercentage = interchangePercentage;
	}



	public void setTotalAuthInterchangeInclVAT(BigDecimal totalAuthInterchangeInclVAT) {
		this.totalAuthInterchangeInclVAT = totalAuthInterchangeInclVAT;
	}



	public void setSettlementInterchangeAmount(BigDecimal settlementInterchangeAmount) {
		this.settlementInterchangeAmount = settlementInterchangeAmount;
	}



	public void setNetSettlementInterchangeAmount(BigDecimal netSettlementInterchangeAmount) {
		this.netSettlementInterchangeAmount = netSettlementInterchangeAmount;
	}
	
}

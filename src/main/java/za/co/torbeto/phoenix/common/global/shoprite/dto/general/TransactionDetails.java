/*
 * Holds the identifiers and timestamp of one transaction as a plain serializable bean. It is
 * filled either through the three-argument constructor or through the no-argument constructor
 * followed by the setters.
 */
package za.co.torbeto.phoenix.common.global.shoprite.dto.general;

import java.io.Serializable;
import java.time.LocalDateTime;

public class TransactionDetails implements Serializable {

	private String transactionId;
	private String requestTransactionId;
	private LocalDateTime dateTime;

	public TransactionDetails() {
	}

	public TransactionDetails(String transactionId, String requestTransactionId, LocalDateTime dateTime) {
		this.transactionId = transactionId;
		this.requestTransactionId = requestTransactionId;
		this.dateTime = dateTime;
	}

	/**
	 * Builds the text through the getters rather than the fields, so a subclass that overrides a
	 * getter changes what is printed; null fields appear as the word null.
	 */
	@Override
	public String toString() {
		return "TransactionDetails(transactionId=" + this.getTransactionId() + ", requestTransactionId="
				+ this.getRequestTransactionId() + ", dateTime=" + this.getDateTime() + ")";
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getRequestTransactionId() {
		return requestTransactionId;
	}

	public void setRequestTransactionId(String requestTransactionId) {
		this.requestTransactionId = requestTransactionId;
	}

	public LocalDateTime getDateTime() {
		return dateTime;
	}

	public void setDateTime(LocalDateTime dateTime) {
		this.dateTime = dateTime;
	}
}

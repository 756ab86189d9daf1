/*
 * Carries the same transaction identifiers and timestamp as TransactionDetails, plus a trace id
 * and a response code and description, as a serializable bean with getters and setters. It does
 * not extend TransactionDetails, so the shared fields are declared again here. It defines no
 * toString, so printing it gives the default Object form rather than the field values.
 */
package za.co.torbeto.phoenix.common.global.shoprite.dto.general;

import java.io.Serializable;
import java.time.LocalDateTime;

public class TransactionDetailsResponse implements Serializable {

	private String transactionId;
	private String requestTransactionId;
	private LocalDateTime dateTime;
	private String traceId;
	private String respCode;
	private String respDesc;

	public TransactionDetailsResponse() {
	}

	/**
	 * Takes the six values in field order and stores them as given; nothing is checked, so any of
	 * them may be null.
	 */
	public TransactionDetailsResponse(String transactionId, String requestTransactionId, LocalDateTime dateTime,
			String traceId, String respCode, String respDesc) {
		this.transactionId = transactionId;
		this.requestTransactionId = requestTransactionId;
		this.dateTime = dateTime;
		this.traceId = traceId;
		this.respCode = respCode;
		this.respDesc = respDesc;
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

	public String getTraceId() {
		return traceId;
	}

	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public String getRespDesc() {
		return respDesc;
	}

	public void setRespDesc(String respDesc) {
		this.respDesc = respDesc;
	}
}

/*
 * Reports the result of a QR-pay posting: besides the inherited code and description it carries a
 * message, the transaction id and the fee posted. Its accessors are hand-written, it has no equals
 * or hashCode of its own, and toString includes the superclass fields.
 */
package za.co.torbeto.phoenix.common.global.qrpay.dto;

import java.math.BigDecimal;

import lombok.ToString;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

@ToString(callSuper = true)
public class QrPayPhoenixResponse extends StandardResponse {

	private String message;
	private long tranId;
	private BigDecimal feePosted;

	/**
	 * Leaves tranId at 0 and message and feePosted null.
	 */
	public QrPayPhoenixResponse () {
	}

	/**
	 * Sets no code or description; those keep whatever the no-argument superclass constructor
	 * gives them.
	 */
	public QrPayPhoenixResponse (String message, long tranId, BigDecimal feePosted) {
	this.message = message;
	this.tranId = tranId;
	this.feePosted = feePosted;
	}

	public QrPayPhoenixResponse (ErrorCode code, String description, String message, long tranId, BigDecimal feePosted) {
	super(code, description);
	this.message = message;
	this.tranId = tranId;
	this.feePosted = feePosted;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getTranId() {
		return tranId;
	}

	public void setTranId(long tranId) {
		this.tranId = tranId;
	}

	public BigDecimal getFeePosted() {
		return feePosted;
	}

	public void setFeePosted(BigDecimal feePosted) {
		this.feePosted = feePosted;
	}
}

/*
 * Carries one attachment to upload together with the record it should be linked to, given as one
 * of several optional history or reference ids, on top of the account fields from
 * GenericAccountRequest. Lombok's @Data and the callSuper annotations supply equals, hashCode and
 * toString, all of which include the parent's fields. The explicit accessors written here take the
 * place of the ones Lombok would otherwise generate.
 */
package za.co.torbeto.phoenix.common.external.pojo.attachment;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.document.dto.Attachment;

@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@Data
public class AttachmentUploadRequest extends GenericAccountRequest {

	/**
	 * Boxed Long ids let an unset link stay null rather than 0, so a receiver can tell which of
	 * these references was actually supplied.
	 */
	private Long accountHistoryId;
	private Long transactionId;
	private Long paymentHistoryId;
	private Long sendMoneyHistoryId;
	private Long qrPayHistoryId;
	private Long swiftId;
	private Long pendingId;
	private Attachment attachment;

	public Long getAccountHistoryId() {
		return accountHistoryId;
	}

	public void setAccountHistoryId(Long accountHistoryId) {
		this.accountHistoryId = accountHistoryId;
	}

	public Long getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(Long transactionId) {
		this.transactionId = transactionId;
	}

	public Attachment getAttachment() {
		return attachment;
	}

	public void setAttachment(Attachment attachment) {
		this.attachment = attachment;
	}

	public Long getPaymentHistoryId() {
		return paymentHistoryId;
	}

	public void setPaymentHistoryId(Long paymentHistoryId) {
		this.paymentHistoryId = paymentHistoryId;
	}

	public Long getSendMoneyHistoryId() {
		return sendMoneyHistoryId;
	}

	public void setSendMoneyHistoryId(Long sendMoneyHistoryId) {
		this.sendMoneyHistoryId = sendMoneyHistoryId;
	}

	public Long getQrPayHistoryId() {
		return qrPayHistoryId;
	}

	public void setQrPayHistoryId(Long qrPayHistoryId) {
		this.qrPayHistoryId = qrPayHistoryId;
	}

	public Long getSwiftId() {
		return swiftId;
	}

	public void setSwiftId(Long swiftId) {
		this.swiftId = swiftId;
	}

	public Long getPendingId() {
		return pendingId;
	}

	public void setPendingId(Long pendingId) {
		this.pendingId = pendingId;
	}
}

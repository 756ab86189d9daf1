/*
 * Asks for the attachments linked to one payment history entry, with a flag for including
 * thumbnails. It adds an id check on top of the inherited account request validation.
 */
package za.co.torbeto.phoenix.common.external.pojo.attachment;

import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;

public class AttachmentQueryByPaymentHistoryRequest extends GenericAccountRequest {

	private boolean includeThumbnail;

	public long getPaymentHistoryId() {
		return paymentHistoryId;
	}

	public void setPaymentHistoryId(long paymentHistoryId) {
		this.paymentHistoryId = paymentHistoryId;
	}

	private long paymentHistoryId;

	public boolean isIncludeThumbnail() {
		return includeThumbnail;
	}

	public void setIncludeThumbnail(boolean includeThumbnail) {
		this.includeThumbnail = includeThumbnail;
	}

	@Override
	public boolean valid() {
		// Only exactly 0, which is also the value of an unset field, is rejected here. A negative
		// id such as -3 passes on to super.valid().
		if(paymentHistoryId == 0) {
			return false;
		}

		return super.valid();
	}

	@Override
	public String toString() {
		return "AttachmentQueryByPaymentHistoryRequest{" +
				"paymentHistoryId=" + paymentHistoryId +
				", includeThumbnail=" + includeThumbnail +
				"} " + super.toString();
	}
}

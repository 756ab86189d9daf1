/*
 * Asks for the attachments linked to one transaction, with a flag for including thumbnails. It
 * adds an id check on top of the account request validation from GenericAccountRequest.
 */
package za.co.torbeto.phoenix.common.external.pojo.attachment;

import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;

public class AttachmentQueryByTransactionRequest extends GenericAccountRequest {

	private boolean includeThumbnail;

	public long getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(long transactionId) {
		this.transactionId = transactionId;
	}

	private long transactionId;

	public boolean isIncludeThumbnail() {
		return includeThumbnail;
	}

	public void setIncludeThumbnail(boolean includeThumbnail) {
		this.includeThumbnail = includeThumbnail;
	}

	@Override
	public boolean valid() {
		// Only exactly 0, the value an unset field holds, is rejected. Any other id, negative ones
		// included, is judged by super.valid() alone.
		if(transactionId == 0) {
			return false;
		}

		return super.valid();
	}

	@Override
	public String toString() {
		return "AttachmentQueryByTransactionRequest{" +
				"transactionId=" + transactionId +
				", includeThumbnail=" + includeThumbnail +
				"} " + super.toString();
	}
}

/*
 * Asks for the attachments linked to one account history entry, with a flag for including
 * thumbnails. It adds an id check on top of the account request validation inherited from
 * GenericAccountRequest.
 */
package za.co.torbeto.phoenix.common.external.pojo.attachment;

import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;

/**
 * Request to get all attachments linked to a specified account history
 */
public class AttachmentQueryByAccountHistoryRequest extends GenericAccountRequest {

	private long accountHistoryId;

	private boolean includeThumbnail;

	/**
	 * Fills only the two fields declared here and leaves the inherited account fields to the
	 * parent's setters.
	 */
	public AttachmentQueryByAccountHistoryRequest(long accountHistoryId, boolean includeThumbnail) {
		this.accountHistoryId = accountHistoryId;
		this.includeThumbnail = includeThumbnail;
	}

	public AttachmentQueryByAccountHistoryRequest() {
	}

	public void setAccountHistoryId(long accountHistoryId) {
		this.accountHistoryId = accountHistoryId;
	}

	public void setIncludeThumbnail(boolean includeThumbnail) {
		this.includeThumbnail = includeThumbnail;
	}

	public long getAccountHistoryId() {
		return accountHistoryId;
	}

	public boolean isIncludeThumbnail() {
		return includeThumbnail;
	}

	@Override
	public boolean valid() {
		// A zero or negative id fails at once without reaching the parent checks, and 0 is also
		// the value of a field that was never set. For example, id 0 or -5 returns false, while id
		// 12 defers to super.valid().
		if (accountHistoryId <= 0) {
			return false;
		}

		return super.valid();
	}

	@Override
	public String toString() {
		return "AttachmentQueryByAccountHistoryRequest{" +
				"accountHistoryId=" + accountHistoryId +
				", includeThumbnail=" + includeThumbnail +
				"} " + super.toString();
	}
}

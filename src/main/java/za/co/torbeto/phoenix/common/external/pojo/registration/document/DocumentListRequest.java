/*
 * Request that names the customer whose documents are listed and whether thumbnails are wanted.
 */
package za.co.torbeto.phoenix.common.external.pojo.registration.document;

import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

public class DocumentListRequest extends GenericUserRequest {

	private Long customerId;

	/**
	 * Defaults to false when it is not set.
	 */
	private boolean includeThumbnails;

	@Override
	public boolean valid() {
		// A null or zero customer id fails outright; any other id defers to the inherited user
		// checks.
		return (this.customerId == null || this.customerId == 0) ? false : super.valid();
	}

	public Long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

	public boolean isIncludeThumbnails() {
		return includeThumbnails;
	}

	public void setIncludeThumbnails(boolean includeThumbnails) {
		this.includeThumbnails = includeThumbnails;
	}

	@Override
	public String toString() {
		return "DocumentListRequest [customerId=" + customerId + ", includeThumbnails=" + includeThumbnails + "]";
	}
}

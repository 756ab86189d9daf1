/*
 * Returns the list of attachments found by an attachment query, together with the error code and
 * description from StandardResponse.
 */
package za.co.torbeto.phoenix.common.external.pojo.attachment;

import java.util.List;

import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.util.CollectionsUtil;

public class AttachmentQueryResponse extends StandardResponse {

	private List<QueryAttachment> attachments;

	public AttachmentQueryResponse() {
	}

	public AttachmentQueryResponse(ErrorCode errorCode, String description) {
		super(errorCode, description);
	}

	public List<QueryAttachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<QueryAttachment> attachments) {
		this.attachments = attachments;
	}

	@Override
	public String toString() {
		// List formatting goes through CollectionsUtil.toString rather than the list's own
		// toString, and the parent's text is appended after it.
		return "AttachmentQueryResponse{" +
				"attachments=" + CollectionsUtil.toString(attachments) +
				"} " + super.toString();
	}
}

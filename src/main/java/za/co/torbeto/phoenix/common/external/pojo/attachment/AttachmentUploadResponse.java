/*
 * Reports the outcome of an attachment upload: the Attached result plus the error code and
 * description from StandardResponse.
 */
package za.co.torbeto.phoenix.common.external.pojo.attachment;

import za.co.torbeto.phoenix.common.global.document.dto.Attached;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class AttachmentUploadResponse extends StandardResponse {


	/**
	 * Fixes the serialization version of this subclass, so its serialized form does not depend on
	 * a computed default.
	 */
	private static final long serialVersionUID = 1L;

	private Attached attached;

	public AttachmentUploadResponse() {
	}

	public AttachmentUploadResponse(ErrorCode errorCode, String description) {
		super(errorCode, description);
	}

	/**
	 * Used when an Attached result exists. The two-argument constructor leaves attached null, for
	 * example in a failure reply.
	 */
	public AttachmentUploadResponse(Attached attached, ErrorCode errorCode, String description) {
		super(errorCode, description);
		this.attached = attached;
	}

	public Attached getAttached() {
		return attached;
	}

	public void setAttached(Attached attached) {
		this.attached = attached;
	}

	@Override
	public String toString() {
		return "AttachmentUploadResponse{" +
				"attached=" + attached +
				"} " + super.toString();
	}
}

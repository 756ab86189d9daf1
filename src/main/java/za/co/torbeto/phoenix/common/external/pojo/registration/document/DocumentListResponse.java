/*
 * Response carrying a list of DocumentVO entries alongside the status fields of StandardResponse.
 */
package za.co.torbeto.phoenix.common.external.pojo.registration.document;

import java.util.List;

import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.util.CollectionsUtil;

public class DocumentListResponse extends StandardResponse {

	private List<DocumentVO> documentVOList;

	public DocumentListResponse() {
	}

	/**
	 * Used for error replies: the code and description go to the parent and the document list
	 * stays null.
	 */
	public DocumentListResponse(ErrorCode errorCode, String decription) {
		super(errorCode, decription);
	}

	public List<DocumentVO> getDocumentVOList() {
		return documentVOList;
	}

	public void setDocumentVOList(List<DocumentVO> documentVOList) {
		this.documentVOList = documentVOList;
	}

	@Override
	public String toString() {
		// List formatting is delegated to CollectionsUtil, then the parent's text is appended.
		return "DocumentListResponse{" +
				"documentVOList=" + CollectionsUtil.toString(documentVOList) +
				"} " + super.toString();
	}
}

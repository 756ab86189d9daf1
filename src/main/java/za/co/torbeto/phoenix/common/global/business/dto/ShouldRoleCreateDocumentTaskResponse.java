/*
 * Carries whether a role should create a document task and which document types must be uploaded.
 * With the no-argument or one-argument constructor the list stays null, so readers of it must
 * allow for null.
 */
package za.co.torbeto.phoenix.common.global.business.dto;

import java.io.Serializable;
import java.util.List;

import za.co.torbeto.phoenix.common.global.customer.enums.DocumentType;

public class ShouldRoleCreateDocumentTaskResponse implements Serializable {

	private static final long serialVersionUID = 4506437670052071399L;

	private boolean shouldTaskCreateDocumentTask;
	/**
	 * A List keeps the caller's order and allows the same DocumentType more than once.
	 */
	private List<DocumentType> documentTypeToUpload;

	public ShouldRoleCreateDocumentTaskResponse() {
	}

	/**
	 * Leaves documentTypeToUpload null even when the flag is true.
	 */
	public ShouldRoleCreateDocumentTaskResponse(boolean shouldTaskCreateDocumentTask) {
		this.shouldTaskCreateDocumentTask = shouldTaskCreateDocumentTask;
	}

	public ShouldRoleCreateDocumentTaskResponse(boolean shouldTaskCreateDocumentTask, List<DocumentType> documentTypeToUpload) {
		this.shouldTaskCreateDocumentTask = shouldTaskCreateDocumentTask;
		this.documentTypeToUpload = documentTypeToUpload;
	}

	public boolean isShouldTaskCreateDocumentTask() {
		return shouldTaskCreateDocumentTask;
	}

	public void setShouldTaskCreateDocumentTask(boolean shouldTaskCreateDocumentTask) {
		this.shouldTaskCreateDocumentTask = shouldTaskCreateDocumentTask;
	}

	public List<DocumentType> getDocumentTypeToUpload() {
		return documentTypeToUpload;
	}

	public void setDocumentTypeToUpload(List<DocumentType> documentTypeToUpload) {
		this.documentTypeToUpload = documentTypeToUpload;
	}

	/**
	 * The log label starts with a lower-case letter, so it does not match the class name exactly.
	 */
	@Override
	public String toString() {
		return "shouldRoleCreateDocumentTaskResponse{" +
				"shouldTaskCreateDocumentTask=" + shouldTaskCreateDocumentTask +
				", documentTypeToUpload=" + documentTypeToUpload +
				'}';
	}

}

/*
 * Serializable value object describing one document: its status, type and description, an Image,
 * an error flag with a list of invalid entries, and the identity number plus the user, customer
 * and business-owner ids it belongs to. The all-arguments constructor and the setters fill the
 * same eleven fields, and toString prints them all.
 */
package za.co.torbeto.phoenix.common.external.pojo.registration.document;

import java.io.Serializable;
import java.util.List;

import za.co.torbeto.phoenix.common.global.general.dto.Image;

public class DocumentVO implements Serializable {

	private String status, documentType, description;
	private Image image;
	/**
	 * Primitive, so an unset value reads as false, unlike the boxed flag below.
	 */
	private boolean error;
	/**
	 * The setter and constructor store the reference as given, so changes to the caller's list
	 * show up here.
	 */
	private List<String> invalidList;
	private String idNumber;
	private Long userId, customerId, businessOwnerId;

	/**
	 * Boxed Boolean, so it has three states: true, false, or null when never set.
	 */
	private Boolean canUploadAnytime;

	public DocumentVO() {
	}

	/**
	 * Argument order follows the field declarations, with userId before customerId and
	 * businessOwnerId; swapping two Long arguments still compiles, so callers must keep this
	 * order.
	 */
	public DocumentVO(String status, String documentType, String description, Image image, boolean error,
			List<String> invalidList, String idNumber, Long userId, Long customerId, Long businessOwnerId,
			Boolean canUploadAnytime) {
		super();
		this.status = status;
		this.documentType = documentType;
		this.description = description;
		this.image = image;
		this.error = error;
		this.invalidList = invalidList;
		this.idNumber = idNumber;
		this.userId = userId;
		this.customerId = customerId;
		this.businessOwnerId = businessOwnerId;
		this.canUploadAnytime = canUploadAnytime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDocumentType() {
		return documentType;
	}

	public void setDocumentType(String docType) {
		this.documentType = docType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public List<String> getInvalidList() {
		return invalidList;
	}

	public void setInvalidList(List<String> invalidList) {
		this.invalidList = invalidList;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public Long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getBusinessOwnerId() {
		return businessOwnerId;
	}

	public void setBusinessOwnerId(Long businessOwnerId) {
		this.businessOwnerId = businessOwnerId;
	}

	public Boolean getCanUploadAnytime() {
		return canUploadAnytime;
	}

	public void setCanUploadAnytime(Boolean canUploadAnytime) {
		this.canUploadAnytime = canUploadAnytime;
	}

	@Override
	public String toString() {
		// Prints customerId before userId, the reverse of the constructor order.
		return "DocumentVO{" +
				"status='" + status + '\'' +
				", documentType='" + documentType + '\'' +
				", description='" + description + '\'' +
				", image=" + image +
				", error=" + error +
				", invalidList=" + invalidList +
				", idNumber='" + idNumber + '\'' +
				", customerId=" + customerId +
				", userId=" + userId +
				", businessOwnerId=" + businessOwnerId +
				", canUploadAnytime=" + canUploadAnytime +
				'}';
	}
}

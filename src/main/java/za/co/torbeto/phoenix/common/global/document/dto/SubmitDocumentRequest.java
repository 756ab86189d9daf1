/*
 * Bundles a document submission on top of whatever StandardRequest carries: the identifiers for
 * user, customer and business owner, the list of registration documents and a voice text. It holds
 * data only, with getters, setters and a toString.
 */
package za.co.torbeto.phoenix.common.global.document.dto;

import java.util.List;

import za.co.torbeto.phoenix.common.global.general.dto.StandardRequest;
import za.co.torbeto.phoenix.common.global.util.CollectionsUtil;

public class SubmitDocumentRequest extends StandardRequest {

    private String idNumber;
    private Long userId;
    private List<RegistrationDocument> registrationDocuments;
    private String voiceText;
    private Long customerId;
    /**
     * A Boolean, so it has three states: true, false, and null when never set. Unboxing a null in
     * a boolean context throws NullPointerException.
     */
    private Boolean isBusiness;
    private Long businessOwnerId;

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public List<RegistrationDocument> getRegistrationDocuments() {
        return registrationDocuments;
    }

    public void setRegistrationDocuments(List<RegistrationDocument> registrationDocuments) {
        this.registrationDocuments = registrationDocuments;
    }

    public Boolean getIsBusiness() {
        return isBusiness;
    }

    public void setIsBusiness(Boolean isBusiness) {
        this.isBusiness = isBusiness;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public String getVoiceText() {
        return voiceText;
    }

    public void setVoiceText(String voiceText) {
        this.voiceText = voiceText;
    }

    public Long getBusinessOwnerId() {
        return businessOwnerId;
    }

    public void setBusinessOwnerId(Long businessOwnerId) {
        this.businessOwnerId = businessOwnerId;
    }

    /**
     * Lists only the fields declared here and none inherited from StandardRequest, and formats the
     * document list through CollectionsUtil.toString.
     */
    @Override
    public String toString() {
        return "SubmitDocumentRequest [idNumber=" + idNumber + ", userId=" + userId + ", registrationDocuments="
                + CollectionsUtil.toString(registrationDocuments) + ", voiceText=" + voiceText + ", customerId="
                + customerId + ", isBusiness=" + isBusiness + ", businessOwnerId=" + businessOwnerId + "]";
    }
}

/*
 * Holds one KYC document and everything recorded about it: the raw content and thumbnail bytes,
 * the OCR results, match flags, status lists and dates. It is a mutable bean. The long constructor
 * fills only the descriptive and content fields, so all review and matching state has to be set
 * later through setters. Arrays, lists and dates are stored and returned as the very references
 * the caller gave, with no copies made. Since it implements Serializable, every non-transient
 * field it holds must itself be serializable for the whole object to serialize.
 */
package za.co.torbeto.phoenix.common.global.kyc;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import za.co.torbeto.phoenix.common.global.customer.enums.DocumentType;

public class KycDocument implements Serializable {

    private String documentId;
    private String description;
    private String contentType;
    /**
     * Holds the full document bytes by reference. Edits to the array after setContent or
     * getContent therefore change this object too.
     */
    private byte[] content;
    private DocumentType documentType;
    /**
     * Backs the bean property named worked: the getter is isWorked() and the setter is setWorked,
     * not setIsWorked.
     */
    private boolean isWorked;
    private byte[] thumbnail;
    private KycIdDocOCRInfo kycIdDocOCRInfo;
    private KycPoaDocOCRInfo kycPoaDocOCRInfo;
    private String text;
    /**
     * Stored as free text exactly as given; nothing here checks or parses the value.
     */
    private String biometicMatchLevel;
    private boolean verified;
    /**
     * Free-form status string; this class enforces no enum or allowed set of values.
     */
    private String documentStatus;
    /**
     * Both lists start null, not empty, until set, so callers that iterate them must check for
     * null first.
     */
    private List<String> acceptChecklist;
    private List<String> rejectionReasons;
    private String idType;
    /**
     * Identity-document comparison flags. They all start false, so a flag that was never set reads
     * the same as a failed match.
     */
    private boolean idMatch;
    private boolean idSurnameMatch;
    private boolean idFullNameMatch;
    private boolean idInitialMatch;
    private boolean idDateOfBirth;

    /**
     * Name, address and date check flags. Like the id flags, they default to false when never set.
     */
    private boolean poaIntialAndSurnameMatch;
    private boolean partialAddressMatch;
    private boolean fullAddressMatch;
    private boolean dateIsValid;

    private String voiceText;
    /**
     * Both dates start null and neither constructor sets them. They stay null until their setters
     * run.
     */
    private Date creationDate;
    /**
     * Nothing here links verifiedDate to the verified flag, so setting one leaves the other
     * unchanged.
     */
    private Date verifiedDate;
    private String taskId;

    /**
     * Leaves every field at its default of null or false, for code that fills the object through
     * setters.
     */
    public KycDocument() {

    }

    /**
     * Sets twelve fields. taskId, idType, verified, the status, both lists, all match flags and
     * both dates stay null or false. thumbnail is the fourth parameter and content the fifth, the
     * reverse of field order, so positional callers must pass them in that order.
     */
    public KycDocument(String documentId, String description, String contentType, byte[] thumbnail,
                       byte[] content, DocumentType documentType, boolean isWorked, KycIdDocOCRInfo kycIdDocOCRInfo, KycPoaDocOCRInfo kycPoaDocOCRInfo,
                       String text, String biometicMatchLevel, String voiceText) {
        this.documentId = documentId;
        this.description = description;
        this.contentType = contentType;
        this.content = content;
        this.documentType = documentType;
        this.isWorked = isWorked;
        this.thumbnail = thumbnail;
        this.kycIdDocOCRInfo = kycIdDocOCRInfo;
        this.kycPoaDocOCRInfo = kycPoaDocOCRInfo;
        this.text = text;
        this.biometicMatchLevel = biometicMatchLevel;
        this.voiceText = voiceText;
    }

    public String getBiometicMatchLevel() {
        return biometicMatchLevel;
    }

    public void setBiometicMatchLevel(String biometicMatchLevel) {
        this.biometicMatchLevel = biometicMatchLevel;
    }

    public KycIdDocOCRInfo getKycIdDocOCRInfo() {
        return kycIdDocOCRInfo;
    }

    public void setKycIdDocOCRInfo(KycIdDocOCRInfo kycIdDocOCRInfo) {
        this.kycIdDocOCRInfo = kycIdDocOCRInfo;
    }

    public KycPoaDocOCRInfo getKycPoaDocOCRInfo() {
        return kycPoaDocOCRInfo;
    }

    public void setKycPoaDocOCRInfo(KycPoaDocOCRInfo kycPoaDocOCRInfo) {
        this.kycPoaDocOCRInfo = kycPoaDocOCRInfo;
    }

    public boolean isWorked() {
        return isWorked;
    }

    /**
     * Writes the isWorked field under the property name worked, which matches the isWorked()
     * getter.
     */
    public void setWorked(boolean worked) {
        isWorked = worked;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Returns the stored array itself rather than a copy, so callers share it with this object.
     */
    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public DocumentType getDocumentType() {
        return documentType;
    }

    public void setDocumentType(DocumentType documentType) {
        this.documentType = documentType;
    }


    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Like getContent, returns the stored thumbnail array without copying it.
     */
    public byte[] getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isVerified() {
        return verified;
    }

    /**
     * Only flips the flag; verifiedDate is not touched and must be set separately.
     */
    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getDocumentStatus() {
        return documentStatus;
    }

    public void setDocumentStatus(String documentStatus) {
        this.documentStatus = documentStatus;
    }

    /**
     * Returns the stored list itself, so a caller adding to it changes this document's checklist;
     * the result is null if no list was ever set.
     */
    public List<String> getAcceptChecklist() {
        return acceptChecklist;
    }

    public void setAcceptChecklist(List<String> acceptChecklist) {
        this.acceptChecklist = acceptChecklist;
    }

    /**
     * Same sharing rule as the checklist: the returned list is the one held here, or null.
     */
    public List<String> getRejectionReasons() {
        return rejectionReasons;
    }

    public void setRejectionReasons(List<String> rejectionReasons) {
        this.rejectionReasons = rejectionReasons;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public boolean isIdMatch() {
        return idMatch;
    }

    public void setIdMatch(boolean idMatch) {
        this.idMatch = idMatch;
    }

    public boolean isIdSurnameMatch() {
        return idSurnameMatch;
    }

    public void setIdSurnameMatch(boolean idSurnameMatch) {
        this.idSurnameMatch = idSurnameMatch;
    }

    public boolean isIdFullNameMatch() {
        return idFullNameMatch;
    }

    public void setIdFullNameMatch(boolean idFullNameMatch) {
        this.idFullNameMatch = idFullNameMatch;
    }

    public boolean isIdInitialMatch() {
        return idInitialMatch;
    }

    public void setIdInitialMatch(boolean idInitialMatch) {
        this.idInitialMatch = idInitialMatch;
    }

    public boolean isIdDateOfBirth() {
        return idDateOfBirth;
    }

    public void setIdDateOfBirth(boolean idDateOfBirth) {
        this.idDateOfBirth = idDateOfBirth;
    }

    public boolean isPoaIntialAndSurnameMatch() {
        return poaIntialAndSurnameMatch;
    }

    public void setPoaIntialAndSurnameMatch(boolean poaIntialAndSurnameMatch) {
        this.poaIntialAndSurnameMatch = poaIntialAndSurnameMatch;
    }

    public boolean isPartialAddressMatch() {
        return partialAddressMatch;
    }

    public void setPartialAddressMatch(boolean partialAddressMatch) {
        this.partialAddressMatch = partialAddressMatch;
    }

    public boolean isFullAddressMatch() {
        return fullAddressMatch;
    }

    public void setFullAddressMatch(boolean fullAddressMatch) {
        this.fullAddressMatch = fullAddressMatch;
    }

    public boolean isDateIsValid() {
        return dateIsValid;
    }

    public void setDateIsValid(boolean dateIsValid) {
        this.dateIsValid = dateIsValid;
    }

    public String getVoiceText() {
        return voiceText;
    }

    public void setVoiceText(String voiceText) {
        this.voiceText = voiceText;
    }

    /**
     * java.util.Date is mutable and is returned without a copy, so changing it changes this
     * document's creation date.
     */
    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getVerifiedDate() {
        return verifiedDate;
    }

    public void setVerifiedDate(Date verifiedDate) {
        this.verifiedDate = verifiedDate;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    @Override
    public String toString() {
        // Prints every byte of content and thumbnail through Arrays.toString: bytes {1, 2, 3}
        // become [1, 2, 3], and a null array prints as null. The string therefore grows with the
        // document size. The nested OCR objects print through their own toString, and all match
        // flags print as true or false.
        return "KycDocument{" +
                "documentId='" + documentId + "'" +
                "taskId='" + taskId + "'" +
                ", description='" + description + '\'' +
                ", contentType='" + contentType + '\'' +
                ", content=" + Arrays.toString(content) +
                ", thumbnail=" + Arrays.toString(thumbnail) +
                ", documentType=" + documentType +
                ", isWorked=" + isWorked +
                ", kycIdDocOCRInfo=" + kycIdDocOCRInfo +
                ", kycPoaDocOCRInfo=" + kycPoaDocOCRInfo +
                ", text='" + text + '\'' +
                ", biometicMatchLevel='" + biometicMatchLevel + '\'' +
                ", verified=" + verified +
                ", documentStatus='" + documentStatus + '\'' +
                ", acceptChecklist=" + acceptChecklist +
                ", rejectionReasons=" + rejectionReasons +
                ", idType='" + idType + '\'' +
                ", idMatch=" + idMatch +
                ", idSurnameMatch=" + idSurnameMatch +
                ", idFullNameMatch=" + idFullNameMatch +
                ", idInitialMatch=" + idInitialMatch +
                ", idDateOfBirth=" + idDateOfBirth +
                ", poaIntialAndSurnameMatch=" + poaIntialAndSurnameMatch +
                ", partialAddressMatch=" + partialAddressMatch +
                ", fullAddressMatch=" + fullAddressMatch +
                ", dateIsValid=" + dateIsValid +
                ", voiceText='" + voiceText + '\'' +
                ", creationDate=" + creationDate +
                ", verifiedDate=" + verifiedDate +
                '}';
    }
}

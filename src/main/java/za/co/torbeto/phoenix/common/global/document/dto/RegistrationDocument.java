/*
 * Carries one uploaded document's raw bytes together with the outcome of checks run against it:
 * its type, the ID document expiry date, the extracted ID number and a set of match flags. The
 * class computes none of these values, and each flag is a plain field that stays false until a
 * caller sets it. toString reports the content only by its length, so the bytes are left out of
 * any text it produces.
 */
package za.co.torbeto.phoenix.common.global.document.dto;

import java.io.Serializable;
import java.util.Date;

import za.co.torbeto.phoenix.common.global.customer.enums.DocumentType;

public class RegistrationDocument implements Serializable {

    private DocumentType documentType;
    /**
     * Stored and returned by reference in setContent and getContent, so changes to the caller's
     * array after setting are visible here, and changes made through getContent reach the caller's
     * array.
     */
    private byte[] content;
    /**
     * java.util.Date is mutable and held by reference, so a caller that changes the Date it passed
     * also changes this expiry.
     */
    private Date idDocumentExpiry;
    private boolean idMatch;
    private boolean idSurnameMatch;
    private boolean idFullNameMatch;
    private boolean idInitialMatch;
    private boolean idDateOfBirth;
    /**
     * The three fields starting here are independent booleans. Nothing in this class keeps
     * partialAddressMatch and fullAddressMatch consistent, so both may be true or both false.
     */
    private boolean poaIntialAndSurnameMatch;
    private boolean partialAddressMatch;
    private boolean fullAddressMatch;
    private boolean dateIsValid;
    /**
     * Separate from the idNumber on SubmitDocumentRequest, and nothing here ties the two together.
     */
    private String idNumber;

    public DocumentType getDocumentType() {
        return documentType;
    }

    public void setDocumentType(DocumentType documentType) {
        this.documentType = documentType;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public Date getIdDocumentExpiry() {
        return idDocumentExpiry;
    }

    public void setIdDocumentExpiry(Date idDocumentExpiry) {
        this.idDocumentExpiry = idDocumentExpiry;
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

    public void setIdFullNameMatch(boolean fullNameMatch) {
        this.idFullNameMatch = fullNameMatch;
    }

    public boolean isIdInitialMatch() {
        return idInitialMatch;
    }

    public void setIdInitialMatch(boolean initialMatch) {
        this.idInitialMatch = initialMatch;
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

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    @Override
    public String toString() {
        // A null content and an empty array both print as content=0, while idNumber is printed in
        // full.
        return "RegistrationDocuments{" + "documentType=" + documentType + ", content=" + (content == null ? 0 : content.length) + ", idDocumentExpiry=" + idDocumentExpiry + ", idMatch=" + idMatch + ", idSurnameMatch=" + idSurnameMatch + ", idFullNameMatch=" + idFullNameMatch + ", idInitialMatch=" + idInitialMatch + ", idDateOfBirth=" + idDateOfBirth + ", poaIntialAndSurnameMatch=" + poaIntialAndSurnameMatch + ", partialAddressMatch=" + partialAddressMatch + ", fullAddressMatch=" + fullAddressMatch + ", dateIsValid=" + dateIsValid + ", idNumber=" + idNumber + "}";
    }

}

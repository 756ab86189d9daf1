/*
 * Serializable record of one uploaded registration document: its type, raw bytes, an expiry date
 * and a set of boolean match flags. Jackson reads idDocumentExpiry through CustomDateDeserializer,
 * while the other fields use default mapping. The class computes none of the flags itself;
 * whatever fills it through the setters decides their values. toString reports the length of the
 * content instead of the bytes.
 */
package za.co.torbeto.phoenix.common.external.pojo.registration;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.Date;

import za.co.torbeto.phoenix.common.external.pojo.registration.deserializer.CustomDateDeserializer;
import za.co.torbeto.phoenix.common.global.customer.enums.DocumentType;

public class RegistrationDocuments implements Serializable {
    private DocumentType documentType;
    /**
     * Raw file bytes. The getter and setter hand out and store this same array reference, so a
     * caller that changes the array changes this record.
     */
    private byte[] content;
    /**
     * When JSON is read into this field, CustomDateDeserializer is used instead of Jackson's
     * default date handling.
     */
    @JsonDeserialize(using = CustomDateDeserializer.class)
    private Date idDocumentExpiry;
    /**
     * Every boolean flag defaults to false when it is never set, so an absent value reads the same
     * as a failed match.
     */
    private boolean idMatch;
    private boolean idSurnameMatch;
    private boolean idFullNameMatch;
    private boolean idInitialMatch;
    /**
     * Despite its name, this is a boolean flag like the others, not a date.
     */
    private boolean idDateOfBirth;
    private boolean poaIntialAndSurnameMatch;
    private boolean partialAddressMatch;
    private boolean fullAddressMatch;
    private boolean dateIsValid;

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

    /**
     * Returns the stored Date object itself. Date is mutable, so a caller that changes it also
     * changes this record.
     */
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

    @Override
    public String toString() {
        // Only the length is printed, so document bytes never appear in the string. A null array
        // shows as 0, and a 2048-byte file prints content.size=2048.
        long contentSize = content == null ? 0 : content.length;
        return "RegistrationDocuments{" +
                "documentType=" + documentType +
                ", content.size=" + contentSize +
                ", idDocumentExpiry=" + idDocumentExpiry +
                ", idMatch=" + idMatch +
                ", idSurnameMatch=" + idSurnameMatch +
                ", idFullNameMatch=" + idFullNameMatch +
                ", idInitialMatch=" + idInitialMatch +
                ", idDateOfBirth=" + idDateOfBirth +
                ", poaIntialAndSurnameMatch=" + poaIntialAndSurnameMatch +
                ", partialAddressMatch=" + partialAddressMatch +
                ", fullAddressMatch=" + fullAddressMatch +
                ", dateIsValid=" + dateIsValid +
                '}';
    }
}

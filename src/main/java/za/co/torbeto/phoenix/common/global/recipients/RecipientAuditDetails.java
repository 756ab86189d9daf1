/*
 * Serializable audit record that pairs a Recipient with who created and last changed it and when.
 * It also holds two bank names, a new-recipient flag, and a public recipient code and description.
 * The seven-argument constructor fills the recipient, the audit fields and the bank names. The
 * flag, code and description are set only through their setters, and toString reads every value
 * through its getter.
 */
package za.co.torbeto.phoenix.common.global.recipients;

import java.io.Serializable;
import java.util.Date;

public class RecipientAuditDetails implements Serializable {

    private static final long serialVersionUID = -4929569904852304591L;
    /** The attributes of the recipient */
    private Recipient recipient;
    private String createdBy;
    private Date createdDate;
    private String changedBy;
    private Date changedDate;
    /**
     * Defaults to false, and no constructor sets it, so it is true only after
     * setNewRecipient(true).
     */
    private boolean newRecipient;
    /**
     * latestBankName and oldBankName are two independent strings; nothing in this class compares
     * them or requires them to differ.
     */
    private String latestBankName;
    private String oldBankName;
    private String publicRecipientCode;
    private String publicRecipientDescription;

    public RecipientAuditDetails() {
    }

    public Recipient getRecipient() {
        return recipient;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public String getChangedBy() {
        return changedBy;
    }

    public Date getChangedDate() {
        return changedDate;
    }

    public boolean isNewRecipient() {
        return newRecipient;
    }

    public String getLatestBankName() {
        return latestBankName;
    }

    public String getOldBankName() {
        return oldBankName;
    }

    public String getPublicRecipientCode() {
        return publicRecipientCode;
    }

    public String getPublicRecipientDescription() {
        return publicRecipientDescription;
    }

    /**
     * Does not touch newRecipient, publicRecipientCode or publicRecipientDescription, so they stay
     * false and null after this constructor.
     */
    public RecipientAuditDetails(Recipient recipient, String createdBy, Date createdDate, String changedBy, Date changedDate, String latestBankName, String oldBankName) {
        this.recipient = recipient;
        this.createdBy = createdBy;
        this.createdDate = createdDate;
        this.changedBy = changedBy;
        this.changedDate = changedDate;
        this.latestBankName = latestBankName;
        this.oldBankName = oldBankName;
    }

    @Override
    public String toString() {
        // Goes through the getters rather than the fields, so a subclass that overrides a getter
        // changes what is printed. A null recipient or date prints as "null".
        return "RecipientAuditDetails(recipient=" + this.getRecipient() + ", createdBy=" + this.getCreatedBy() + ", createdDate=" + this.getCreatedDate() + ", changedBy=" + this.getChangedBy() + ", changedDate=" + this.getChangedDate() + ", newRecipient=" + this.isNewRecipient() + ", latestBankName=" + this.getLatestBankName() + ", oldBankName=" + this.getOldBankName() + ", publicRecipientCode=" + this.getPublicRecipientCode() + ", publicRecipientDescription=" + this.getPublicRecipientDescription() + ")";
    }

    public void setChangedBy(String changedBy) {
        this.changedBy = changedBy;
    }

    public void setChangedDate(Date changedDate) {
        this.changedDate = changedDate;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setLatestBankName(String latestBankName) {
        this.latestBankName = latestBankName;
    }

    public void setNewRecipient(boolean newRecipient) {
        this.newRecipient = newRecipient;
    }

    public void setOldBankName(String oldBankName) {
        this.oldBankName = oldBankName;
    }

    public void setPublicRecipientCode(String publicRecipientCode) {
        this.publicRecipientCode = publicRecipientCode;
    }

    public void setPublicRecipientDescription(String publicRecipientDescription) {
        this.publicRecipientDescription = publicRecipientDescription;
    }

    public void setRecipient(Recipient recipient) {
        this.recipient = recipient;
    }
}

package za.co.torbeto.phoenix.common.global.recipients;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * ignoreUnknown lets Jackson read payloads that carry fields this class lacks, instead of failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecipientListResponse extends StandardResponse {

    private static final long serialVersionUID = -8816303376700115735L;
    private List<RecipientListItem> recipients;
    private List<RecipientListItem> deletedRecipients;
    private List<Bank> banks;
    private List<String> recipientGroups;

    /**
     * All four lists are stored as given, without copying. Active and deleted recipients travel in
     * separate lists.
     */
    public RecipientListResponse(List<RecipientListItem> recipients, List<RecipientListItem> deletedRecipients, List<Bank> banks,
            List<String> recipientGroups) {
        this.recipients = recipients;
        this.deletedRecipients = deletedRecipients;
        this.banks = banks;
        this.recipientGroups = recipientGroups;
    }

    /**
     * Leaves every list null. Jackson uses a no-argument constructor plus the setters to build the
     * object.
     */
    public RecipientListResponse() {
    }

    /**
     * Sets new banks.
     *
     * @param banks New value of banks.
     */
    public void setBanks(List<Bank> banks) {
        this.banks = banks;
    }

    /**
     * Sets new deletedRecipients.
     *
     * @param deletedRecipients New value of deletedRecipients.
     */
    public void setDeletedRecipients(List<RecipientListItem> deletedRecipients) {
        this.deletedRecipients = deletedRecipients;
    }

    /**
     * Sets new recipientGroups.
     *
     * @param recipientGroups New value of recipientGroups.
     */
    public void setRecipientGroups(List<String> recipientGroups) {
        this.recipientGroups = recipientGroups;
    }

    /**
     * Sets new recipients.
     *
     * @param recipients New value of recipients.
     */
    public void setRecipients(List<RecipientListItem> recipients) {
        this.recipients = recipients;
    }

    /**
     * Error path: only the inherited code and message are set. recipients, deletedRecipients,
     * banks and recipientGroups all stay null, so readers must null-check before iterating.
     */
    public RecipientListResponse(ErrorCode code, String message) {
        super(code, message);
    }

    /**
     * Gets recipients.
     *
     * @return Value of recipients.
     */
    public List<RecipientListItem> getRecipients() {
        return recipients;
    }

    /**
     * Gets deletedRecipients.
     *
     * @return Value of deletedRecipients.
     */
    public List<RecipientListItem> getDeletedRecipients() {
        return deletedRecipients;
    }

    /**
     * Gets banks.
     *
     * @return Value of banks.
     */
    public List<Bank> getBanks() {
        return banks;
    }

    /**
     * Gets recipientGroups.
     *
     * @return Value of recipientGroups.
     */
    public List<String> getRecipientGroups() {
        return recipientGroups;
    }

    @Override
    public String toString() {
        return "RecipientListResponse{" +
                "recipients=" + recipients +
                ", deletedRecipients=" + deletedRecipients +
                ", banks=" + banks +
                ", recipientGroups=" + recipientGroups +
                "} " + super.toString();
    }
}

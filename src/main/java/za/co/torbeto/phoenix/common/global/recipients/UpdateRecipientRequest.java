package za.co.torbeto.phoenix.common.global.recipients;

import java.util.List;

import za.co.torbeto.phoenix.common.global.document.dto.Attachment;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

/**
 * Request to change one recipient for a customer, with optional attachments.
 */
public class UpdateRecipientRequest extends GenericUserRequest {


    private static final long serialVersionUID = 6847857296642865412L;
    private Recipient recipient;
    private List<Attachment> attachments;
    /**
     * A primitive long, so it reads 0 when unset, which valid() rejects.
     */
    private long customerId;


    /**
     * Sets new attachments.
     *
     * @param attachments New value of attachments.
     */
    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    /**
     * Sets new customerId.
     *
     * @param customerId New value of customerId.
     */
    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    /**
     * Sets new recipient.
     *
     * @param recipient New value of recipient.
     */
    public void setRecipient(Recipient recipient) {
        this.recipient = recipient;
    }

    public UpdateRecipientRequest(Recipient recipient, List<Attachment> attachments, long customerId) {
        this.recipient = recipient;
        this.attachments = attachments;
        this.customerId = customerId;
    }

    public UpdateRecipientRequest() {
    }


    @Override
    public String toString() {
        // Reads through the getters, so a subclass overriding a getter changes this output.
        return "UpdateRecipientRequest(super=" + super.toString() + ", recipient=" + this.getRecipient() + ", attachments=" + this.getAttachments() + ", customerId=" + this.getCustomerId() + ")";
    }

    /**
     * Gets recipient.
     *
     * @return Value of recipient.
     */
    public Recipient getRecipient() {
        return recipient;
    }

    /**
     * Gets attachments.
     *
     * @return Value of attachments.
     */
    public List<Attachment> getAttachments() {
        return attachments;
    }

    /**
     * Gets customerId.
     *
     * @return Value of customerId.
     */
    public long getCustomerId() {
        return customerId;
    }

    /**
     * Runs the inherited checks, then requires a non-zero customerId and a recipient. The null
     * check comes before minimumPopulated, so a missing recipient yields false rather than a
     * NullPointerException. Attachments are not checked, so null or empty passes.
     */
    @Override
    public boolean valid() {
        return super.valid() && customerId != 0 && recipient != null && recipient.minimumPopulated();
    }
}

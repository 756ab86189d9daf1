/*
 * Wraps a new recipient, its attachments and a customer id in a user request whose valid() adds a
 * recipient check on top of the GenericUserRequest check.
 */
package za.co.torbeto.phoenix.common.global.recipients;

import java.util.List;

import za.co.torbeto.phoenix.common.global.document.dto.Attachment;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

public class AddRecipientRequest extends GenericUserRequest {
    private static final long serialVersionUID = 822631854049503624L;

    private NewRecipient newRecipient;
    private List<Attachment> attachments;
    /**
     * Primitive long, so a request built without setting it carries customerId 0, which valid()
     * accepts.
     */
    private long customerId;

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public void setNewRecipient(NewRecipient newRecipient) {
        this.newRecipient = newRecipient;
    }

    /**
     * Sets only this class's fields; the GenericUserRequest part is built by its no-argument
     * constructor, so any user fields there must be set separately.
     */
    public AddRecipientRequest(NewRecipient newRecipient, List<Attachment> attachments, long customerId) {
        this.newRecipient = newRecipient;
        this.attachments = attachments;
        this.customerId = customerId;
    }

    public AddRecipientRequest() {
    }

    public NewRecipient getNewRecipient() {
        return newRecipient;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public long getCustomerId() {
        return customerId;
    }

    /**
     * The check short-circuits: newRecipient is consulted only when super.valid() passes. If it
     * passes and newRecipient is null, this returns
     * false. Attachments and customerId are not checked here.
     */
    @Override
    public boolean valid() {
        return super.valid() && newRecipient != null && newRecipient.minimumPopulated();
    }

    @Override
    public String toString() {
        // Prints newRecipient and attachments through their own toString, then appends the
        // GenericUserRequest string.
        return "AddRecipientRequest{" +
                "newRecipient=" + newRecipient +
                ", attachments=" + attachments +
                ", customerId=" + customerId +
                "} " + super.toString();
    }
}
